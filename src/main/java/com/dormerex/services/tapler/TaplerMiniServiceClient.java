/*
 * Talks to a remote "tapler" web service for user accounts, follow lists, badges, mayorships and
 * messages, and turns its JSON replies into model objects. One shared instance is created by
 * initMini and fetched by getMiniInstace. Each instance method builds a URL with newUrlBuilder
 * from path segments, query values and the owner's token. It then sends a GET or POST through the
 * base client and hands the decoded JSON to the static parse methods, which fill objects field by
 * field with defaulting opt lookups. Sign-in, sign-up and password changes read a fresh auth token
 * from a response header into the owner's credential, and later requests send it back through
 * appendAuthToken.
 */
package com.dormerex.services.tapler;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dormerex.model.Gender;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerBadgeType;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerHottest;
import com.dormerex.model.TaplerMayorship;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerMessageType;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerType;
import com.dormerex.model.TaplerUser;
import com.dormerex.model.TaplerUserBadge;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Web service client to get tapler user data from cloud server.
 * 
 */
@SdkExportModules(SdkModule.None)
public class TaplerMiniServiceClient extends MoboTapWebServiceClient implements TaplerMiniService {
	/**
	 * The PROP_ constants are key names inside the JSON objects that the parse and serialize
	 * methods read and write; the QUERY_ constants further down are URL query parameter names.
	 */
	public static final String PROP_REFER = "refer";
	private static final String PROP_GAINED_TIME = "gainedTime";

	public static final String PROP_EMAIL = "email";
	public static final String PROP_PHONE = "phone";
	public static final String PROP_GENDER = "gender";
	public static final String PROP_USER_ID = "userId";
	public static final String PROP_AVATAR_ID = "avatarId";
	public static final String PROP_NICK_NAME = "nickName";
	public static final String PROP_LATEST_MESSAGE = "latestMessage";
	public static final String PROP_SECRET = "secret";
	public static final String PROP_TAPLER = "tapler";
	public static final String PROP_TAPLER_ID = "taplerId";
	public static final String PROP_MAYHORSHIP_COUNT = "mayorshipCount";
	public static final String PROP_MESSAGE = "message";
	public static final String PROP_CHECK_INS = "checkIns";
	public static final String PROP_RARE = "rare";
	public static final String PROP_CREDITS = "credits";
	public static final String PROP_BADGES = "badges";
	public static final String PROP_GUIDS = "guids";
	public static final String PROP_AVATAR = "avatar";
	/**
	 * The server key says whether the user is already followed; parseTaplerUser and
	 * parseTaplerFriend store its negation as canFollow, so true in the JSON becomes canFollow
	 * false.
	 */
	public static final String PROP_CAN_FOLLOW = "isFollowing";
	public static final String PROP_FOLLOWER_COUNT = "followerCount";
	public static final String PROP_FOLLOWING_COUNT = "followingCount";
	public static final String PROP_LATEST_MESSAGE_TIMESTAMP = "latestMessageTimestamp";

	/**
	 * Lazily created shared client; it is only read or written inside the two synchronized static
	 * methods, so two threads cannot each create their own instance.
	 */
	private static TaplerMiniServiceClient sIntance;

	public static final String QUERY_LAST_MODIFIED = "lastModified";
	public static final String QUERY_FOLLOWING_ID = "followingId";
	public static final String QUERY_AVATAR = "avatar";
	public static final String QUERY_AVATAR_URL = "avatarUrl";
	public static final String QUERY_USERNAME = "username";
	public static final String QUERY_PASSWORD = "password";
	public static final String QUERY_OLD_PASSWORD = "oldpassword";
	public static final String QUERY_NEW_PASSWORD = "newpassword";
	public static final String QUERY_GENDER = "gender";
	public static final String QUERY_EMAIL = "email";
	public static final String QUERY_PHONE = "phone";
	public static final String QUERY_GUID = "guid";
	public static final String QUERY_DIG_TYPE = "diggType";
	public static final String QUERY_KIND = "kind";
	public static final String QUERY_CREATE_NEW = "createNew";
	public static final String QUERY_TAPLER_ID = "taplerId";
	public static final String QUERY_APP_NAME = "appName";
	public static final String QUERY_TOKEN = "token";

	/**
	 * Initializes TaplerMiniServiceClient singleton instance.
	 * 
	 * @param apiKey
	 *            API key of the service.
	 * @param apiSecret
	 *            API secret of the service.
	 * @return TaplerMiniServiceClient instance.
	 */
	public final static synchronized TaplerMiniServiceClient initMini(String apiKey, String apiSecret) {
		// Only the first call's key and secret are used; later calls return the existing client
		// and ignore their arguments.
		if (sIntance == null) {
			sIntance = new TaplerMiniServiceClient(apiKey, apiSecret);
		}
		return sIntance;
	}

	/**
	 * Gets TaplerMiniServiceClient singleton instance.
	 * <p>
	 * Note, this function would throws {@link IllegalArgumentException} exception when service client is not initialized before. In other words, the
	 * return instance is not null at any time.
	 * </p>
	 * 
	 * @return TaplerMiniServiceClient instance.
	 * @throws IllegalArgumentException
	 */
	public static final synchronized TaplerMiniServiceClient getMiniInstace() {
		// Callers must run initMini first; this never returns null and throws instead.
		if (sIntance == null) {
			throw new IllegalArgumentException("Call TaplerMiniServiceClient.init(String, String) first.");
		}
		return sIntance;
	}

	/**
	 * Construct authentication query string.
	 * 
	 * @param builder
	 *            URL builder instance to build URL.
	 * @param owner
	 *            Authenticate to server by given tapler object.
	 */
	public static final void appendAuthToken(WebServiceUrlBuilder builder, TaplerOwner owner) {
		// A null owner sends the request without a token; a non-null owner must have a credential,
		// whose current auth token becomes the token query value.
		if (owner != null)
			builder.addQuery(QUERY_TOKEN, owner.getCredential().getAuthToken());
	}

	/**
	 * Parses tapler award.
	 * 
	 * @param awardObject
	 *            JSON object used to describe an award data.
	 * @return Represents the award object.
	 */
	protected static TaplerAward parseTaplerAward(JSONObject awardObject) {
		// Returns null for a null object; otherwise credits default to 0 when absent, and the
		// badges key is read as an array of numeric badge ids through parseUserBadges, which
		// yields an empty list rather than null.
		TaplerAward award = null;
		if (awardObject != null) {
			award = new TaplerAward();

			award.setUserId(StringUtil.optString(awardObject, PROP_USER_ID));
			award.setCredits(awardObject.optInt(PROP_CREDITS));
			JSONArray badgesArray = awardObject.optJSONArray(PROP_BADGES);
			ArrayList<TaplerUserBadge> badges = parseUserBadges(badgesArray);
			award.setBadges(badges);
		}
		return award;
	}

	/**
	 * Parses tapler badge.
	 * 
	 * @param badgeObject
	 *            JSON object used to represent badge.
	 * @return Represent badge.
	 */
	protected static TaplerBadge parseTaplerBadge(JSONObject badgeObject) {
		TaplerBadge badge = null;
		if (badgeObject != null) {
			badge = new TaplerBadge();

			// Missing numeric keys give 0 and missing booleans give false, so an object with no
			// fields still produces a badge with id 0.
			badge.setId(badgeObject.optLong("id"));
			long publish = badgeObject.optLong("creationDate");
			badge.setPublishDate(publish);

			long last = badgeObject.optLong("lastModified");
			badge.setLastModified(last);

			String description = StringUtil.optString(badgeObject, "description");
			badge.setDescription(description);

			String text = StringUtil.optString(badgeObject, "name");
			badge.setTitle(text);

			String type = StringUtil.optString(badgeObject, "type");
			badge.setType(TaplerBadgeType.parse(type));

			String icon = StringUtil.optString(badgeObject, "icon");
			badge.setIconUrl(icon);

			badge.setRare(badgeObject.optBoolean(PROP_RARE));
			badge.setSecret(badgeObject.optBoolean(PROP_SECRET));

			String relateAppPkgName = StringUtil.optString(badgeObject, "packageName");
			badge.setRelateApplicationPackageName(relateAppPkgName);
		}
		return badge;
	}

	/**
	 * Parses array of tapler badges.
	 * 
	 * @param badgeArray
	 *            JSON array of badge objects.
	 * @return Represent badges.
	 */
	protected static List<TaplerBadge> parseTaplerBadges(JSONArray badgeArray) {
		// Null input gives null rather than an empty list; entries that are not JSON objects come
		// back null from optJSONObject, parse to null and are skipped, so an array holding a
		// string and one object yields one badge.
		List<TaplerBadge> badges = null;
		if (badgeArray != null) {
			badges = new ArrayList<TaplerBadge>();
			int length = badgeArray.length();
			for (int index = 0; index < length; index++) {
				JSONObject badgeObject = badgeArray.optJSONObject(index);
				TaplerBadge badge = parseTaplerBadge(badgeObject);
				if (badge != null) {
					badges.add(badge);
				}
			}
		}
		return badges;
	}

	/**
	 * Parses tapler friend.
	 * 
	 * @param friendObject
	 *            JSON object used to represent friend.
	 * @return Represent tapler friend.
	 */
	protected static TaplerFriend parseTaplerFriend(JSONObject friendObject) {
		TaplerFriend friend = null;
		if (friendObject != null) {
			friend = new TaplerFriend();
			// parseTaplerUser fills and returns the same instance it is given, so the cast back to
			// TaplerFriend holds.
			friend = (TaplerFriend) parseTaplerUser(friend, friendObject);
			friend.setCanFollow(!friendObject.optBoolean(PROP_CAN_FOLLOW));
		}
		return friend;
	}

	/**
	 * Parses array of tapler users that the given users followed.
	 * 
	 * @param followingsArray
	 *            JSON array that represent users followings.
	 * @return Array of tapler friend objects.
	 */
	protected static List<TaplerFriend> parseTaplerFriends(JSONArray followingsArray) {
		List<TaplerFriend> followings = null;
		if (followingsArray != null) {
			followings = new ArrayList<TaplerFriend>();
			int length = followingsArray.length();
			for (int index = 0; index < length; index++) {
				JSONObject userObject = followingsArray.optJSONObject(index);
				TaplerFriend friend = parseTaplerFriend(userObject);
				if (friend != null) {
					followings.add(friend);
				}
			}
		}
		return followings;
	}

	/**
	 * Parses tapler message.
	 * 
	 * @param msg
	 *            JSON object used to represent a message.
	 * @return Represent the message, or null if the object is null.
	 */
	protected static TaplerMessage parseTaplerMessage(JSONObject msg) {
		TaplerMessage message = null;
		if (msg != null) {
			message = new TaplerMessage();

			String msgText = StringUtil.optString(msg, PROP_MESSAGE);
			// The raw text goes through TaplerMessageParser before it is stored, so the message
			// holds the parsed form rather than the server string.
			message.setMessage(TaplerMessageParser.parseMessage(msgText));

			int id = msg.optInt("id");
			message.setMessageId(id);

			String refer = StringUtil.optString(msg, PROP_REFER);
			message.setRefer(refer);

			String pkgName = StringUtil.optString(msg, "packageName");
			message.setRelatedAppPackageName(pkgName);

			long timestamp = msg.optLong("timestamp");
			message.setTimestamp(timestamp);

			String typeString = StringUtil.optString(msg, "type");
			// An absent or empty type maps straight to None without calling
			// TaplerMessageType.parse.
			if (TextUtils.isEmpty(typeString)) {
				message.setType(TaplerMessageType.None);
			} else {
				TaplerMessageType type = TaplerMessageType.parse(typeString);
				message.setType(type);
			}

			// The message's user id comes from the taplerId key, not from userId.
			String userId = StringUtil.optString(msg, PROP_TAPLER_ID);
			message.setUserId(userId);

			String creator = StringUtil.optString(msg, "creator");
			message.setMessageCreator(creator);

			// Falls back to the icon when no avatar is given.
			String icon = StringUtil.optString(msg, PROP_AVATAR);
			if (TextUtils.isEmpty(icon)) {
				icon = StringUtil.optString(msg, "icon");
			}
			message.setMessageIcon(icon);
		}
		return message;
	}

	/**
	 * Parses array of tapler messages.
	 * 
	 * @param msgArray
	 *            JSON array of message objects.
	 * @return Represent messages.
	 */
	public static List<TaplerMessage> parseTaplerMessages(JSONArray msgArray) {
		List<TaplerMessage> messages = null;
		if (msgArray != null) {
			messages = new ArrayList<TaplerMessage>();
			int length = msgArray.length();
			for (int index = 0; index < length; index++) {
				JSONObject msgObject = msgArray.optJSONObject(index);
				TaplerMessage message = parseTaplerMessage(msgObject);
				if (message != null) {
					messages.add(message);
				}
			}
		}
		return messages;
	}

	/**
	 * Parses tapler owner.
	 * 
	 * @param ownerObject
	 *            JSON object used to represent a tapler owner, e.g. a login owner.
	 * @return Represent the <code>owner</code>.
	 */
	public static TaplerOwner parseTaplerOwner(JSONObject ownerObject) {
		TaplerOwner owner = null;
		if (ownerObject != null) {
			owner = new TaplerOwner();
			// Same instance-returning rule as for friends, so the cast to TaplerOwner holds.
			owner = (TaplerOwner) parseTaplerUser(owner, ownerObject);

			// The credential gets only the parsed email and user id; the device id, password and
			// auth token are set later by the sign-in and sign-up methods once the response is
			// known.
			TaplerCredential credential = new TaplerCredential();
			credential.setEmail(owner.getEmail());
			credential.setUserId(owner.getUserId());
			owner.setCredential(credential);
		}
		return owner;
	}

	/**
	 * Parses array of tapler owners.
	 * 
	 * @param ownersArray
	 * @return Array of {@link TaplerOwner} instance.
	 */
	public static List<TaplerOwner> parseTaplerOwners(JSONArray ownersArray) {
		List<TaplerOwner> owners = null;
		if (ownersArray != null) {
			owners = new ArrayList<TaplerOwner>();
			int length = ownersArray.length();
			for (int index = 0; index < length; index++) {
				JSONObject ownerObject = ownersArray.optJSONObject(index);
				TaplerOwner owner = parseTaplerOwner(ownerObject);
				if (owner != null) {
					owners.add(owner);
				}
			}
		}
		return owners;
	}

	/**
	 * Parses user object.
	 */
	public static TaplerUser parseTaplerUser(JSONObject userObject) {
		TaplerUser user = null;
		if (userObject != null) {
			user = new TaplerUser();
			user = parseTaplerUser(user, userObject);
		}
		return user;
	}

	/**
	 * Parses user data into the given user object.
	 */
	protected static TaplerUser parseTaplerUser(TaplerUser user, JSONObject userObject) {
		if (userObject != null) {
			// Identity fields (id, nickname, avatar id and URL, gender, type) come from a nested
			// tapler object when there is one, while counts, email, phone, badges, follow state,
			// latest message and device ids are always read from the outer object. For
			// {"tapler":{"userId":"7","nickName":"ann"},"credits":5} the user gets id "7",
			// nickname "ann" and credit 5; without the nested object every key is read from the
			// same object.
			JSONObject taplerObject = userObject.optJSONObject(PROP_TAPLER);
			if (taplerObject == null) {
				taplerObject = userObject;
			}

			String userId = StringUtil.optString(taplerObject, PROP_USER_ID);
			String nickName = StringUtil.optString(taplerObject, PROP_NICK_NAME);
			user.setUserId(userId);
			user.setAvatarId(taplerObject.optInt(PROP_AVATAR_ID));
			user.setAvatarUrl(StringUtil.optString(taplerObject, PROP_AVATAR));
			user.setCredit(userObject.optInt(PROP_CREDITS));
			user.setMayorshipCount(userObject.optInt(PROP_MAYHORSHIP_COUNT));
			user.setEmail(userObject.optString(PROP_EMAIL));
			user.setFolloweeCount(userObject.optInt(PROP_FOLLOWING_COUNT));
			user.setFollowerCount(userObject.optInt(PROP_FOLLOWER_COUNT));

			String gender = StringUtil.optString(taplerObject, PROP_GENDER);
			// Any exception thrown by Gender.parse falls back to Gender.Unknown, so a bad gender
			// value does not abort parsing the rest of the user.
			try {
				user.setGender(Gender.parse(gender));
			} catch (Exception e) {
				user.setGender(Gender.Unknown);
			}

			JSONArray badgesArray = userObject.optJSONArray(PROP_BADGES);
			user.setGrantedBadges(parseUserBadges(badgesArray));
			user.setNickName(nickName);
			user.setPhone(userObject.optString(PROP_PHONE));

			String type = StringUtil.optString(taplerObject, "type");
			user.setTaplerType(TaplerType.parse(type));

			boolean isFollowing = userObject.optBoolean(PROP_CAN_FOLLOW);
			user.setCanFollow(!isFollowing);

			// A latest message is always attached, even when neither latestMessage nor its
			// timestamp is present, in which case its timestamp is 0; it points back to this user.
			TaplerMessage latestMessage = new TaplerMessage();
			latestMessage.setUser(user);
			long latestTimestamp = userObject.optLong(PROP_LATEST_MESSAGE_TIMESTAMP);
			latestMessage.setTimestamp(latestTimestamp);
			String latestMessageText = StringUtil.optString(userObject, PROP_LATEST_MESSAGE);
			latestMessage.setMessage(TaplerMessageParser.parseMessage(latestMessageText));
			user.setLastestMessage(latestMessage);

			// parseGuids never returns null, so the user gets at worst an empty array.
			String[] guids = parseGuids(userObject.optJSONArray(PROP_GUIDS));
			user.setGuids(guids);
		}
		return user;
	}

	/**
	 * Parses hottest tapler user.
	 */
	protected static TaplerHottest parseTaplerHottest(JSONObject userObject) {
		TaplerHottest user = null;
		if (userObject != null) {
			user = new TaplerHottest();
			// The cast holds because parseTaplerUser returns the instance it was given.
			user = (TaplerHottest) parseTaplerUser(user, userObject);
			// Check-ins come from the outer object and default to 0.
			user.setCheckIns(userObject.optInt(PROP_CHECK_INS));
		}
		return user;
	}

	/**
	 * Parses hottest tapler users.
	 */
	public static List<TaplerHottest> parseTaplerHottests(JSONArray usersArray) {
		List<TaplerHottest> users = null;
		if (usersArray != null) {
			users = new ArrayList<TaplerHottest>();
			int length = usersArray.length();
			for (int index = 0; index < length; index++) {
				JSONObject userObject = usersArray.optJSONObject(index);
				TaplerHottest user = parseTaplerHottest(userObject);
				if (user != null) {
					users.add(user);
				}
			}
		}
		return users;
	}

	/**
	 * Parses tapler mayorship object.
	 */
	protected static TaplerMayorship parseTaplerMayorship(JSONObject mayorshipObject) {
		TaplerMayorship mayorship = null;
		if (mayorshipObject != null) {
			mayorship = new TaplerMayorship();

			// An absent gainedTime gives 0.
			long gainedTime = mayorshipObject.optLong(PROP_GAINED_TIME);
			mayorship.setGainedTime(gainedTime);

			String pkgName = StringUtil.optString(mayorshipObject, "packageName");
			mayorship.setPackageName(pkgName);

			String appName = StringUtil.optString(mayorshipObject, "applicationName");
			mayorship.setApplicationName(appName);

			String iconUrl = StringUtil.optString(mayorshipObject, "icon");
			mayorship.setIconUrl(iconUrl);
		}
		return mayorship;
	}

	/**
	 * Parses tapler mayorship objects.
	 */
	public static List<TaplerMayorship> parseTaplerMayorships(JSONArray mayorshipsArray) {
		List<TaplerMayorship> mayorships = null;
		if (mayorshipsArray != null) {
			mayorships = new ArrayList<TaplerMayorship>();
			int length = mayorshipsArray.length();
			for (int index = 0; index < length; index++) {
				JSONObject mayorshipObject = mayorshipsArray.optJSONObject(index);
				TaplerMayorship mayorship = parseTaplerMayorship(mayorshipObject);
				if (mayorship != null) {
					mayorships.add(mayorship);
				}
			}
		}
		return mayorships;
	}

	/**
	 * Parses tapler users.
	 */
	public static List<TaplerUser> parseTaplerUsers(JSONArray usersArray) {
		List<TaplerUser> users = null;
		if (usersArray != null) {
			users = new ArrayList<TaplerUser>();
			int length = usersArray.length();
			for (int index = 0; index < length; index++) {
				JSONObject userObject = usersArray.optJSONObject(index);
				TaplerUser user = parseTaplerUser(userObject);
				if (user != null) {
					users.add(user);
				}
			}
		}
		return users;
	}

	/**
	 * Parses array of tapler user badges.
	 * 
	 * @param badgesArray
	 *            JSON array of badge ids.
	 * @return Array of {@link TaplerUserBadge} objects.
	 */
	protected static ArrayList<TaplerUserBadge> parseUserBadges(JSONArray badgesArray) {
		// Created before the null check so callers always get a list, empty for a null array.
		ArrayList<TaplerUserBadge> badges = new ArrayList<TaplerUserBadge>();

		if (badgesArray != null) {
			int length = badgesArray.length();
			for (int index = 0; index < length; index++) {
				// The -1 fallback turns non-numeric entries into -1, and only positive ids are
				// kept, so [3, "x", 0, 5] gives badges 3 and 5.
				int badgeId = badgesArray.optInt(index, -1);
				if (badgeId > 0) {
					TaplerUserBadge userBadge = new TaplerUserBadge();
					userBadge.setBadgeId(badgeId);
					// The granted date is the device clock at parse time, not a value from the
					// server, so parsing the same data again gives new dates.
					userBadge.setGreatedDate(System.currentTimeMillis());
					badges.add(userBadge);
				}
			}
		}

		return badges;
	}

	/**
	 * Parses the non-empty device ids of the array.
	 */
	protected static String[] parseGuids(JSONArray array) {
		ArrayList<String> guids = new ArrayList<String>();
		if (array != null) {
			int length = array.length();
			String guid;
			for (int index = 0; index < length; index++) {
				guid = array.optString(index);
				// Empty strings are dropped, so ["a", "", "b"] becomes {"a", "b"}.
				if (!TextUtils.isEmpty(guid)) {
					guids.add(guid);
				}
			}
		}
		return guids.toArray(new String[guids.size()]);
	}

	/**
	 * Serialize {@link TaplerMessage} as JSON string.
	 * 
	 * @param stringer
	 *            Stringer object to store serialized message.
	 * @param msg
	 *            Message to serialize.
	 * @return JSON string.
	 */
	protected static String serializeTaplerMessage(JSONStringer stringer, TaplerMessage msg) {

		// A null message returns null before any stringer is created or touched.
		if (msg == null) {
			return null;
		}

		// Stays null when the stringer throws JSONException, which is swallowed below.
		String result = null;
		try {
			// A caller-supplied stringer is appended to and its whole content returned, so it must
			// be able to accept a new object; otherwise object() throws JSONException and the
			// result is null.
			if (stringer == null) {
				stringer = new JSONStringer();
			}

			stringer.object();

			addProperty(stringer, PROP_TAPLER_ID, msg.getUserId());
			addProperty(stringer, "packageName", msg.getRelatedAppPackageName());
			addProperty(stringer, "timestamp", msg.getTimestamp());
			addProperty(stringer, PROP_MESSAGE, msg.getMessageText());
			addProperty(stringer, "type", msg.getType());
			// refer is written with the related package name, the same value as packageName.
			addProperty(stringer, PROP_REFER, msg.getRelatedAppPackageName());
			addProperty(stringer, QUERY_APP_NAME, msg.getRelatedAppName());

			// Falls back to the user's avatar URL, then to the avatar id.
			String icon = msg.getMessageIcon();
			// This fallback writes the chosen value back into msg through setMessageIcon, so
			// serializing changes the message object; it also needs msg.getUser() to be non-null
			// whenever the message has no icon.
			if (TextUtils.isEmpty(icon)) {
				icon = msg.getUser().getAvatarUrl();
				if (TextUtils.isEmpty(icon))
					msg.setMessageIcon(msg.getUser().getAvatarId());
				else
					msg.setMessageIcon(icon);
			}

			// Icon type 0 sends the icon text as avatar with icon 0; any other type sends an empty
			// avatar and the icon as a number, so the icon string must then hold an integer,
			// because a NumberFormatException from Integer.valueOf is not caught here.
			if (msg.getMessageIconType() == 0) {
				addProperty(stringer, PROP_AVATAR, msg.getMessageIcon());
				addProperty(stringer, "icon", 0L);
			} else {
				addProperty(stringer, PROP_AVATAR, "");
				addProperty(stringer, "icon", Integer.valueOf(msg.getMessageIcon()));
			}

			stringer.endObject();

			result = stringer.toString();
		} catch (JSONException e) {
		}

		return result;
	}

	/**
	 * Serialize {@link TaplerMessage} as JSON string.
	 * 
	 * @param msg
	 *            Message to serialize.
	 * @return JSON string of the result.
	 */
	protected static String serializeTaplerMessage(TaplerMessage msg) {
		// Passing null makes the two-argument overload create a fresh stringer.
		return serializeTaplerMessage(null, msg);
	}

	/**
	 * Serializes tapler user as JSON string.
	 */
	public final static String serializeTaplerUser(TaplerUser item) {
		// Passing null makes the two-argument overload create a fresh stringer.
		return serializeTaplerUser(null, item);
	}

	/**
	 * Serializes tapler user as JSON string.
	 */
	protected final static String serializeTaplerUser(JSONStringer stringer, TaplerUser item) {
		if (item == null) {
			return null;
		}

		// Stays null when the stringer throws JSONException.
		String result = null;
		try {
			if (stringer == null) {
				stringer = new JSONStringer();
			}

			stringer.object();

			// The user id is written as a JSON number, so it must be a decimal integer string:
			// "42" becomes 42, and a non-numeric id throws NumberFormatException, which the
			// JSONException catch does not handle.
			addProperty(stringer, PROP_USER_ID, Integer.valueOf(item.getUserId()));
			addProperty(stringer, PROP_NICK_NAME, item.getNickName());
			addProperty(stringer, PROP_EMAIL, item.getEmail());
			addProperty(stringer, PROP_PHONE, item.getPhone());
			addProperty(stringer, PROP_GENDER, item.getGender());
			addProperty(stringer, PROP_AVATAR_ID, item.getAvatarId());
			addProperty(stringer, PROP_AVATAR, item.getAvatarUrl());
			addProperty(stringer, "type", item.getTaplerType());
			stringer.endObject();

			result = stringer.toString();
		} catch (JSONException e) {
		}

		return result;
	}

	/**
	 * Extracts authentication token from HTTP response.
	 */
	protected static void extractAuthToken(TaplerOwner owner, HttpResponse response) {
		// A null response leaves the credential unchanged; owner must be non-null and have a
		// credential. When the X-Tapler-Token header is absent, the previous token is kept.
		if (response != null) {
			TaplerCredential credential = owner.getCredential();
			Header authHeader = response.getFirstHeader("X-Tapler-Token");
			if (authHeader != null) {
				credential.setAuthToken(authHeader.getValue());
			}
		}
	}

	/**
	 * Being protected, it can only be called from subclasses and this package; other code obtains
	 * the client from initMini. The base client receives the key and secret plus the fixed
	 * "tapler" and "v1" values.
	 */
	protected TaplerMiniServiceClient(String apiKey, String apiSecret) {
		super(apiKey, apiSecret, "tapler", "v1");
	}

	/**
	 * Posts to the URL and parses the response as an award.
	 */
	protected TaplerAward postContentForAward(String url) {
		// The three overloads differ only in the request body; each decodes the reply as a JSON
		// object, and parseTaplerAward returns null when that decoding gives null.
		HttpEntity entity = postContentForEntity(url);
		JSONObject json = decodeEntityAsJSONObject(entity);
		return parseTaplerAward(json);
	}

	/**
	 * Posts the content to the URL and parses the response as an award.
	 */
	protected TaplerAward postContentForAward(String url, HttpEntity content) {
		HttpEntity entity = postContentForEntity(url, content);
		JSONObject json = decodeEntityAsJSONObject(entity);
		return parseTaplerAward(json);
	}

	/**
	 * Posts the content to the URL and parses the response as an award.
	 */
	protected TaplerAward postContentForAward(String url, String content) {
		HttpEntity entity = postContentForEntity(url, content);
		JSONObject json = decodeEntityAsJSONObject(entity);
		return parseTaplerAward(json);
	}

	@Override
	public List<TaplerBadge> getBadges(long lastModified) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("badges");
		// The lastModified value goes into the query unchanged; the result is null when the reply
		// is not decoded as an array.
		builder.addQuery(QUERY_LAST_MODIFIED, lastModified);
		String url = builder.build();
		JSONArray array = getUrlAsJSONArray(url);
		return parseTaplerBadges(array);
	}

	@Override
	public List<TaplerFriend> getUserFollowings(TaplerUser user, int startIndex, int resultSize) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers");
		builder.appendPath(user.getUserId());
		builder.appendPath("followings");
		// startIndex and resultSize are passed to appendPagingQueries2 to select the page
		// requested.
		appendPagingQueries2(builder, startIndex, resultSize);

		String url = builder.build();
		JSONArray followingsArray = getUrlAsJSONArray(url);
		List<TaplerFriend> followings = parseTaplerFriends(followingsArray);
		// Besides returning the page, this stores it into user at startIndex, so the caller's
		// object changes; followings may be null here when the reply is not an array.
		user.addFollowees(startIndex, followings);
		return followings;
	}

	@Override
	public List<TaplerFriend> getUserFollowers(TaplerUser user, int startInde, int resultSize) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers");
		builder.appendPath(user.getUserId());
		builder.appendPath("followers");
		appendPagingQueries2(builder, startInde, resultSize);

		String url = builder.build();
		JSONArray followersArray = getUrlAsJSONArray(url);
		List<TaplerFriend> followers = parseTaplerFriends(followersArray);
		// Same side effect as for followings: the page is stored into user at the given start
		// index.
		user.addFollowers(startInde, followers);
		return followers;
	}

	@Override
	public TaplerUser getUserDetail(TaplerOwner owner, TaplerUser user) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers");
		builder.appendPath("socials");
		// The user's id is sent as a query value rather than as a path segment.
		builder.addQuery(QUERY_TAPLER_ID, user.getUserId());
		appendAuthToken(builder, owner);

		String url = builder.build();
		JSONObject detailObject = getUrlAsJSONObject(url);
		TaplerUser detail = parseTaplerUser(detailObject);
		// Merges the fetched data into the caller's object and returns that same object, not
		// detail; detail is null when the reply decodes to no object.
		user.mergeOnlineData(detail);
		return user;
	}

	@Override
	public TaplerUser getUserDetail(TaplerOwner owner, String username) throws TaplerNotFoundException {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers");
		builder.appendPath("socials");
		builder.addQuery(QUERY_USERNAME, username);
		appendAuthToken(builder, owner);

		String url = builder.build();
		// rememberResponse is called before the request and forgetResponse after it with the same
		// URL, and the HttpResponse the latter returns is how the status code is checked; keep
		// both calls around the request and the URL unchanged between them.
		rememberResponse(url);
		JSONObject detailObject = getUrlAsJSONObject(url);
		HttpResponse response = forgetResponse(url);
		// Only a 404 status becomes TaplerNotFoundException; other failures fall through and
		// return whatever parseTaplerUser gives, null for a missing object.
		if (response != null && HttpStatus.SC_NOT_FOUND == response.getStatusLine().getStatusCode()) {
			throw new TaplerNotFoundException(username);
		}

		return parseTaplerUser(detailObject);
	}

	@Override
	public List<TaplerMayorship> getUserMayorships(TaplerOwner owner, TaplerUser user, int startIndex, int resultSize) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers");
		builder.appendPath(user.getUserId());
		builder.appendPath("mayorship");
		appendPagingQueries2(builder, startIndex, resultSize);
		// The owner only contributes the token; a null owner sends none.
		appendAuthToken(builder, owner);
		String url = builder.build();

		JSONArray array = getUrlAsJSONArray(url);
		return parseTaplerMayorships(array);
	}

	@Override
	public List<TaplerHottest> getHottesTapler(TaplerOwner owner) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers");
		builder.appendPath("hottest");
		// The hottest list is fetched with the owner's token and no paging queries.
		appendAuthToken(builder, owner);
		String url = builder.build();

		JSONArray array = getUrlAsJSONArray(url);
		return parseTaplerHottests(array);
	}

	@Override
	public List<TaplerUser> searchUsers(String query, int startIndex, int resultSize) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers");
		// Searches are sent without a token.
		builder.addQuery("query", query);
		appendPagingQueries2(builder, startIndex, resultSize);

		String url = builder.build();
		JSONArray usersArray = getUrlAsJSONArray(url);
		return parseTaplerUsers(usersArray);
	}

	@Override
	public TaplerOwner signUp(TaplerOwner user, TaplerCredential credential) {
		// Registration sends user id, nickname, password, email, gender, avatar id and URL, phone
		// and device id as query values on a POST.
		WebServiceUrlBuilder builder = newUrlBuilder(true);
		builder.appendPath("taplers/signup");
		builder.addQuery(QUERY_KIND, "register");
		builder.addQuery(QUERY_TAPLER_ID, credential.getUserId());
		builder.addQuery(QUERY_USERNAME, user.getNickName());
		builder.addQuery(QUERY_PASSWORD, credential.getPassword());
		builder.addQuery(QUERY_EMAIL, credential.getEmail());
		builder.addQuery(QUERY_GENDER, user.getGender());
		builder.addQuery(QUERY_AVATAR, user.getAvatarId());
		builder.addQuery(QUERY_AVATAR_URL, user.getAvatarUrl());
		builder.addQuery(QUERY_PHONE, user.getPhone());
		builder.addQuery(QUERY_GUID, credential.getDeviceId());

		String url = builder.build();
		rememberResponse(url);
		HttpEntity entity = postContentForEntity(url);
		JSONObject signupObject = decodeEntityAsJSONObject(entity);

		TaplerOwner result = parseTaplerOwner(signupObject);
		// The server's owner is merged into the caller's object, which is what gets returned; the
		// device id is then copied from the supplied credential because the parsed credential
		// carries only email and user id.
		user.mergeFrom(result);
		TaplerCredential credential2 = user.getCredential();
		credential2.setDeviceId(credential.getDeviceId());

		// The raw response is fetched only after the body is decoded, and the auth token from its
		// header is stored last.
		HttpResponse response = forgetResponse(url);
		extractAuthToken(user, response);
		return user;
	}

	@Override
	public TaplerOwner signUp(String deviceId, boolean createNew) {
		WebServiceUrlBuilder builder = newUrlBuilder(true);
		builder.appendPath("taplers/signup");
		builder.addQuery(QUERY_KIND, "unregister");
		builder.addQuery(QUERY_GUID, deviceId);
		// createNew is sent as a query flag alongside the device id.
		builder.addQuery(QUERY_CREATE_NEW, createNew);

		String url = builder.build();
		rememberResponse(url);
		HttpEntity entity = postContentForEntity(url);
		JSONObject signupObject = decodeEntityAsJSONObject(entity);
		TaplerOwner user = parseTaplerOwner(signupObject);
		HttpResponse response = forgetResponse(url);
		// An undecodable or empty reply returns null without reading a token; otherwise the device
		// id is kept and the token read from the response.
		if (user != null) {
			TaplerCredential credential = user.getCredential();
			credential.setDeviceId(deviceId);

			extractAuthToken(user, response);
		}
		return user;
	}

	@Override
	public TaplerOwner signIn(String deviceId, String userId) {
		WebServiceUrlBuilder builder = newUrlBuilder(true);
		builder.appendPath("taplers/signin");
		builder.addQuery(QUERY_KIND, "unregister");
		builder.addQuery(QUERY_TAPLER_ID, userId);
		builder.addQuery(QUERY_GUID, deviceId);

		String url = builder.build();
		rememberResponse(url);
		HttpEntity entity = postContentForEntity(url);

		JSONObject signInObject = decodeEntityAsJSONObject(entity);
		TaplerOwner user = parseTaplerOwner(signInObject);
		HttpResponse response = forgetResponse(url);
		// Same as device sign-up: null when nothing was parsed, otherwise device id and token are
		// stored on the new owner.
		if (user != null) {
			TaplerCredential credential = user.getCredential();
			credential.setDeviceId(deviceId);

			extractAuthToken(user, response);
		}

		return user;
	}

	@Override
	public TaplerOwner signIn(String deviceId, String email, String password) {
		WebServiceUrlBuilder builder = newUrlBuilder(true);
		builder.appendPath("taplers/signin");
		builder.addQuery(QUERY_KIND, "register");
		builder.addQuery(QUERY_EMAIL, email);
		builder.addQuery(QUERY_PASSWORD, password);
		builder.addQuery(QUERY_GUID, deviceId);

		String url = builder.build();
		rememberResponse(url);
		HttpEntity entity = postContentForEntity(url);
		JSONObject signInObject = decodeEntityAsJSONObject(entity);

		TaplerOwner user = parseTaplerOwner(signInObject);
		HttpResponse response = forgetResponse(url);
		if (user != null) {
			TaplerCredential credential = user.getCredential();
			credential.setDeviceId(deviceId);
			// Email sign-in also keeps the password and email that the caller passed in the
			// credential.
			credential.setPassword(password);
			credential.setEmail(email);

			extractAuthToken(user, response);
		}

		return user;
	}

	@Override
	public TaplerOwner updateProfile(TaplerOwner user) {
		WebServiceUrlBuilder builder = newUrlBuilder(true);
		builder.appendPath("taplers");
		builder.appendPath(user.getUserId());
		builder.addQuery(QUERY_KIND, "profile");
		// Gender is always sent, so getGender() must be non-null for toString.
		builder.addQuery(QUERY_GENDER, user.getGender().toString());

		// Queries avatar URL and avatar ID.
		HttpEntity avatarEntity = null;
		// Avatar queries or an avatar upload are sent only when the avatar is flagged as changed.
		if (user.isAvatarChanged()) {
			int avatarId = user.getAvatarId();
			String avatarUrl = user.getAvatarUrl();
			// A non-empty avatar URL is treated as a local file path; decoding with
			// inJustDecodeBounds reads only the image header to get the MIME type without loading
			// pixels, and the file becomes the POST body.
			if (!TextUtils.isEmpty(avatarUrl)) {
				File file = new File(avatarUrl);
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(avatarUrl, option);
				avatarEntity = new FileEntity(file, option.outMimeType);
			}
			// Without a file, a positive avatar id is sent with an empty avatar URL: for id 3 and
			// an empty URL the queries are avatar=3 and avatarUrl empty. With neither, no avatar
			// query is added.
			if (avatarEntity == null) {
				if (avatarId > 0) {
					builder.addQuery(QUERY_AVATAR, user.getAvatarId());
					builder.addQuery(QUERY_AVATAR_URL, "");
				}
			}
			// The change flag is cleared before the request is sent, so it stays cleared even when
			// the post fails.
			user.clearAvatarChanges();
		}

		builder.addQuery(QUERY_PHONE, user.getPhone());
		appendAuthToken(builder, user);
		String url = builder.build();
		HttpEntity entity;
		if (avatarEntity != null) {
			entity = postContentForEntity(url, avatarEntity);
		} else {
			entity = postContentForEntity(url);
		}

		JSONObject profileObject = decodeEntityAsJSONObject(entity);
		TaplerOwner result = parseTaplerOwner(profileObject);
		// The server's reply is merged into the caller's owner, which is returned even when
		// nothing was parsed.
		user.mergeFrom(result);
		return user;
	}

	@Override
	public TaplerOwner changePassword(TaplerOwner user, String oldPassword, String newPassword) {
		WebServiceUrlBuilder builder = newUrlBuilder(true);
		builder.appendPath("taplers");
		builder.appendPath(user.getUserId());
		builder.addQuery(QUERY_KIND, "password");
		// Both passwords go as query values on a POST.
		builder.addQuery(QUERY_OLD_PASSWORD, oldPassword);
		builder.addQuery(QUERY_NEW_PASSWORD, newPassword);
		appendAuthToken(builder, user);

		String url = builder.build();
		HttpEntity entity;
		rememberResponse(url);
		entity = postContentForEntity(url);

		JSONObject profileObject = decodeEntityAsJSONObject(entity);
		TaplerOwner result = parseTaplerOwner(profileObject);
		user.mergeFrom(result);

		// Picks up a new token from the response header after the password change; with no header
		// the old token stays.
		HttpResponse response = forgetResponse(url);
		extractAuthToken(user, response);
		return user;
	}

	@Override
	public void signOut(TaplerOwner user) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers/signout");
		builder.addQuery(QUERY_TAPLER_ID, user.getUserId());
		builder.addQuery(QUERY_GUID, user.getCredential().getDeviceId());
		appendAuthToken(builder, user);
		String url = builder.build();
		// The boolean result of postContent is discarded, so callers cannot tell whether sign-out
		// reached the server; the local user object is not cleared here.
		postContent(url);
	}

	@Override
	public List<TaplerOwner> getProfiles(String phone) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers");
		// The phone argument is sent under the guid query name.
		builder.addQuery(QUERY_GUID, phone);

		String url = builder.build();
		JSONArray array = getUrlAsJSONArray(url);
		return parseTaplerOwners(array);
	}

	@Override
	public boolean checkUserName(String username) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers/accountchecks");
		builder.addQuery(QUERY_KIND, "username");
		builder.addQuery(QUERY_USERNAME, username);
		String url = builder.build();
		// The check is a POST whose reply body is decoded as a boolean.
		HttpEntity entity = postContentForEntity(url);
		return decodeEntityAsBoolean(entity);
	}

	@Override
	public boolean checkEmail(String email) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers/accountchecks");
		builder.addQuery(QUERY_KIND, "email");
		builder.addQuery(QUERY_EMAIL, email);

		String url = builder.build();
		HttpEntity entity = postContentForEntity(url);
		return decodeEntityAsBoolean(entity);
	}

	@Override
	public boolean requestRecoveryMail(String email) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath("taplers/recovery-password");
		builder.addQuery(QUERY_EMAIL, email);

		String url = builder.build();
		// Returns postContent's boolean for the recovery request.
		return postContent(url);
	}

}
