/*
 * Holds one feed message with its sender, text, icon, timestamp and type, and can be serialized.
 * Text enters through setMessage: a String is run through a TaplerMessageParser, whose result
 * becomes the displayed message and whose referrers become a comma-joined refer value, while a
 * CharSequence is stored unparsed. The user id follows the user whenever a non-null user is set,
 * and the icon type is derived from the form of the icon string.
 */
package com.dormerex.model;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.ArrayUtils;

import java.io.Serializable;

@SdkExportModules(SdkModule.None)
public class TaplerMessage implements Serializable {
	private static final long serialVersionUID = -6530771294062452375L;

	public static final int ICON_TYPE_URL = 0;
	public static final int ICON_TYPE_AVATAR_ID = 1;

	private int mMessageId;

	private String mUserId;
	/**
	 * mMessageText keeps the raw input, while mMessage keeps what setMessage made of it, which for
	 * String input is the parser's output.
	 */
	private String mMessageText;
	private CharSequence mMessage;
	private String mMessageIcon;
	private String mMessageCreator;
	private int mMessageIconType;
	private long mTimestamp;
	/**
	 * setMessage(String) overwrites this, so a refer value set before the text is lost.
	 */
	private String mRefer;

	private TaplerUser mUser;
	private TaplerMessageType mType = TaplerMessageType.None;
	private String mRelatedAppPackageName;
	private String mRelatedAppName;

	public TaplerMessage() {
	}

	/**
	 * Stamps the current time and the PostComment type; message is a String here, so the parsing
	 * setMessage overload runs.
	 */
	public TaplerMessage(TaplerOwner owner, String message) {
		this.mUser = owner;
		if (this.mUser != null)
			this.mUserId = this.mUser.getUserId();
		this.mTimestamp = System.currentTimeMillis();
		this.mType = TaplerMessageType.PostComment;
		setMessage(message);
	}

	public CharSequence getMessage() {
		return mMessage;
	}

	public String getMessageText() {
		return mMessageText;
	}

	public String getMessageIcon() {
		return mMessageIcon;
	}

	public int getMessageIconType() {
		return mMessageIconType;
	}

	public void setMessageIcon(String messageIcon) {
		// "1024" gives ICON_TYPE_AVATAR_ID, while a URL, a path or a negative number such as "-3"
		// gives ICON_TYPE_URL, because '-' is not a digit.
		mMessageIconType = TextUtils.isDigitsOnly(messageIcon) == true ? ICON_TYPE_AVATAR_ID
				: ICON_TYPE_URL;
		mMessageIcon = messageIcon;
	}

	public void setMessageIcon(int messageIcon) {
		setMessageIcon(String.valueOf(messageIcon));
	}

	public String getMessageCreator() {
		// Caches a default built from the user id, e.g. id 42 gives "Tapler42"; toString reads the
		// field directly, so it shows this default only after this getter has run.
		if (TextUtils.isEmpty(this.mMessageCreator))
			this.mMessageCreator = "Tapler" + mUserId;
		return this.mMessageCreator;
	}
	
	public void setMessageCreator(String value) {
		mMessageCreator = value;
	}

	public TaplerUser getUser() {
		return mUser;
	}

	public long getTimestamp() {
		return this.mTimestamp;
	}

	public CharSequence getTimeSpan() {
		// A minimum resolution of 0 allows the finest unit, and the flags ask for abbreviated
		// wording and a date with the year.
		return DateUtils.getRelativeTimeSpanString(this.mTimestamp,
				System.currentTimeMillis(), 0,
				DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	public void setUser(TaplerUser user) {
		// A null user keeps the previous user id.
		this.mUser = user;
		if (this.mUser != null)
			this.mUserId = this.mUser.getUserId();
	}

	/**
	 * @return the messageId
	 */
	public final int getMessageId() {
		return mMessageId;
	}

	/**
	 * @param messageId
	 *            the messageId to set
	 */
	public final void setMessageId(int messageId) {
		this.mMessageId = messageId;
	}

	/**
	 * @return the userId
	 */
	public final String getUserId() {
		return mUserId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public final void setUserId(String userId) {
		this.mUserId = userId;
	}

	/**
	 * @return the relatedAppPackageName
	 */
	public final String getRelatedAppPackageName() {
		return mRelatedAppPackageName;
	}

	/**
	 * @param relatedAppPackageName
	 *            the relatedAppPackageName to set
	 */
	public final void setRelatedAppPackageName(String relatedAppPackageName) {
		this.mRelatedAppPackageName = relatedAppPackageName;
	}

	/**
	 * @return the refer
	 */
	public final String getRefer() {
		return mRefer;
	}

	/**
	 * @param refer
	 *            the refer to set
	 */
	public final void setRefer(String refer) {
		this.mRefer = refer;
	}

	/**
	 * @return the type
	 */
	public final TaplerMessageType getType() {
		return mType;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public final void setType(TaplerMessageType type) {
		this.mType = type;
	}

	public void setMessage(CharSequence message) {
		// Stores the CharSequence as given, without parsing, and leaves mRefer as it was; null
		// becomes empty text.
		if (message == null)
			message = "";
		mMessageText = message.toString();
		mMessage = message;
	}

	/**
	 * A String argument, or a literal null, picks this overload because String is the more
	 * specific type.
	 */
	public void setMessage(String message) {
		if (message == null)
			message = "";

		mMessageText = message;
		TaplerMessageParser messageParser = new TaplerMessageParser();
		mMessage = messageParser.parse(message);
		mRefer = ArrayUtils.join(messageParser.getReffers(), ",");
	}

	public void setTimestamp(long timestamp) {
		mTimestamp = timestamp;
	}

	/**
	 * @return the relatedAppName
	 */
	public String getRelatedAppName() {
		return mRelatedAppName;
	}

	/**
	 * @param relatedAppName
	 *            the relatedAppName to set
	 */
	public void setRelatedAppName(String relatedAppName) {
		this.mRelatedAppName = relatedAppName;
	}

	@Override
	public String toString() {
		return String.format("%s : %s (@ %s)", this.mMessageCreator,
				this.mMessage, this.getTimeSpan());
	}
}
