/*
 * Maps Tapler account and badge rows between square.db and model objects through the content
 * resolver. init must run once, its constructor registering the provider authority, before
 * getInstance returns anything. Each table has one private query helper that runs a selection,
 * turns every row into a model object and closes the cursor, one builder from model to
 * ContentValues and one mapper from row to model; the single-row lookups take the first element of
 * the helper's list. The string, flag and date helpers at the end read columns by name for both
 * mappers, so every column they name must be in the projection the query used.
 */
package com.dormerex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerBadgeType;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerType;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton over square.db (TaplerDataProvider): the signed-in Tapler accounts, keyed by user id,
 * and the badge catalogue, keyed by the server's badge id. Every method opens and closes its own
 * cursor.
 */
@SdkExportModules(SdkModule.None)
public class TaplerDataManager extends AbstractDataManager {

    private static TaplerDataManager sInstance;

    public static TaplerDataManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("You must call init() method before call getInstance()");
        }
        return sInstance;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their context.
     */
    public static TaplerDataManager init(Context context) {
        if (sInstance == null) {
            sInstance = new TaplerDataManager(context);
        }
        return sInstance;
    }

    private TaplerDataManager(Context context) {
        super(context);
        TaplerDataProvider.init(getAuthority(context, TaplerDataProvider.class));
    }

    // ======================= accounts =======================

    public TaplerOwner queryDefaultTaplerAccount() {
        // Flags are written with put(boolean) and read back as true only when equal to 1, so the
        // argument "1" selects the default account; if several rows carry the flag, the first in
        // DEFAULT_SORT_ORDER wins.
        List<TaplerOwner> owners = queryAccounts(TaplerOwner.COLUMN_IS_DEFAULT_USER + "=?", "1");
        return owners.isEmpty() ? null : owners.get(0);
    }

    public List<TaplerOwner> queryAllTaplerAccount() {
        return queryAccounts(null);
    }

    public TaplerOwner queryTaplerAccountByUserId(String userId) {
        // A null id returns null without querying, and isTaplerUserIdExist inherits this as false.
        if (userId == null) {
            return null;
        }
        List<TaplerOwner> owners = queryAccounts(TaplerOwner.COLUMN_USER_ID + "=?", userId);
        return owners.isEmpty() ? null : owners.get(0);
    }

    public boolean isTaplerUserIdExist(String userId) {
        return queryTaplerAccountByUserId(userId) != null;
    }

    /**
     * Stamps the create date when the owner has none.
     */
    public boolean insertTaplerAccount(TaplerOwner owner) {
        // A null owner is reported as false; otherwise the create date stamp below mutates the
        // caller's object.
        if (owner == null) {
            return false;
        }
        if (owner.getCreateDate() == null) {
            owner.setCreateDate(new Date());
        }
        return getContext().getContentResolver().insert(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT,
                buildAccountValues(owner)) != null;
    }

    /**
     * Rewrites the stored row of the owner's user id; false for null or when no row was changed.
     */
    public boolean updateTaplerAccount(TaplerOwner owner) {
        // The user id is the match key, so without one no row can be selected.
        if (owner == null || owner.getUserId() == null) {
            return false;
        }
        return getContext().getContentResolver().update(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT,
                buildAccountValues(owner), TaplerOwner.COLUMN_USER_ID + "=?",
                new String[] { owner.getUserId() }) > 0;
    }

    /**
     * A null cursor leaves the list empty, so callers never get null; queryAccounts(null) passes
     * an empty args array along with the null selection.
     */
    private List<TaplerOwner> queryAccounts(String selection, String... args) {
        List<TaplerOwner> owners = new ArrayList<TaplerOwner>();
        Cursor cursor = getContext().getContentResolver().query(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT,
                TaplerOwner.PROJECTION, selection, args, TaplerOwner.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                owners.add(createAccount(cursor));
            }
            cursor.close();
        }
        return owners;
    }

    private ContentValues buildAccountValues(TaplerOwner owner) {
        ContentValues values = new ContentValues();
        TaplerCredential credential = owner.getCredential();
        // A zero id leaves COLUMN_ID out of the values, so an insert does not set it and an update
        // does not change it.
        if (owner.getId() != 0) {
            values.put(TaplerOwner.COLUMN_ID, owner.getId());
        }
        values.put(TaplerOwner.COLUMN_USER_ID, owner.getUserId());
        // The owner's own email is passed first and the credential's second, so the credential's
        // email is only the fallback.
        values.put(TaplerOwner.COLUMN_EMAIL, StringUtil.firstNotEmpty(new String[] { owner.getEmail(),
                credential == null ? null : credential.getEmail() }));
        // Without a credential the device id, password and token columns are absent from the
        // values, so an update keeps their stored contents.
        if (credential != null) {
            values.put(TaplerOwner.COLUMN_DEVICE_ID, credential.getDeviceId());
            values.put(TaplerOwner.COLUMN_PASSWORD, credential.getPassword());
            values.put(TaplerOwner.COLUMN_TOKEN, credential.getAuthToken());
        }
        values.put(TaplerOwner.COLUMN_NICK_NAME, StringUtil.valueOf(owner.getNickName()));
        values.put(TaplerOwner.COLUMN_FOLLOWS, owner.getFolloweeCount());
        values.put(TaplerOwner.COLUMN_FOLLOWERS, owner.getFollowerCount());
        values.put(TaplerOwner.COLUMN_CREDIT, owner.getCredit());
        values.put(TaplerOwner.COLUMN_TAPLER_TYPE, owner.getTaplerType() == null ? null
                : owner.getTaplerType().name());
        values.put(TaplerOwner.COLUMN_IS_DEFAULT_USER, owner.isDefaultUser());
        values.put(TaplerOwner.COLUMN_SIGNIN_COUNT, owner.getSigninCount());
        values.put(TaplerOwner.COLUMN_ALWAYS_RESUQST_REGIST, owner.isAlwaysRequestRegist());
        values.put(TaplerOwner.COLUMN_TWITTER_ACCOUNT, owner.getTwitterAccount());
        values.put(TaplerOwner.COLUMN_TWITTER_PASSWORD, owner.getTwitterPassword());
        values.put(TaplerOwner.COLUMN_TWITTER_ACCESS_TOKEN, owner.getTwitterAccessToken());
        values.put(TaplerOwner.COLUMN_TWITTER_SECRET_TOKEN, owner.getTwitterSecretToken());
        values.put(TaplerOwner.COLUMN_TWITTER_ALLOW_POST, owner.isTwitterAllowPost());
        values.put(TaplerOwner.COLUMN_TWITTER_TOKEN_LAST_UPDATE, time(owner.getTwitterTokenLastUpdate()));
        values.put(TaplerOwner.COLUMN_FACEBOOK_ACCOUNT, owner.getFacebookAccount());
        values.put(TaplerOwner.COLUMN_FACEBOOK_PASSWORD, owner.getFacebookPassword());
        values.put(TaplerOwner.COLUMN_FACEBOOK_TOKEN, owner.getFacebookToken());
        values.put(TaplerOwner.COLUMN_FACEBOOK_ALLOW_POST, owner.isFacebookAllowPost());
        values.put(TaplerOwner.COLUMN_FACEBOOK_TOKEN_LAST_UPDATE, time(owner.getFacebookTokenLastUpdate()));
        values.put(TaplerOwner.COLUMN_CREATE_DATE, time(owner.getCreateDate()));
        // Stored as the text from formatAchievementIds; createAccount reads it back with
        // parseAchevementIds, so the two must agree on that format.
        values.put(TaplerOwner.COLUMN_ACHIEVEMENTS, TaplerOwner.formatAchievementIds(owner.getAchievements()));
        values.put(TaplerOwner.COLUMN_AVATAR_ID, owner.getAvatarId());
        values.put(TaplerOwner.COLUMN_AVATAR_URL, owner.getAvatarUrl());
        return values;
    }

    private TaplerOwner createAccount(Cursor cursor) {
        TaplerOwner owner = new TaplerOwner();
        TaplerCredential credential = new TaplerCredential();
        owner.setId(cursor.getInt(cursor.getColumnIndex(TaplerOwner.COLUMN_ID)));
        // User id and email go into both the owner and a fresh credential, so the credential
        // always mirrors the row read here.
        String userId = string(cursor, TaplerOwner.COLUMN_USER_ID);
        owner.setUserId(userId);
        credential.setUserId(userId);
        String email = string(cursor, TaplerOwner.COLUMN_EMAIL);
        owner.setEmail(email);
        credential.setEmail(email);
        credential.setDeviceId(string(cursor, TaplerOwner.COLUMN_DEVICE_ID));
        credential.setPassword(string(cursor, TaplerOwner.COLUMN_PASSWORD));
        credential.setAuthToken(string(cursor, TaplerOwner.COLUMN_TOKEN));
        owner.setCredential(credential);
        owner.setNickName(string(cursor, TaplerOwner.COLUMN_NICK_NAME));
        owner.setFolloweeCount(cursor.getInt(cursor.getColumnIndex(TaplerOwner.COLUMN_FOLLOWS)));
        owner.setFollowerCount(cursor.getInt(cursor.getColumnIndex(TaplerOwner.COLUMN_FOLLOWERS)));
        owner.setCredit(cursor.getInt(cursor.getColumnIndex(TaplerOwner.COLUMN_CREDIT)));
        String type = string(cursor, TaplerOwner.COLUMN_TAPLER_TYPE);
        // A NULL type column stays null rather than being parsed.
        owner.setTaplerType(type == null ? null : TaplerType.parse(type));
        owner.setIsDefaultUser(flag(cursor, TaplerOwner.COLUMN_IS_DEFAULT_USER));
        owner.setSigninCount(cursor.getInt(cursor.getColumnIndex(TaplerOwner.COLUMN_SIGNIN_COUNT)));
        owner.setAlwaysRequestRegist(flag(cursor, TaplerOwner.COLUMN_ALWAYS_RESUQST_REGIST));
        owner.setTwitterAccount(string(cursor, TaplerOwner.COLUMN_TWITTER_ACCOUNT));
        owner.setTwitterPassword(string(cursor, TaplerOwner.COLUMN_TWITTER_PASSWORD));
        owner.setTwitterAccessToken(string(cursor, TaplerOwner.COLUMN_TWITTER_ACCESS_TOKEN));
        owner.setTwitterSecretToken(string(cursor, TaplerOwner.COLUMN_TWITTER_SECRET_TOKEN));
        owner.setTwitterAllowPost(flag(cursor, TaplerOwner.COLUMN_TWITTER_ALLOW_POST));
        owner.setTwitterTokenLastUpdate(date(cursor, TaplerOwner.COLUMN_TWITTER_TOKEN_LAST_UPDATE));
        owner.setFacebookAccount(string(cursor, TaplerOwner.COLUMN_FACEBOOK_ACCOUNT));
        owner.setFacebookPassword(string(cursor, TaplerOwner.COLUMN_FACEBOOK_PASSWORD));
        owner.setFacebookToken(string(cursor, TaplerOwner.COLUMN_FACEBOOK_TOKEN));
        owner.setFacebookAllowPost(flag(cursor, TaplerOwner.COLUMN_FACEBOOK_ALLOW_POST));
        owner.setFacebookTokenLastUpdate(date(cursor, TaplerOwner.COLUMN_FACEBOOK_TOKEN_LAST_UPDATE));
        owner.setCreateDate(date(cursor, TaplerOwner.COLUMN_CREATE_DATE));
        owner.setAchievementIds(TaplerOwner.parseAchevementIds(string(cursor, TaplerOwner.COLUMN_ACHIEVEMENTS)));
        owner.setAvatarId(cursor.getInt(cursor.getColumnIndex(TaplerOwner.COLUMN_AVATAR_ID)));
        owner.setAvatarUrl(string(cursor, TaplerOwner.COLUMN_AVATAR_URL));
        return owner;
    }

    // ======================= badges =======================

    public TaplerBadge queryBadgeById(long id) {
        // The long id is bound as its decimal text, e.g. 42 becomes "42".
        List<TaplerBadge> badges = queryBadges(TaplerBadge.COLUMN_ID + "=?", String.valueOf(id));
        return badges.isEmpty() ? null : badges.get(0);
    }

    public TaplerBadge queryBadgeByName(String name) {
        // A null name returns null without querying.
        if (name == null) {
            return null;
        }
        List<TaplerBadge> badges = queryBadges(TaplerBadge.COLUMN_TITLE + "=?", name);
        return badges.isEmpty() ? null : badges.get(0);
    }

    /**
     * Every stored badge, newest first; never null.
     */
    public List<TaplerBadge> queryAllBadge() {
        return queryBadges(null);
    }

    /**
     * The badges stored now: the whole catalogue on this device.
     */
    public List<TaplerBadge> queryCurrentBadge() {
        return queryAllBadge();
    }

    /**
     * The badge stored last, whose create date says up to when the catalogue is current; null when
     * none is stored.
     */
    public TaplerBadge queryLatestBadge() {
        // The first element is taken as the latest, so this depends on DEFAULT_SORT_ORDER;
        // changing that order changes which badge is returned.
        List<TaplerBadge> badges = queryAllBadge();
        return badges.isEmpty() ? null : badges.get(0);
    }

    public boolean isBadgeExist(TaplerBadge badge) {
        // Existence is judged by server id only, and a null badge counts as absent.
        return badge != null && queryBadgeById(badge.getId()) != null;
    }

    /**
     * Stamps the badge's create date with now, the time the catalogue was fetched up to.
     */
    public boolean insertBadge(TaplerBadge badge) {
        if (badge == null) {
            return false;
        }
        // The stamp overwrites any create date the badge carried, so buildBadgeValues always sees
        // a positive value and writes it.
        badge.setCreateDate(System.currentTimeMillis());
        return getContext().getContentResolver().insert(TaplerBadge.CONTENT_URI_BADGE,
                buildBadgeValues(badge)) != null;
    }

    /**
     * Rewrites the row of the badge's id; a badge without a create date keeps the stored one.
     */
    public boolean updateBadge(TaplerBadge badge) {
        if (badge == null) {
            return false;
        }
        // The id is both the match key and a written value, so it is rewritten to itself; true
        // when at least one row changed.
        return getContext().getContentResolver().update(TaplerBadge.CONTENT_URI_BADGE,
                buildBadgeValues(badge), TaplerBadge.COLUMN_ID + "=?",
                new String[] { String.valueOf(badge.getId()) }) > 0;
    }

    /**
     * Same shape as queryAccounts: an empty list on a null cursor, every row mapped in sort order,
     * then the cursor closed.
     */
    private List<TaplerBadge> queryBadges(String selection, String... args) {
        List<TaplerBadge> badges = new ArrayList<TaplerBadge>();
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(TaplerBadge.CONTENT_URI_BADGE, TaplerBadge.PROJECTION, selection, args,
                TaplerBadge.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                badges.add(createBadge(cursor));
            }
            cursor.close();
        }
        return badges;
    }

    private ContentValues buildBadgeValues(TaplerBadge badge) {
        ContentValues values = new ContentValues();
        values.put(TaplerBadge.COLUMN_ID, badge.getId());
        values.put(TaplerBadge.COLUMN_ICON_URL, badge.getIconUrl());
        values.put(TaplerBadge.COLUMN_TITLE, badge.getTitle());
        values.put(TaplerBadge.COLUMN_DESCRIOTION, badge.getDescription());
        values.put(TaplerBadge.COLUMN_PUBLISH_DATE, badge.getPublishDate());
        values.put(TaplerBadge.COLUMN_LAST_MODIFY, badge.getLastModified());
        values.put(TaplerBadge.COLUMN_PACKAGE_NAME, badge.getRelateApplicationPackageName());
        values.put(TaplerBadge.COLUMN_RARE, badge.isRare());
        values.put(TaplerBadge.COLUMN_SECRET, badge.isSecret());
        values.put(TaplerBadge.COLUMN_LOCK, badge.isLock());
        values.put(TaplerBadge.COLUMN_BADGE_TYPE, badge.getType() == null ? null : badge.getType().name());
        // A create date of 0 or less is left out of the values, which is how an update keeps the
        // stored date; e.g. a badge with createDate 0 updates every other column but not this one.
        if (badge.getCreateDate() > 0) {
            values.put(TaplerBadge.COLUMN_CREATE_DATE, badge.getCreateDate());
        }
        return values;
    }

    private TaplerBadge createBadge(Cursor cursor) {
        TaplerBadge badge = new TaplerBadge();
        badge.setId(cursor.getLong(cursor.getColumnIndex(TaplerBadge.COLUMN_ID)));
        badge.setIconUrl(string(cursor, TaplerBadge.COLUMN_ICON_URL));
        badge.setTitle(string(cursor, TaplerBadge.COLUMN_TITLE));
        badge.setDescription(string(cursor, TaplerBadge.COLUMN_DESCRIOTION));
        badge.setPublishDate(cursor.getLong(cursor.getColumnIndex(TaplerBadge.COLUMN_PUBLISH_DATE)));
        badge.setLastModified(cursor.getLong(cursor.getColumnIndex(TaplerBadge.COLUMN_LAST_MODIFY)));
        badge.setRelateApplicationPackageName(string(cursor, TaplerBadge.COLUMN_PACKAGE_NAME));
        badge.setRare(flag(cursor, TaplerBadge.COLUMN_RARE));
        badge.setSecret(flag(cursor, TaplerBadge.COLUMN_SECRET));
        badge.setLock(flag(cursor, TaplerBadge.COLUMN_LOCK));
        String type = string(cursor, TaplerBadge.COLUMN_BADGE_TYPE);
        badge.setType(type == null ? null : TaplerBadgeType.parse(type));
        badge.setCreateDate(cursor.getLong(cursor.getColumnIndex(TaplerBadge.COLUMN_CREATE_DATE)));
        return badge;
    }

    // ======================= columns =======================

    private static String string(Cursor cursor, String column) {
        // getColumnIndex returns -1 for a column the cursor lacks, so the column must be in the
        // query's projection.
        return cursor.getString(cursor.getColumnIndex(column));
    }

    private static boolean flag(Cursor cursor, String column) {
        // Only a stored 1 is true; 0 and any other number give false.
        return cursor.getInt(cursor.getColumnIndex(column)) == 1;
    }

    private static Date date(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // The isNull check keeps a missing date null; getLong alone would turn NULL into 0, the
        // epoch.
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }
}
