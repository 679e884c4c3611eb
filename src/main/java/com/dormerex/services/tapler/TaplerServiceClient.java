/*
 * Builds REST URLs for the tapler service from path segments, query parameters and the caller's
 * auth token, sends them through the inherited GET and POST helpers, and turns the JSON replies
 * into model objects. A single shared client is created by init and handed out by getInstace, so
 * init must run before any other use. The message-listing methods share appendMessageQueries for
 * the timeline, type and paging queries, and share parseTaplerMessages for the reply. The user and
 * following feeds also store each fetched page on the TaplerUser passed in, while the dig and
 * social-info calls decode one JSON object through parseAppSocialInfo.
 */
package com.dormerex.services.tapler;

import android.text.TextUtils;

import com.dormerex.model.AppSocialInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.DigInfo;
import com.dormerex.model.DiggType;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerMessageType;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.util.StringUtil;

import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SdkExportModules(SdkModule.None)
public final class TaplerServiceClient extends TaplerMiniServiceClient implements TaplerService {
    /**
     * QUERY_TYPE also serves as a JSON property name in parseDigInfo, not only as a query key.
     */
    protected static final String QUERY_LIST_ID = "listId";
    protected static final String QUERY_TYPE = "type";

    /** DIG **/
    protected static final String PROP_DIGS = "digs";
    protected static final String PROP_BURIES = "buries";
    protected static final String PROP_CHECK_IN_COUNT = "checkInCount";
    protected static final String PROP_MAYOR = "mayor";

    /**
     * Creates the client on the first call only. Later calls return the existing instance and
     * ignore their arguments, so the token and secret from the first call stay in effect. Being
     * synchronized on the class, as getInstace is, keeps two threads from both creating one.
     */
    public static final synchronized TaplerServiceClient init(String accessToken, String secret) {
        if (sIntance == null) {
            sIntance = new TaplerServiceClient(accessToken, secret);
        }
        return sIntance;
    }

    /**
     * Throws instead of creating a client, so code that runs before init fails at once rather than
     * working with a null client.
     */
    public static final synchronized TaplerServiceClient getInstace() {
        if (sIntance == null)
            throw new IllegalArgumentException("Call TaplerServiceClient(String, String) first.");
        return sIntance;
    }

    /**
     * Assigned only inside the synchronized init and read only by the synchronized accessors; it
     * holds the one client for the process.
     */
    private static TaplerServiceClient sIntance;

    /**
     * Private, so instances come only from init.
     */
    private TaplerServiceClient(String appKey, String appSecret) {
        super(appKey, appSecret);
    }

    /**
     * Adds the timeline value, which callers fill with a last message id. The type query is left
     * out when type is null. The paging queries come last, through the inherited
     * appendPagingQueries2.
     */
    protected static final void appendMessageQueries(WebServiceUrlBuilder builder, long timeLine,
            TaplerMessageType type, int startIndex, int length) {
        builder.addQuery("timeline", timeLine);
        if (type != null)
            builder.addQuery(QUERY_TYPE, type.value());

        appendPagingQueries2(builder, startIndex, length);
    }

    /**
     * Returns null for a null object. Counts missing from the reply read as 0 through optInt. A
     * missing mayor object reaches parseTaplerUser as null.
     */
    protected static final AppSocialInfo parseAppSocialInfo(JSONObject raw) {
        if (raw == null)
            return null;

        AppSocialInfo info = new AppSocialInfo();
        info.setDigs(raw.optInt(PROP_DIGS));
        info.setBuries(raw.optInt(PROP_BURIES));
        info.setCheckIns(raw.optInt(PROP_CHECK_IN_COUNT));
        info.setMayor(TaplerServiceClient.parseTaplerUser(raw.optJSONObject(PROP_MAYOR)));

        return info;
    }

    /**
     * Returns null for a null object. The dig type comes from the "type" property through
     * DiggType.parse, and taplerId defaults to 0 when absent.
     */
    protected static final DigInfo parseDigInfo(JSONObject raw) {
        if (raw == null)
            return null;

        DigInfo digInfo = new DigInfo();
        digInfo.setDigType(DiggType.parse(StringUtil.optString(raw, QUERY_TYPE)));
        digInfo.setPackageName(StringUtil.optString(raw, PROP_BURIES));
        digInfo.setTaplerId(raw.optInt("taplerId"));
        return digInfo;
    }

    @Override
    public List<AppSuite> getBackupLists(TaplerUser user) {
        return null;
    }

    @Override
    public AppSuite backupAppList(TaplerUser user, AppSuite list) {
        return null;
    }

    /**
     * POSTs to taplers/{userId}/checkins with the package and app name as query parameters and no
     * body. The reply is read as an award by the inherited postContentForAward.
     */
    @Override
    public TaplerAward checkIn(TaplerOwner user, String packageName, String appName) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(user.getUserId());
        builder.appendPath("checkins");

        builder.addQuery("pname", packageName);
        builder.addQuery("appName", appName);

        // The auth token goes on after the other queries and just before build, the same order
        // every authenticated call here follows.
        appendAuthToken(builder, user);

        String url = builder.build();

        return postContentForAward(url);
    }

    /**
     * POSTs to taplers/{userId}/diggs and names the target app by its package through the pname
     * query. The reply entity is decoded to a JSON object and parsed into AppSocialInfo, so a
     * reply with no object gives null.
     */
    @Override
    public AppSocialInfo dig(TaplerOwner user, String packageName, final int digType) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(user.getUserId());
        builder.appendPath("diggs");

        builder.addQuery("pname", packageName);
        builder.addQuery("diggType", digType);

        appendAuthToken(builder, user);

        String url = builder.build();

        HttpEntity entity = postContentForEntity(url);
        JSONObject jsonObj = decodeEntityAsJSONObject(entity);
        return parseAppSocialInfo(jsonObj);
    }

    /**
     * Sends the same request as the package overload, but names a list through the listId query
     * instead of pname.
     */
    @Override
    public AppSocialInfo dig(TaplerOwner user, int listId, final int digType) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(user.getUserId());
        builder.appendPath("diggs");

        builder.addQuery(QUERY_LIST_ID, listId);
        builder.addQuery("diggType", digType);

        appendAuthToken(builder, user);

        String url = builder.build();

        HttpEntity entity = postContentForEntity(url);
        JSONObject jsonObj = decodeEntityAsJSONObject(entity);
        return parseAppSocialInfo(jsonObj);
    }

    /**
     * Returns null without any request when no user is given. It GETs the same diggs path that the
     * dig methods POST to, so the HTTP method alone tells reading a dig from making one.
     */
    @Override
    public DigInfo getDigInfo(TaplerOwner user, String packageName) {
        if (user == null)
            return null;

        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(user.getUserId());
        builder.appendPath("diggs");
        builder.addQuery("pname", packageName);

        appendAuthToken(builder, user);

        String url = builder.build();

        JSONObject jsonObj = getUrlAsJSONObject(url);
        DigInfo digInfo = parseDigInfo(jsonObj);
        // Replaces the package name parsed from the reply with the one the caller asked about.
        if (digInfo != null)
            digInfo.setPackageName(packageName);
        return digInfo;
    }

    /**
     * Targets apps/{packageName}/socials and appends no auth token, so no signed-in user is
     * needed.
     */
    @Override
    public AppSocialInfo getAppSocialInfo(String packageName) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("apps");
        builder.appendPath(packageName);
        builder.appendPath(PATH_API_TAPLERS_SOCIALS);

        String url = builder.build();

        HttpEntity entity = postContentForEntity(url);
        JSONObject jsonObj = decodeEntityAsJSONObject(entity);

        return parseAppSocialInfo(jsonObj);
    }

    /**
     * GETs apps/{packageName}/comments with the type fixed to ApplicationComment, so the type
     * query is always sent.
     */
    @Override
    public List<TaplerMessage> getAppComments(String packageName, long timeLine, int startIndex,
            int pageSize) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("apps");
        builder.appendPath(packageName);
        builder.appendPath("comments");

        appendMessageQueries(builder, timeLine, TaplerMessageType.ApplicationComment, startIndex,
                pageSize);

        String url = builder.build();

        JSONArray json = getUrlAsJSONArray(url);

        return parseTaplerMessages(json);
    }

    /**
     * Same as getAppComments, but under apps/{packageName}/messages with the type
     * ApplicationActivities.
     */
    @Override
    public List<TaplerMessage> getAppMessages(String packageName, long timeLine, int startIndex,
            int pageSize) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("apps");
        builder.appendPath(packageName);
        builder.appendPath(PATH_API_MESSAGES);

        appendMessageQueries(builder, timeLine, TaplerMessageType.ApplicationActivities, startIndex,
                pageSize);

        String url = builder.build();

        JSONArray json = getUrlAsJSONArray(url);

        return parseTaplerMessages(json);
    }

    /**
     * Changes the caller's comment before serializing it. The related package is set to
     * packageName, and the icon is set to the owner's avatar URL or, when that is empty, to the
     * numeric avatar id as text. These changes remain on the object after the call returns.
     */
    @Override
    public TaplerAward postComment(TaplerOwner user, String packageName, TaplerMessage comment) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath("apps");
        builder.appendPath(packageName);
        builder.appendPath("comments");

        comment.setRelatedAppPackageName(packageName);

        // TextUtils.isEmpty counts both null and "" as empty, so either one falls back to the
        // avatar id.
        if (TextUtils.isEmpty(user.getAvatarUrl())) {
            comment.setMessageIcon(String.valueOf(user.getAvatarId()));
        } else {
            comment.setMessageIcon(user.getAvatarUrl());
        }

        appendAuthToken(builder, user);

        String url = builder.build();

        String body = serializeTaplerMessage(comment);

        return postContentForAward(url, body);
    }

    /**
     * Posts to taplers/{userId}/messages with the same icon rule as postComment, but leaves the
     * message's related package untouched.
     */
    @Override
    public TaplerAward postMessage(TaplerOwner user, TaplerMessage message) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(user.getUserId());
        builder.appendPath(PATH_API_MESSAGES);

        if (TextUtils.isEmpty(user.getAvatarUrl())) {
            message.setMessageIcon(String.valueOf(user.getAvatarId()));
        } else {
            message.setMessageIcon(user.getAvatarUrl());
        }
        appendAuthToken(builder, user);

        String url = builder.build();

        String body = serializeTaplerMessage(message);

        return postContentForAward(url, body);
    }

    /**
     * The path uses the viewed tapler's id, while the token is the viewer's, and kind=tapler. With
     * no type given, the call asks for OwnerMessages when viewer and tapler are equal under
     * TaplerUser.areEqual, and ViewerMessages otherwise.
     */
    @Override
    public List<TaplerMessage> getUserMessages(TaplerOwner user, TaplerUser tapler,
            long lastMessageId, TaplerMessageType type, final int startIndex, final int length) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(tapler.getUserId());
        builder.appendPath(PATH_API_MESSAGES);

        builder.addQuery("kind", TAPLER_MESSAGE_KIND_TAPLER);

        if (type == null) {
            if (TaplerUser.areEqual(user, tapler)) {
                type = TaplerMessageType.OwnerMessages;
            } else {
                type = TaplerMessageType.ViewerMessages;
            }
        }

        appendMessageQueries(builder, lastMessageId, type, startIndex, length);

        appendAuthToken(builder, user);

        String url = builder.build();

        JSONArray json = getUrlAsJSONArray(url);

        final List<TaplerMessage> messages = parseTaplerMessages(json);

        // Stores the fetched page on the tapler at startIndex, so the model keeps the personal
        // feed between calls.
        tapler.addPersonalNews(startIndex, messages);

        return messages;
    }

    /**
     * Same shape as getUserMessages but with kind=following. The type defaults to RecentMessages,
     * and the page is stored as the tapler's following news.
     */
    @Override
    public List<TaplerMessage> getUserFollowingMessages(final TaplerOwner user,
            final TaplerUser tapler, long lastMessageId, TaplerMessageType type,
            final int startIndex, final int length) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(tapler.getUserId());
        builder.appendPath(PATH_API_MESSAGES);

        builder.addQuery("kind", TAPLER_MESSAGE_KIND_FOLLOWING);

        if (type == null)
            type = TaplerMessageType.RecentMessages;

        appendMessageQueries(builder, lastMessageId, type, startIndex, length);

        appendAuthToken(builder, user);

        String url = builder.build();

        JSONArray json = getUrlAsJSONArray(url);

        final List<TaplerMessage> messages = parseTaplerMessages(json);

        tapler.addFollowingNews(startIndex, messages);

        return messages;
    }

    /**
     * Lists messages under the owner's own id with kind=all and a default type of RecentMessages.
     * Unlike the two feeds above, it stores nothing on a model.
     */
    @Override
    public List<TaplerMessage> getAllMessages(final TaplerOwner user, long lastMessageId,
            TaplerMessageType type, final int startIndex, final int length) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(user.getUserId());
        builder.appendPath(PATH_API_MESSAGES);

        builder.addQuery("kind", TAPLER_MESSAGE_KIND_ALL);

        if (type == null)
            type = TaplerMessageType.RecentMessages;

        appendMessageQueries(builder, lastMessageId, type, startIndex, length);

        appendAuthToken(builder, user);

        String url = builder.build();

        JSONArray json = getUrlAsJSONArray(url);

        return parseTaplerMessages(json);
    }

    /**
     * POSTs to taplers/{userId}/followings with followingId set to the friend's id, and returns
     * the award from the reply.
     */
    @Override
    public TaplerAward followFriend(TaplerOwner user, TaplerUser friend) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(user.getUserId());
        builder.appendPath(PATH_API_FOLLOWINGS);

        builder.addQuery("followingId", friend.getUserId());

        appendAuthToken(builder, user);

        String url = builder.build();

        return postContentForAward(url);
    }

    /**
     * Unfollowing uses its own unfollowings path, also sent by POST. The result is the boolean
     * from postContent.
     */
    @Override
    public boolean unfollowFriend(TaplerOwner user, TaplerUser friend) {
        WebServiceUrlBuilder builder = newUrlBuilder();
        builder.appendPath(PATH_API_TAPLERS);
        builder.appendPath(user.getUserId());
        builder.appendPath(PATH_API_UNFOLLOWINGS);

        builder.addQuery("followingId", friend.getUserId());

        appendAuthToken(builder, user);

        String url = builder.build();

        return postContent(url);
    }
}
