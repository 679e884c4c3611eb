/*
 * Extends TaplerUser with account fields kept in the local tapler_account SQLite table, and
 * defines that table. Static members give the column names, the query projection, the content URI,
 * table creation and version upgrades. Two merge paths combine copies of the same account, matched
 * by user id ignoring case: mergeFrom takes online data and the credential, while mergeLocalData
 * takes the fields held in the table. An avatar change raises a flag that stays set until cleared,
 * and achievements convert between a list and a comma-separated string.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.database.TaplerDataProvider;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SdkExportModules(SdkModule.None)
public class TaplerOwner extends TaplerUser {

    private static String TAG = TaplerOwner.class.getSimpleName();

    public static final String TABLE_TAPLER_ACCOUNT = "tapler_account";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_USER_ID = "user_id";

    public static final String COLUMN_DEVICE_ID = "device_id";

    public static final String COLUMN_EMAIL = "email";

    public static final String COLUMN_PASSWORD = "password";

    public static final String COLUMN_TOKEN = "token";

    public static final String COLUMN_NICK_NAME = "nick_name";

    public static final String COLUMN_FOLLOWS = "follows";

    public static final String COLUMN_FOLLOWERS = "followers";

    public static final String COLUMN_CREDIT = "credit";

    public static final String COLUMN_TAPLER_TYPE = "tapler_type";

    public static final String COLUMN_IS_DEFAULT_USER = "is_default_user";

    public static final String COLUMN_SIGNIN_COUNT = "signin_count";

    public static final String COLUMN_ALWAYS_RESUQST_REGIST = "always_request_regist";

    /**
     * Deprecated columns still appear in the schema and projection, and their values still pass
     * through mergeLocalData.
     */
    @Deprecated
    public static final String COLUMN_TWITTER_ACCOUNT = "twitter_account";

    @Deprecated
    public static final String COLUMN_TWITTER_PASSWORD = "twitter_password";

    @Deprecated
    public static final String COLUMN_TWITTER_ACCESS_TOKEN = "twitter_access_token";

    @Deprecated
    public static final String COLUMN_FACEBOOK_ACCOUNT = "facebook_account";

    @Deprecated
    public static final String COLUMN_FACEBOOK_PASSWORD = "facebook_password";

    @Deprecated
    public static final String COLUMN_FACEBOOK_TOKEN = "facebook_token";

    public static final String COLUMN_CREATE_DATE = "create_date";

    @Deprecated
    public static final String COLUMN_FACEBOOK_ALLOW_POST = "facebook_allow_post";

    @Deprecated
    public static final String COLUMN_FACEBOOK_TOKEN_LAST_UPDATE = "facebook_token_last_update";

    @Deprecated
    public static final String COLUMN_TWITTER_ALLOW_POST = "twitter_allow_post";

    @Deprecated
    public static final String COLUMN_TWITTER_TOKEN_LAST_UPDATE = "twitter_token_last_update";

    @Deprecated
    public static final String COLUMN_TWITTER_SECRET_TOKEN = "twitter_secret_token";

    public static final String COLUMN_ACHIEVEMENTS = "achievements";

    public static final String COLUMN_AVATAR_ID = "avatarId";

    public static final String COLUMN_AVATAR_URL = "avatarUrl";

    /**
     * Stays null until initContentUri runs, so any code that reads it before then sees null.
     */
    public static Uri CONTENT_URI_TAPLER_ACCOUNT = null;

    /**
     * Lists all 29 column constants; a cursor queried with it returns columns in this order, which
     * differs from CREATE_STATEMENT, so index-based reads must follow this array.
     */
    public static final String[] PROJECTION = new String[] { COLUMN_ID,
            COLUMN_USER_ID, COLUMN_DEVICE_ID, COLUMN_EMAIL, COLUMN_PASSWORD,
            COLUMN_TOKEN, COLUMN_NICK_NAME, COLUMN_FOLLOWS, COLUMN_FOLLOWERS,
            COLUMN_CREDIT, COLUMN_IS_DEFAULT_USER, COLUMN_TAPLER_TYPE,
            COLUMN_SIGNIN_COUNT, COLUMN_ALWAYS_RESUQST_REGIST,
            COLUMN_TWITTER_ACCOUNT, COLUMN_TWITTER_PASSWORD,
            COLUMN_TWITTER_ACCESS_TOKEN, COLUMN_FACEBOOK_ACCOUNT,
            COLUMN_FACEBOOK_PASSWORD, COLUMN_FACEBOOK_TOKEN,
            COLUMN_CREATE_DATE, COLUMN_FACEBOOK_ALLOW_POST,
            COLUMN_FACEBOOK_TOKEN_LAST_UPDATE, COLUMN_TWITTER_ALLOW_POST,
            COLUMN_TWITTER_TOKEN_LAST_UPDATE, COLUMN_TWITTER_SECRET_TOKEN,
            COLUMN_ACHIEVEMENTS, COLUMN_AVATAR_ID, COLUMN_AVATAR_URL };

    /**
     * Newest accounts first, by create_date.
     */
    public static final String DEFAULT_SORT_ORDER = COLUMN_CREATE_DATE
            + " DESC";

    public static final void initContentUri() {
        // Appends the table name as a last path segment to the provider's base URI.
        TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT = Uri.withAppendedPath(
                TaplerDataProvider.getBaseUri(), TABLE_TAPLER_ACCOUNT);
    }

    private static final long serialVersionUID = -1484071584375860466L;

    /**
     * Full current schema, including the five columns the upgrade steps add, so a fresh table
     * needs no upgrade. "integer PRIMARY KEY" makes id an alias of the rowid, so SQLite assigns it
     * when a row is inserted without one; under SQLite's affinity rules "long" and "boolean" get
     * numeric affinity and "CHAR" gets text affinity.
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE "
            + TABLE_TAPLER_ACCOUNT + " (" + COLUMN_ID + " integer PRIMARY KEY, "
            + COLUMN_USER_ID + " text, " + COLUMN_DEVICE_ID + " text, "
            + COLUMN_EMAIL + " text, " + COLUMN_PASSWORD + " text, "
            + COLUMN_TOKEN + " text, " + COLUMN_NICK_NAME + " text, "
            + COLUMN_IS_DEFAULT_USER + " boolean," + COLUMN_ALWAYS_RESUQST_REGIST + " boolean, "
            + COLUMN_TAPLER_TYPE + " text, " + COLUMN_FOLLOWS + " long, "
            + COLUMN_FOLLOWERS + " long, " + COLUMN_CREDIT + " long,"
            + COLUMN_TWITTER_ACCOUNT + " text, " + COLUMN_TWITTER_PASSWORD
            + " text," + COLUMN_SIGNIN_COUNT + " integer, "
            + COLUMN_TWITTER_ACCESS_TOKEN + " text, " + COLUMN_FACEBOOK_ACCOUNT
            + " text, " + COLUMN_FACEBOOK_PASSWORD + " text, "
            + COLUMN_FACEBOOK_TOKEN + " text, " + COLUMN_CREATE_DATE
            + " long, " + COLUMN_FACEBOOK_ALLOW_POST + " boolean, "
            + COLUMN_FACEBOOK_TOKEN_LAST_UPDATE + " long, "
            + COLUMN_TWITTER_ALLOW_POST + " boolean, "
            + COLUMN_TWITTER_TOKEN_LAST_UPDATE + " long, "
            + COLUMN_TWITTER_SECRET_TOKEN + " CHAR,"
            + COLUMN_ACHIEVEMENTS + " text,"
            + COLUMN_AVATAR_ID + " integer,"
            + COLUMN_AVATAR_URL + " text);";

    private int mId;

    private boolean mIsDefaultUser;

    @Deprecated
    private String mTwitterAccount;

    @Deprecated
    private String mTwitterPassword;

    @Deprecated
    private String mTwitterAccessToken;

    @Deprecated
    private String mTwitterSecretToken;

    @Deprecated
    private String mFacebookAccount;

    @Deprecated
    private String mFacebookPassword;

    @Deprecated
    private String mFacebookToken;

    private int mSigninCount;

    /**
     * True on a new object; mergeLocalData overwrites it with the source's value.
     */
    private boolean mAlwaysRequestRegist = true;

    private Date mCreateDate;

    @Deprecated
    private boolean mIsFacebookAllowPost;

    @Deprecated
    private Date mFacebookTokenLastUpdate;

    @Deprecated
    private boolean mIsTwitterAllowPost;

    @Deprecated
    private Date mTwitterTokenLastUpdate;

    /**
     * Once set, this object is kept and later credentials are merged into it by setCredential.
     */
    private TaplerCredential mCredential;

    private List<TaplerShareConfig> mTaplerShareConfigs;

    /**
     * Starts as an empty list, so getAchievements returns non-null unless setAchievementIds stores
     * null.
     */
    private List<TaplerAchievement> mAchievements = new ArrayList<TaplerAchievement>();

    /**
     * @return the credential
     */
    public final TaplerCredential getCredential() {
        return mCredential;
    }

    /**
     * @param credential the credential to set
     */
    public final void setCredential(TaplerCredential credential) {
        // Once a credential is held, a new one is passed to the held object's mergeFrom instead of
        // replacing it; only when none is held is the given reference stored.
        if (this.mCredential != null) {
            this.mCredential.mergeFrom(credential);
        } else {
            this.mCredential = credential;
        }
    }

    /**
     * @return the taplerShareConfigs
     */
    public final List<TaplerShareConfig> getTaplerShareConfigs() {
        return mTaplerShareConfigs;
    }

    /**
     * @param taplerShareConfigs the taplerShareConfigs to set
     */
    public final void setTaplerShareConfigs(
            List<TaplerShareConfig> taplerShareConfigs) {
        this.mTaplerShareConfigs = taplerShareConfigs;
    }

    public List<TaplerAchievement> getAchievements() {
        return mAchievements;
    }

    /**
     * Stores the given list reference itself; null is accepted and later returned by
     * getAchievements.
     */
    public void setAchievementIds(List<TaplerAchievement> achievements) {
        this.mAchievements = achievements;
    }

    /**
     * Acts only when the other copy's user id matches ignoring case, e.g. "Ab12" and "aB12". The
     * parent's mergeOnlineData takes the shared fields, and the credential is merged only if the
     * other copy has one; id, dates and the social-network fields here stay as they are.
     */
    public final void mergeFrom(TaplerOwner owner) {
        if (owner != null && this.getUserId().equalsIgnoreCase(owner.getUserId())) {
            super.mergeOnlineData(owner);

            if (owner.getCredential() != null) {
                this.setCredential(owner.getCredential());
            }
        }
    }

    /**
     * Takes the table-held fields from another copy with the same user id ignoring case. Id,
     * credential and achievements are skipped when absent, but every other field is copied even
     * when null or false, so a source lacking them clears them here.
     */
    public void mergeLocalData(TaplerOwner owner) {
        if (owner != null && this.getUserId().equalsIgnoreCase(owner.getUserId())) {
            // A source id of 0 is not copied, so an id already set here is kept.
            if (owner.getId() != 0) {
                this.setId(owner.getId());
            }

            this.setCreateDate(owner.getCreateDate());
            this.setFacebookAccount(owner.getFacebookAccount());
            this.setFacebookPassword(owner.getFacebookPassword());
            this.setFacebookToken(owner.getFacebookToken());
            this.setTwitterAccount(owner.getTwitterAccount());
            this.setTwitterPassword(owner.getTwitterPassword());
            this.setTwitterAccessToken(owner.getTwitterAccessToken());
            this.setTwitterSecretToken(owner.getTwitterSecretToken());
            this.setIsDefaultUser(owner.isDefaultUser());
            this.setSigninCount(owner.getSigninCount());
            this.setAlwaysRequestRegist(owner.isAlwaysRequestRegist());
            this.setFacebookAllowPost(owner.isFacebookAllowPost());
            this.setFacebookTokenLastUpdate(owner.getFacebookTokenLastUpdate());
            this.setTwitterAllowPost(owner.isTwitterAllowPost());
            this.setTwitterTokenLastUpdate(owner.getTwitterTokenLastUpdate());

            if (owner.getCredential() != null) {
                this.setCredential(owner.getCredential());
            }
            
            // The source's list is shared, not copied.
            if(owner.getAchievements() != null ){
            	this.setAchievementIds(owner.getAchievements());
            }
        }
    }

    /**
     * @return the id
     */
    public int getId() {
        return mId;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.mId = id;
    }

    /**
     * @return the isDefaultUser
     */
    public boolean isDefaultUser() {
        return mIsDefaultUser;
    }

    /**
     * @param isDefaultUser the isDefaultUser to set
     */
    public void setIsDefaultUser(boolean isDefaultUser) {
        this.mIsDefaultUser = isDefaultUser;
    }

    /**
     * @return the twitterAccount
     */
    @Deprecated
    public String getTwitterAccount() {
        return mTwitterAccount;
    }

    /**
     * @param twitterAccount the twitterAccount to set
     */
    @Deprecated
    public void setTwitterAccount(String twitterAccount) {
        this.mTwitterAccount = twitterAccount;
    }

    /**
     * @return the twitterPassword
     */
    @Deprecated
    public String getTwitterPassword() {
        return mTwitterPassword;
    }

    /**
     * @param twitterPassword the twitterPassword to set
     */
    @Deprecated
    public void setTwitterPassword(String twitterPassword) {
        this.mTwitterPassword = twitterPassword;
    }

    /**
     * @return the facebookAccount
     */
    @Deprecated
    public String getFacebookAccount() {
        return mFacebookAccount;
    }

    /**
     * @param facebookAccount the facebookAccount to set
     */
    @Deprecated
    public void setFacebookAccount(String facebookAccount) {
        this.mFacebookAccount = facebookAccount;
    }

    /**
     * @return the facebookPassword
     */
    @Deprecated
    public String getFacebookPassword() {
        return mFacebookPassword;
    }

    /**
     * @param facebookPassword the facebookPassword to set
     */
    @Deprecated
    public void setFacebookPassword(String facebookPassword) {
        this.mFacebookPassword = facebookPassword;
    }

    /**
     * @return the twitterAccessToken
     */
    @Deprecated
    public String getTwitterAccessToken() {
        return mTwitterAccessToken;
    }

    /**
     * @param twitterAccessToken the twitterAccessToken to set
     */
    @Deprecated
    public void setTwitterAccessToken(String twitterAccessToken) {
        this.mTwitterAccessToken = twitterAccessToken;
    }

    /**
     * @param twitterSecretToken the twitterSecretToken to set
     */
    @Deprecated
    public void setTwitterSecretToken(String twitterSecretToken) {
        this.mTwitterSecretToken = twitterSecretToken;
    }

    /**
     * @return the twitterSecretToken
     */
    @Deprecated
    public String getTwitterSecretToken() {
        return mTwitterSecretToken;
    }

    /**
     * @return the facebookToken
     */
    @Deprecated
    public String getFacebookToken() {
        return mFacebookToken;
    }

    /**
     * @param facebookToken the facebookToken to set
     */
    @Deprecated
    public void setFacebookToken(String facebookToken) {
        this.mFacebookToken = facebookToken;
    }

    /**
     * @return the createDate
     */
    public Date getCreateDate() {
        return mCreateDate;
    }

    /**
     * @param createDate the createDate to set
     */
    public void setCreateDate(Date createDate) {
        this.mCreateDate = createDate;
    }

    /**
     * @return the isFacebookAllowPost
     */
    @Deprecated
    public boolean isFacebookAllowPost() {
        return mIsFacebookAllowPost;
    }

    /**
     * @param isFacebookAllowPost the isFacebookAllowPost to set
     */
    @Deprecated
    public void setFacebookAllowPost(boolean isFacebookAllowPost) {
        this.mIsFacebookAllowPost = isFacebookAllowPost;
    }

    /**
     * @return the facebookTokenLastUpdate
     */
    @Deprecated
    public Date getFacebookTokenLastUpdate() {
        return mFacebookTokenLastUpdate;
    }

    /**
     * @param facebookTokenLastUpdate the facebookTokenLastUpdate to set
     */
    @Deprecated
    public void setFacebookTokenLastUpdate(Date facebookTokenLastUpdate) {
        this.mFacebookTokenLastUpdate = facebookTokenLastUpdate;
    }

    /**
     * @return the isTwitterAllowPost
     */
    @Deprecated
    public boolean isTwitterAllowPost() {
        return mIsTwitterAllowPost;
    }

    /**
     * @param isTwitterAllowPost the isTwitterAllowPost to set
     */
    @Deprecated
    public void setTwitterAllowPost(boolean isTwitterAllowPost) {
        this.mIsTwitterAllowPost = isTwitterAllowPost;
    }

    /**
     * @return the twitterTokenLastUpdate
     */
    @Deprecated
    public Date getTwitterTokenLastUpdate() {
        return mTwitterTokenLastUpdate;
    }

    /**
     * @param twitterTokenLastUpdate the twitterTokenLastUpdate to set
     */
    @Deprecated
    public void setTwitterTokenLastUpdate(Date twitterTokenLastUpdate) {
        this.mTwitterTokenLastUpdate = twitterTokenLastUpdate;
    }

    /**
     * The statement has no IF NOT EXISTS, so this must run only while the table is absent; execSQL
     * throws otherwise.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db must not be null");
        }

        db.execSQL(CREATE_STATEMENT);
    }

    /**
     * @return the signinCount
     */
    public int getSigninCount() {
        return mSigninCount;
    }

    /**
     * @param signinCount the signinCount to set
     */
    public void setSigninCount(int signinCount) {
        this.mSigninCount = signinCount;
    }

    /**
     * @return the alwaysRequestRegist
     */
    public boolean isAlwaysRequestRegist() {
        return mAlwaysRequestRegist;
    }

    /**
     * @param alwaysRequestRegist the alwaysRequestRegist to set
     */
    public void setAlwaysRequestRegist(boolean alwaysRequestRegist) {
        this.mAlwaysRequestRegist = alwaysRequestRegist;
    }

    /**
     * Private to this class, so only the changeAvatar overloads raise it and only
     * clearAvatarChanges lowers it; it has no column in the table.
     */
    private boolean mAvatarChanged;

    /**
     * Ids of 0 or below change nothing, flag included; a positive id replaces the avatar and
     * blanks the URL, so the id and the URL are not both set.
     */
    public final void changeAvatar(int avatarId) {
        if (avatarId > 0) {
            super.setAvatarId(avatarId);
            super.setAvatarUrl("");
            mAvatarChanged = true;
        }
    }

    /**
     * Only an existing file is accepted; the avatar id becomes 0 and the URL the file's path as
     * File.toString gives it, e.g. new File("a/b.png") gives "a/b.png".
     */
    public final void changeAvatar(File avatarFile) {
        if (avatarFile != null && avatarFile.exists()) {
            super.setAvatarId(0);
            super.setAvatarUrl(avatarFile.toString());
            mAvatarChanged = true;
        }
    }

    /**
     * Splits on commas into achievements with only their id set, without trimming: "3,7" gives ids
     * "3" and "7", and "3, 7" gives "3" and " 7". String.split drops trailing empty pieces, so
     * "3,7," also gives two, but "3,,7" gives an empty id in the middle. Null or empty input
     * returns a new empty list, never null.
     */
    public static List<TaplerAchievement> parseAchevementIds(String achievementString) {
        List<TaplerAchievement> achievementIds = new ArrayList<TaplerAchievement>();
        if (!TextUtils.isEmpty(achievementString)) {

            String[] ids = achievementString.split(",");
            for (int i = 0; i < ids.length; i++) {
            	TaplerAchievement achievement = new TaplerAchievement();
            	achievement.setAchievementId(ids[i]);
                achievementIds.add(achievement);
            }
            return achievementIds;
        }
        return achievementIds;
    }

    /**
     * Appends each id followed by a comma, then removes the final comma: ids "3" and "7" build
     * "3,7," and return "3,7". A null or empty list gives an empty string; an id containing a
     * comma would come back as two ids from parseAchevementIds.
     */
    public static String formatAchievementIds(List<TaplerAchievement> achievements) {
        StringBuilder strAchievementIds = new StringBuilder();
        if (achievements != null) {
            for (int i = 0; i < achievements.size(); i++) {
                strAchievementIds.append(achievements.get(i).getAchievementId());
                strAchievementIds.append(",");
            }
            if(strAchievementIds.length() > 0){
            	strAchievementIds.deleteCharAt(strAchievementIds.length() - 1);
            }
        }
        return strAchievementIds.toString();
    }
    
    /**
     * Same joining as formatAchievementIds, applied to plain id strings.
     */
    public static String formatAchievementIdsFromStringList(List<String> achievementIds) {
        StringBuilder strAchievementIds = new StringBuilder();
        if (achievementIds != null) {
            for (int i = 0; i < achievementIds.size(); i++) {
                strAchievementIds.append(achievementIds.get(i));
                strAchievementIds.append(",");
            }
            if(strAchievementIds.length() > 0){
            	strAchievementIds.deleteCharAt(strAchievementIds.length() - 1);
            }
        }
        
        return strAchievementIds.toString();
    }

    public final boolean isAvatarChanged() {
        return mAvatarChanged;
    }

    public final void clearAvatarChanges() {
        mAvatarChanged = false;
    }

    /**
     * Handles only the upgrades 1 to 2, 2 to 3 and 1 to 3, and leaves the table unchanged for any
     * other pair; 1 to 3 runs both steps in order, version 2 columns first.
     */
    public static void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            throw new IllegalArgumentException("db must not be null");
        }
        if (newVersion == 2 && oldVersion == 1) {
        	updateToNewVersion2(db);
           
        } else if (newVersion == 3 && oldVersion == 2) {
        	updateToNewsVersion3(db);
        } else if (newVersion == 3 && oldVersion == 1) {
        	updateToNewVersion2(db);
        	updateToNewsVersion3(db);
        }
    }
    
    private static void updateToNewVersion2(SQLiteDatabase db){
    	Log.d(TAG, "updateToNewVersion2");
    	 // ADD appends the column at the end with NULL in existing rows; running a step twice
    	 // fails because the column already exists.
    	 db.execSQL("ALTER TABLE " + TABLE_TAPLER_ACCOUNT + " ADD " + COLUMN_SIGNIN_COUNT
                + " integer;");
        db.execSQL("ALTER TABLE " + TABLE_TAPLER_ACCOUNT + " ADD " + COLUMN_ALWAYS_RESUQST_REGIST
                + " boolean;");
    }
    
    private static void updateToNewsVersion3(SQLiteDatabase db){
    	Log.d(TAG, "updateToNewsVersion3");
    	 db.execSQL("ALTER TABLE " + TABLE_TAPLER_ACCOUNT + " ADD " + COLUMN_ACHIEVEMENTS
                 + " text;");
    	 
    	 db.execSQL("ALTER TABLE " + TABLE_TAPLER_ACCOUNT + " ADD " + COLUMN_AVATAR_ID
                 + " integer;");
    	 
     	 db.execSQL("ALTER TABLE " + TABLE_TAPLER_ACCOUNT + " ADD " + COLUMN_AVATAR_URL
                 + " text;");
    }
}
