package com.dormerex.services.tapler;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * <h1>Tapler Message Parser</h1> <div class="en"><h2>Feature</h2>
 * TaplerMessageParser can generate clickable links from Tapler messages. Four
 * kinds of links are supported :
 * <ol>
 * <li>mobotap://tapler/details
 * <li>mobotap://market/details
 * <li>mobotap://badges/details
 * <li>mobotap://apppack/details
 * </ol>
 * <h2>Example</h2> <pre class="prettyprint">String message =
 * "Please take good care of @tapler_one, I'm using #TapLer|com.mobomobo.mobotap # and you got
 * an *iCL@IM!ER* !"; TextView
 * textViewMessager = (TextView)findViewById(R.id.message); TaplerMessageParser
 * messageParser = new TaplerMessageParser();
 * textViewMessager.setText(messageParser.parse(message)); </pre>. </div> <div class="zh"><h2>简介</h2>
 * TaplerMessageParser 类可以对Tapler消息形式的提示生成相应的点击链接。 目前有四种形式的链接 :
 * <ol>
 * <li>mobotap://tapler/details
 * <li>mobotap://market/details
 * <li>mobotap://badges/details
 * <li>mobotap://apppack/details
 * </ol>
 * <h2>范例</h2> <pre class="prettyprint">String message =
 * "Please take good care of @tapler_one, I'm using #TapLer|com.mobomobo.mobotap # and you got
 * an *iCL@IM!ER* !"; TextView
 * textViewMessager = (TextView)findViewById(R.id.message); TaplerMessageParser
 * messageParser = new TaplerMessageParser();
 * textViewMessager.setText(messageParser.parse(message)); </pre> </div>
 */
@SdkExportModules(SdkModule.None)
public final class TaplerMessageParser {

    public static final String QUERY_KEY_ID = "id";
    public static final String QUERY_KEY_NAME = "name";
    public static final String QUERY_KEY_PACKAGE_NAME = "pname";

    private static final String LINK_PATH_TAPLER = "mobotap://tapler/details"; //$NON-NLS-1$
    private static final String LINK_PATH_MARKET = "mobotap://market/details"; //$NON-NLS-1$
    private static final String LINK_PATH_BADGE = "mobotap://badges/details"; //$NON-NLS-1$
    private static final String LINK_PATH_PACK = "mobotap://apppack/details"; //$NON-NLS-1$

    private static final char TAPLER_LINK_PREFIX = '@';
    private static final char APP_LINK_PREFIX = '#';
    private static final char APP_LINK_POSTFIX = '#';
    private static final char BADGE_LINK_PREFIX = '*';
    private static final char BADGE_LINK_POSTFIX = '*';
    private static final char ID_SPLITER = '|';

    /**
     * Sentinel outside the range of the parse states. parse accepts a new run only from this state
     * or STATUS_NOT_STARTED.
     */
    private static final int STATUS_FINISHED = Integer.MAX_VALUE;

    private static final int STATUS_NOT_STARTED = 0;

    /**
     * One state per position inside a link. The *_ID states collect digits or package characters
     * into the link rather than into the visible text.
     */
    private static final int STATUS_NORMAL = 1;
    private static final int STATUS_AT = 2;
    private static final int STATUS_IN_TAPLER_NAME = 3;
    private static final int STATUS_IN_TAPLER_ID = 4;
    private static final int STATUS_SHARP = 5;
    private static final int STATUS_IN_APPLICATION_NAME = 6;
    private static final int STATUS_IN_APPLICATION_ID = 7;
    private static final int STATUS_ASTERISK = 8;
    private static final int STATUS_IN_BADGE_NAME = 9;
    private static final int STATUS_IN_BADGE_ID = 10;

    /**
     * Shared by every parser. Each is read when a span is created, so changing one later does not
     * affect spans already built.
     */
    private static UrlPerformer sTaplerUrlPerformer;
    private static UrlPerformer sMarketUrlPerformer;
    private static UrlPerformer sBadgeUrlPerformer;
    private static UrlPerformer sAppPackUrlPerformer;
    private final Object mSyncObject = new Object();

    private SpannableStringBuilder mMessage;
    private final ArrayList<String> mReffers = new ArrayList<String>();
    private LinkInfo mCurrentLink;
    private int mStatus;

    /**
     * <div class="en">Sets an <code>UrlPerformer</code> to provide a custom
     * click performer behavior. </div> <div class="zh">设置 <code>UrlPerformer</code>
     * 对象来提供自定义的点击行为。</div>
     * 
     * @param urlPerformer
     */
    public static void setTaplerUrlPerformer(UrlPerformer urlPerformer) {
        sTaplerUrlPerformer = urlPerformer;
    }

    /**
     * <div class="en">Sets an <code>UrlPerformer</code> to provide a custom
     * click performer behaviour. </div> <div class="zh">设置 <code>UrlPerformer</code>
     * 对象来提供自定义的点击行为。</div>
     * 
     * @param urlPerformer
     */
    public static void setBadgeUrlPerformer(UrlPerformer urlPerformer) {
        sBadgeUrlPerformer = urlPerformer;
    }

    /**
     * <div class="en">Sets an <code>UrlPerformer</code> to provide a custom
     * click performer behaviour. </div> <div class="zh">设置 <code>UrlPerformer</code>
     * 对象来提供自定义的点击行为。</div>
     * 
     * @param urlPerformer
     */
    public static void setMarketUrlPerformer(UrlPerformer urlPerformer) {
        sMarketUrlPerformer = urlPerformer;
    }

    /***
     * <div class="en">Sets an <code>UrlPerformer</code> to provide a custom
     * click performer behaviour. </div> <div class="zh">设置 <code>UrlPerformer</code>
     * 对象来提供自定义的点击行为。</div>
     * 
     * @param urlPerformer
     */
    public static void setAppackUrlPerformer(UrlPerformer urlPerformer) {
        sAppPackUrlPerformer = urlPerformer;
    }

    /**
     * <div class="en">Gets a tapler URI format string </div> <div class="zh">
     * 获取Tapler URI格式 </div>
     * 
     * @param nickName <div class="en">Tapler nickname</div> <div
     *            class="zh">Tapler昵称</div>
     * @return <div class="en">Tapler URI</div> <div class="zh">Tapler URI</div>
     */
    public static Uri formatTaplerUri(String nickName) {
        // Stays null only if UTF-8 encoding is unsupported.
        Uri uri = null;
        try {
            String link = String.format("%s?%s=%s", LINK_PATH_TAPLER, "name",
                    URLEncoder.encode(nickName, "utf-8"));
            uri = Uri.parse(link);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * <div class="en">Gets a tapler URI format string </div> <div class="zh">
     * 获取Tapler URI格式 </div>
     * 
     * @param userKey <div class="en">Tapler key</div> <div class="zh">Tapler
     *            key</div>
     * @return <div class="en">Tapler URI</div> <div class="zh">Tapler URI</div>
     */
    public static Uri formatTaplerUri(int userKey) {
        String link = String.format("%s?%s=%s", LINK_PATH_TAPLER, "id",
                String.valueOf(userKey));
        return Uri.parse(link);
    }

    /**
     * <div class="en">Gets a market URI format string </div> <div class="zh">
     * 获取Market URI格式 </div>
     * 
     * @param appName <div class="en">Application name</div> <div class="zh">
     *            应用名称</div>
     * @return <div class="en">Market URI</div> <div class="zh">Market URI</div>
     */
    public static Uri formatMarketUri(String appName) {
        Uri uri = null;
        try {
            String link = String.format("%s?%s=%s", LINK_PATH_MARKET,
                    QUERY_KEY_NAME, URLEncoder.encode(appName, "utf-8"));
            uri = Uri.parse(link);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * <div class="en">Gets a badge URI format string </div> <div class="zh">
     * 获取Badge URI格式 </div>
     * 
     * @param badgeName <div class="en">Badge name</div> <div class="zh">Badge名称
     *            </div>
     * @return <div class="en">Badge URI</div> <div class="zh">Badge URI</div>
     */
    public static Uri formatBadgeUri(String badgeName) {
        Uri uri = null;
        try {
            String link = String.format("%s?%s=%s", LINK_PATH_BADGE,
                    QUERY_KEY_NAME, URLEncoder.encode(badgeName, "utf-8"));
            uri = Uri.parse(link);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * <div class="en">Gets a badge URI format string </div> <div class="zh">
     * 获取Badge URI格式 </div>
     * 
     * @param badgeId <div class="en">Badge id</div> <div class="zh">Badge ID
     *            </div>
     * @return <div class="en">Badge URI</div> <div class="zh">Badge URI</div>
     */
    public static Uri formatBadgeUri(long badgeId) {
        String link = String.format("%s?%s=%s", LINK_PATH_BADGE,
                QUERY_KEY_ID, String.valueOf(badgeId));
        return Uri.parse(link);
    }

    /**
     * <div class="en">Gets a application package URI format string </div>
     * <div class="zh"> 获取应用包 URI格式 </div>
     * 
     * @param appListId <div class="en">Application package id</div> <div
     *            class="zh">应用包ID</div>
     * @return <div class="en">Application package URI</div> <div
     *         class="zh">应用包 URI</div>
     */
    public static Uri formatAppListUri(int appListId) {
        String link = String.format("%s?%s=%s", LINK_PATH_PACK,
                QUERY_KEY_ID, String.valueOf(appListId));
        return Uri.parse(link);
    }

    /**
     * <div class="en">Gets a application package URI format string </div>
     * <div class="zh"> 获取应用包 URI格式 </div>
     * 
     * @param applicationPackageName <div class="en">Application package name
     *            </div> <div class="zh">应用包名称</div>
     * @return <div class="en">Application package URI</div> <div
     *         class="zh">应用包 URI</div>
     */
    public static Uri formatApplicationPackageUri(String applicationPackageName) {
        String link = String.format("%s?%s=%s", LINK_PATH_MARKET,
                QUERY_KEY_PACKAGE_NAME, applicationPackageName);
        return Uri.parse(link);
    }

    /**
     * <div class="en"> Parses a message, searching for links and replace their
     * as a clickable link. Links in the message: 1、@Tapler Nickname or @Tapler
     * Nickname|Number 2、#Application Name# or #Application Name|Application
     * Package Name# 3、*Badge Name* or *Badge Name|Number* </div> <div
     * class="zh"> 解析message,找到相关的链接替换其为可点击的。
     * message中可解析的链接格式有： 1、@Tapler用户昵称 or @Tapler用户昵称|数字ID
     * 2、#应用名称# or #应用名称|应用Package Name# 3、*徽章名称* or *徽章名称|数字ID* </div>
     * 
     * @param message <div class="en">The String message to parse.</div> <div
     *            class="zh"> 需要解析的信息</div>
     * @return <div class="en">A <code>CharSequence</code> that contain
     *         clickable links</div> <div class="zh"> 包含可单击链接的字符序 列</div>
     */
    public static CharSequence parseMessage(String message) {
        // A fresh parser per call, so the one-run-at-a-time check in parse cannot trigger here.
        TaplerMessageParser parser = new TaplerMessageParser();

        return parser.parse(message);
    }

    /**
     * <div class="en"> Parses a message, searching for links and replace their
     * as a clickable link. Links in the message: 1、@Tapler Nickname or @Tapler
     * Nickname|Number 2、#Application Name# or #Application Name|Application
     * Package Name# 3、*Badge Name* or *Badge Name|Number* </div> <div
     * class="zh"> 解析message,找到相关的链接替换其为可点击的。
     * message中可解析的链接格式有： 1、@Tapler用户昵称 or @Tapler用户昵称|数字ID
     * 2、#应用名称# or #应用名称|应用Package Name# 3、*徽章名称* or *徽章名称|数字ID* </div>
     */
    public final CharSequence parse(String message) {
        // Null or empty input returns an empty String rather than a builder and leaves the parser
        // state untouched.
        if (!TextUtils.isEmpty(message)) {
            int currentStatus;
            char[] characters;
            synchronized (mSyncObject) {
                currentStatus = mStatus;
                // Only one message may be parsed at a time per instance.
                if (currentStatus != STATUS_NOT_STARTED
                        && STATUS_FINISHED != currentStatus) {
                    throw new IllegalStateException(
                            "Can't call parse while another parsing is in progress. Please initiate a new instance of TaplerMessageParser.");
                }
                currentStatus = STATUS_NORMAL;
                // Each run gets a new builder, so a result returned earlier is not changed by a
                // later run. Clearing the references makes getReffers reflect only this message.
                mMessage = new SpannableStringBuilder();
                mReffers.clear();
            }
            // A link needs a terminating character. One still open when the message ends gets no
            // span, e.g. in "hi @tom" the name stays plain text.
            characters = message.toCharArray();
            for (char c : characters) {
                currentStatus = parseChar(currentStatus, c);
            }
            synchronized (mSyncObject) {
                return mMessage;
            }
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Returns a new array, in the order the links were found in the last parsed message.
     */
    public String[] getReffers() {
        return mReffers.toArray(new String[mReffers.size()]);
    }

    /**
     * Handles one character and returns the next state. Output is appended to mMessage, and spans
     * are set on it as links close.
     */
    private int parseChar(int currentStatus, char c) {
        SpannableStringBuilder out = mMessage;
        switch (currentStatus) {
        // Normal mode, result append to body;
            case STATUS_NORMAL:
                if (APP_LINK_PREFIX == c) {
                    // # Navigator to application mode
                    currentStatus = STATUS_SHARP;
                    out.append(c);
                } else if (BADGE_LINK_PREFIX == c) {
                    // * Navigator to badge mode
                    currentStatus = STATUS_ASTERISK;
                    out.append(c);
                } else if (TAPLER_LINK_PREFIX == c) {
                    // Navigator to Tapler mode
                    currentStatus = STATUS_AT;
                    out.append(c);
                } else {
                    // Normal mode
                    out.append(c);
                }
                break;

            // @ Mode
            case STATUS_AT:
                // A name must start with a letter or '_', so "@5" stays plain text. start points
                // at the first name character, which keeps '@' outside the span.
                if (isTaplerNameStart(c)) {
                    // In tapler name mode
                    currentStatus = STATUS_IN_TAPLER_NAME;
                    out.append(c);

                    LinkInfo link = new LinkInfo();
                    link.start = out.length() - 1;
                    mCurrentLink = link;
                } else if (TAPLER_LINK_PREFIX == c) {
                    // "@@" stands for a plain "@", back to normal mode
                    currentStatus = STATUS_NORMAL;
                } else {
                    // Back to normal mode
                    out.append(c);
                    currentStatus = STATUS_NORMAL;
                }
                break;

            // In Tapler name mode
            case STATUS_IN_TAPLER_NAME:
                out.append(c);
                if (!isTaplerNamePart(c)) {
                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        link.end = out.length() - 1;
                        link.value = out.subSequence(link.start, link.end).toString();

                        // The reference records the name even when an id follows.
                        String prefix = String.valueOf(TAPLER_LINK_PREFIX);
                        mReffers.add(prefix + link.value);

                        link.path = LINK_PATH_TAPLER;
                        // The '|' is taken out of the text. The value is reset so the following
                        // digits can accumulate as the id.
                        if (c == ID_SPLITER) {
                            // In tapler id mode
                            out.delete(link.end, out.length());
                            currentStatus = STATUS_IN_TAPLER_ID;
                            link.key = QUERY_KEY_ID;
                            link.value = "";
                        } else {
                            link.value = out.subSequence(link.start, link.end).toString();
                            BaseURLSpan linkSpan = new BaseURLSpan(link.buildLink());
                            linkSpan.setUrlPerformer(sTaplerUrlPerformer);
                            // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of the
                            // span extends it, but text inserted at the end does not.
                            out.setSpan(linkSpan, link.start, link.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            // Back to Normal mode
                            currentStatus = STATUS_NORMAL;
                            mCurrentLink = null;
                        }
                    } else {
                        // link not found, Back to Normal mode
                        currentStatus = STATUS_NORMAL;
                        mCurrentLink = null;
                    }
                }
                break;

            // In tapler id mode
            case STATUS_IN_TAPLER_ID:
                // In tapler id mode's number parts
                if (Character.isDigit(c)) {
                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        String buffer = link.value;
                        link.value = new StringBuilder(buffer).append(c).toString();
                    }
                } else {
                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        // With no digits after '|', the link falls back to the name query, e.g.
                        // "@tom|x" links ?name=tom.
                        if (TextUtils.isEmpty(link.value)) {
                            link.key = null;
                            link.value = out.subSequence(link.start, link.end).toString();
                        }

                        BaseURLSpan span = new BaseURLSpan(link.buildLink());
                        span.setUrlPerformer(sTaplerUrlPerformer);
                        out.setSpan(span, link.start, link.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        out.append(c);
                    }
                    currentStatus = STATUS_NORMAL;
                    mCurrentLink = null;
                }
                break;

            // # Mode determined
            case STATUS_SHARP:
                // A second '#' is dropped, so "##" renders as a single '#'. Any other character,
                // even a space, starts an application name.
                if (APP_LINK_PREFIX != c) {
                    out.append(c);
                    currentStatus = STATUS_IN_APPLICATION_NAME;

                    LinkInfo link = new LinkInfo();
                    link.start = out.length() - 1;
                    mCurrentLink = link;
                } else {
                    currentStatus = STATUS_NORMAL;
                }
                break;

            // In application name mode
            case STATUS_IN_APPLICATION_NAME:
                // The '|' itself is not written. end covers the whole name, e.g. "#Maps|com.a.b#"
                // shows "#Maps#" and links pname=com.a.b.
                if (ID_SPLITER == c) {
                    // mode switched to package name mode
                    currentStatus = STATUS_IN_APPLICATION_ID;

                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        link.end = out.length();
                        link.value = out.subSequence(link.start, link.end).toString();

                        String prefix = String.valueOf(APP_LINK_PREFIX);
                        mReffers.add(prefix + link.value + prefix);

                        link.path = LINK_PATH_MARKET;
                        link.key = QUERY_KEY_PACKAGE_NAME;
                        link.value = "";
                    }
                } else if (APP_LINK_POSTFIX == c) {
                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        link.end = out.length();
                        link.value = out.subSequence(link.start, link.end).toString();

                        String prefix = String.valueOf(APP_LINK_PREFIX);
                        mReffers.add(prefix + link.value + prefix);

                        link.path = LINK_PATH_MARKET;

                        BaseURLSpan span = new BaseURLSpan(link.buildLink());
                        span.setUrlPerformer(sMarketUrlPerformer);
                        out.setSpan(span, link.start, link.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        out.append(c);
                    }
                    currentStatus = STATUS_NORMAL;
                    mCurrentLink = null;
                } else {
                    // Stay in application name mode
                    out.append(c);
                }
                break;

            // In application id mode
            case STATUS_IN_APPLICATION_ID:
                // Package characters build the link value only and are not shown.
                if (isPackageNamePart(c)) {
                    // In application id mode,stay in package name part mode
                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        String buffer = link.value;
                        link.value = new StringBuilder(buffer).append(c).toString();
                    }
                } else {
                    // mode switched to normal mode
                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        // An empty package after '|' falls back to the name query.
                        if (TextUtils.isEmpty(link.value)) {
                            link.key = null;
                            link.value = out.subSequence(link.start, link.end).toString();
                        }

                        BaseURLSpan span = new BaseURLSpan(link.buildLink());
                        span.setUrlPerformer(sMarketUrlPerformer);
                        out.setSpan(span, link.start, link.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The terminator is appended after the span is set, so it lies outside the
                        // span.
                        out.append(c);
                    }
                    currentStatus = STATUS_NORMAL;
                    mCurrentLink = null;
                }
                break;

            // * Mode determined
            case STATUS_ASTERISK:
                // A second '*' is dropped, so "**" renders as a single '*'.
                if (BADGE_LINK_PREFIX != c) {
                    out.append(c);
                    // In badge name mode
                    currentStatus = STATUS_IN_BADGE_NAME;

                    LinkInfo link = new LinkInfo();
                    link.start = out.length() - 1;
                    mCurrentLink = link;
                } else {
                    currentStatus = STATUS_NORMAL;
                }
                break;

            case STATUS_IN_BADGE_NAME:
                if (ID_SPLITER == c) {
                    // mode switched to badge id mode
                    currentStatus = STATUS_IN_BADGE_ID;

                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        link.end = out.length();
                        link.value = out.subSequence(link.start, link.end).toString();

                        String prefix = String.valueOf(BADGE_LINK_PREFIX);
                        mReffers.add(prefix + link.value + prefix);

                        link.path = LINK_PATH_BADGE;
                        link.key = QUERY_KEY_ID;
                        link.value = "";
                    }
                } else if (BADGE_LINK_POSTFIX == c) {
                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        link.end = out.length();
                        link.value = out.subSequence(link.start, link.end).toString();

                        String prefix = String.valueOf(BADGE_LINK_PREFIX);
                        mReffers.add(prefix + link.value + prefix);

                        link.path = LINK_PATH_BADGE;

                        BaseURLSpan span = new BaseURLSpan(link.buildLink());
                        span.setUrlPerformer(sBadgeUrlPerformer);
                        out.setSpan(span, link.start, link.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        out.append(c);
                    }
                    currentStatus = STATUS_NORMAL;
                    mCurrentLink = null;
                } else {
                    out.append(c);
                }
                break;

            case STATUS_IN_BADGE_ID:
                // In badge id mode's number parts
                if (Character.isDigit(c)) {
                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        String buffer = link.value;
                        link.value = new StringBuilder(buffer).append(c).toString();
                    }
                } else {
                    LinkInfo link = mCurrentLink;
                    if (null != link) {
                        // With no digits after '|', the badge links by name instead.
                        if (TextUtils.isEmpty(link.value)) {
                            link.key = null;
                            link.value = out.subSequence(link.start, link.end).toString();
                        }

                        BaseURLSpan span = new BaseURLSpan(link.buildLink());
                        span.setUrlPerformer(sBadgeUrlPerformer);
                        out.setSpan(span, link.start, link.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        out.append(c);
                    }
                    currentStatus = STATUS_NORMAL;
                    mCurrentLink = null;
                }
                break;
        }
        return currentStatus;
    }

    // Letters, digits, '.' and '_' may appear in a package name.
    public boolean isPackageNamePart(char c) {
        return Character.isLetterOrDigit(c) || '.' == c || '_' == c;
    }

    /**
     * Character.isLetter also accepts non-Latin letters.
     */
    public static boolean isTaplerNameStart(char c) {
        return Character.isLetter(c) || '_' == c;
    }

    /**
     * Digits and '-' may follow the first character. Any other character, including '|', ends the
     * name.
     */
    public static boolean isTaplerNamePart(char c) {
        return isTaplerNameStart(c) || Character.isDigit(c) || '-' == c;
    }

    /**
     * A link under construction. start and end are offsets into the output builder, with end
     * exclusive, and value holds the name or the collected id.
     */
    static class LinkInfo {
        String value;
        String key;
        String path;
        int start;
        int end;

        /**
         * path must be set before the call. An empty key means a name query, and the value is
         * always URL-encoded.
         */
        String buildLink() {
            String answer = null;
            try {
                if (TextUtils.isEmpty(key)) {
                    answer = String.format("%s?%s=%s", path, QUERY_KEY_NAME,
                            URLEncoder.encode(value, "utf-8"));
                } else {
                    answer = String.format("%s?%s=%s", path, key,
                            URLEncoder.encode(value, "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Can not reach here
            }
            return answer;
        }
    }

}
