/*
 * Wraps the full Tapler web service client in a process-wide singleton and adds a
 * cache-then-client step to most list reads. Each one builds a key with generateCacheKey, looks it
 * up with getCachedValue, and on a miss calls the client and stores any non-empty result with
 * cacheValue. All-messages lists are stored with their own duration argument, while follow lists,
 * user details, check-ins, digs and posts go straight to the client. Both signUp forms and
 * updateProfile call clearCache before the request, and init must run once before getInstance.
 */
package com.dormerex.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.model.AppSocialInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.DigInfo;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerHottest;
import com.dormerex.model.TaplerMayorship;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerMessageType;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.tapler.TaplerMiniService;
import com.dormerex.services.tapler.TaplerNotFoundException;
import com.dormerex.services.tapler.TaplerService;
import com.dormerex.services.tapler.TaplerServiceClient;

import java.util.List;

/**
 * <p>
 * The {@link TaplerService} implementation with cache supported. See it's
 * detailed usages and explanations from {@link TaplerService}.
 * </p>
 * <p>
 * See {@link BasicCacheManager} for the implementation details.
 * </p>
 * 
 */
@SdkExportModules(value = SdkModule.None)
public class TaplerServiceManager extends WebServiceManager<TaplerServiceClient>
		implements TaplerService {

	/**
	 * Passed as the extra cacheValue argument only by getAllMessages; every other cached list here
	 * is stored through the two-argument cacheValue.
	 */
	private static final int ALL_MESSAGE_CACHE_DURATION = 5000;

	/**
	 * Holds the single manager created by the first init call.
	 */
	private static TaplerServiceManager sInstance;

	/**
	 * The first call initializes the TaplerServiceClient singleton with apiKey and secret, then
	 * builds the manager around it; later calls return that manager and ignore their arguments.
	 * Synchronized so concurrent first calls cannot create two managers.
	 */
	public static final synchronized TaplerServiceManager init(Context context,
			String apiKey, String secret) {
		if (sInstance == null) {
			TaplerServiceClient.init(apiKey, secret);
			sInstance = new TaplerServiceManager(context, new BasicCacheManager<Object>(), TaplerServiceClient
					.getInstace());
		}
		return sInstance;
	}

	/**
	 * Throws IllegalStateException until init has been called.
	 */
	public static final synchronized TaplerServiceManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException(
					"TaplerServiceManager not initialized.");
		}
		return sInstance;
	}

	private TaplerServiceManager(Context base, CacheManager<Object> cacheManager,
			TaplerServiceClient client) 
	{
		super(base, cacheManager, client);
	}

	@Override
	public List<AppSuite> getBackupLists(TaplerUser owner) {
		// Keyed by the owner's user id alone, so owner must be non-null; backupAppList leaves this
		// entry in place, so a cached list stays in use after a new backup.
		final int key = generateCacheKey(owner.getUserId());
		List<AppSuite> list = (List<AppSuite>) getCachedValue(key);
		if (list == null) {
			TaplerService client = getClient();
			list = client.getBackupLists(owner);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}
	
	@Override
	public AppSuite backupAppList(TaplerUser owner, AppSuite appSuite) {
		TaplerService client = getClient();
		return client.backupAppList(owner, appSuite);
	}
	
	
	/*-----------Mayorship Mode------------*/
	@Override
	public TaplerAward checkIn(TaplerOwner owner, String pkgName,
			String applicationName) {
		// Check-ins, both dig forms, dig info and app social info all go straight to the client
		// without caching or clearing the cache.
		TaplerService client = getClient();
		return client.checkIn(owner, pkgName, applicationName);
	}
	
	/*---------Dig Mode---------*/
	@Override
	public com.dormerex.model.AppSocialInfo dig(TaplerOwner owner, String pkgName,
			int digType) {
		TaplerService client = getClient();
		return client.dig(owner, pkgName, digType);
	}
	
	@Override
	public com.dormerex.model.AppSocialInfo dig(TaplerOwner owner, int listId,
			int digType) {
		// This dig form names its target by list id instead of package name; otherwise it is the
		// same pass-through.
		TaplerService client = getClient();
		return client.dig(owner, listId, digType);
	}
	
	@Override
	public DigInfo getDigInfo(TaplerOwner owner, String pkgName){
		TaplerService client = getClient();
		return client.getDigInfo(owner, pkgName);
	}
	
    @Override
    public com.dormerex.model.AppSocialInfo getAppSocialInfo(String pkgName){
    	TaplerService client = getClient();
    	return client.getAppSocialInfo(pkgName);
    }

	/*--------Comment Mode--------*/
	@Override
	public List<TaplerMessage> getAppComments(String pkgName, long timestamp,
			int startIndex, int resultSize) {
		// The timestamp is part of the key along with package and paging values, so a call with a
		// new timestamp misses the cache while a repeat of the same four values can be answered
		// from it.
		final int key = generateCacheKey(pkgName, timestamp, startIndex,
				resultSize);
		List<TaplerMessage> list = (List<TaplerMessage>) getCachedValue(key);
		if (list == null) {
			TaplerService client = getClient();
			list = client.getAppComments(pkgName, timestamp, startIndex,
					resultSize);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}
	
	@Override
	public List<TaplerMessage> getAppMessages(String pkgName, long timestamp,
			int startIndex, int resultSize) {
		// Mirrors getAppComments but calls getAppMessages on a miss; empty pages are returned
		// without being stored.
		final int key = generateCacheKey(pkgName, timestamp, startIndex,
				resultSize);
		List<TaplerMessage> list = (List<TaplerMessage>) getCachedValue(key);
		if (list == null) {
			TaplerService client = getClient();
			list = client.getAppMessages(pkgName, timestamp, startIndex,
					resultSize);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}	
	
	
	@Override
	public TaplerAward postComment(TaplerOwner owner, String pkgName, TaplerMessage taplerMessage){
		// Posting a comment does not clear the cache, so comment pages already cached for the same
		// package, timestamp and paging values keep their contents.
		TaplerService client = getClient();
		return client.postComment(owner, pkgName, taplerMessage);
	}

	@Override
	public List<TaplerBadge> getBadges(long timelineInSecond) {
		// Caches any non-null list, including an empty one, unlike the other cached reads in this
		// class, which skip empty results.
		final int key = generateCacheKey(timelineInSecond);
		List<TaplerBadge> list = (List<TaplerBadge>) getCachedValue(key);
		if (list == null) {
			TaplerService client = getClient();
			list = client.getBadges(timelineInSecond);
			if(list != null){
				cacheValue(key, list);
			}
		}
		return list;
	}	
	/*----------Tapler----------*/
	@Override
	public List<TaplerFriend> getUserFollowings(TaplerUser user, int startIndex,
			int maxSize) {
		// Follow lists are not cached in this manager, so every call, including one right after
		// followFriend or unfollowFriend, reaches the client.
		TaplerService client = getClient();
		return client.getUserFollowings(user, startIndex, maxSize);		
	}

	@Override
	public List<TaplerFriend> getUserFollowers(TaplerUser user, int startIndex,
			int maxSize) {
		TaplerService client = getClient();
		return client.getUserFollowers(user, startIndex, maxSize);
	}

	@Override
	public TaplerUser getUserDetail(TaplerOwner owner, TaplerUser user) {
		// A null user short-circuits to null with no request.
		TaplerUser result = null;
		if (user != null) {
			TaplerService client = getClient();
			result = client.getUserDetail(owner, user);
		}
		return result;
	}

	@Override
	public TaplerUser getUserDetail(TaplerOwner owner, String screenName) throws TaplerNotFoundException {
		// A null screenName returns null; TaplerNotFoundException from the client reaches the
		// caller unchanged.
		TaplerUser result = null;
		if (screenName != null) {
			TaplerService client = getClient();
			result = client.getUserDetail(owner, screenName);
		}
		return result;
	}

	@Override
	public List<TaplerMessage> getUserMessages(TaplerOwner owner, TaplerUser user, long timelineInSecond,
			TaplerMessageType type, int startIndex, int maxSize) {
		List<TaplerMessage> result = null;
		// A null user returns null without reading the cache or calling the client. Otherwise
		// owner must be non-null, because both ids feed the key together with timeline, type and
		// paging. For example, the same owner, user and page requested with type null and with a
		// specific type are separate entries.
		if (user != null) {
			final int key = generateCacheKey(owner.getUserId(), user
					.getUserId(), timelineInSecond, type, startIndex, maxSize);
			result = (List<TaplerMessage>) getCachedValue(key);
			if (result == null) {
				TaplerService client = getClient();
				result = client.getUserMessages(owner, user, timelineInSecond,
						type, startIndex, maxSize);
				if(result != null && result.size() > 0){
					cacheValue(key, result);
				}
			}
		}
		return result;
	}
	
	/**
	 * Passes a null type, so it shares cache entries with a direct call that passes null for type.
	 */
	public List<TaplerMessage> getUserMessages(TaplerOwner owner, TaplerUser user, long timelineInSecond,
			int startIndex, int maxSize){
		return getUserMessages(owner, user, timelineInSecond, null, startIndex, maxSize);
	}
	
	@Override
	public List<TaplerMessage> getUserFollowingMessages(TaplerOwner owner,
			TaplerUser user, long timelineInSecond, TaplerMessageType type, int startIndex,
			int maxSize) {
		List<TaplerMessage> result = null;
		// Same null-user rule and key shape as getUserMessages, but a miss calls
		// getUserFollowingMessages on the client.
		if (user != null) {
			final int key = generateCacheKey(owner.getUserId(), user
					.getUserId(), timelineInSecond, type, startIndex, maxSize);
			result = (List<TaplerMessage>) getCachedValue(key);
			if (result == null) {
				TaplerService client = getClient();
				result = client.getUserFollowingMessages(owner, user, timelineInSecond,
						type, startIndex, maxSize);
				if(result != null && result.size() > 0){
					cacheValue(key, result);
				}
			}
		}
		return result;
	}
	
	public List<TaplerMessage> getUserFollowingMessages(TaplerOwner owner,
			TaplerUser user, long timelineInSecond, int startIndex,
			int maxSize){
		// Null-type form, matching the shorter getUserMessages overload.
		return getUserFollowingMessages(owner, user, timelineInSecond, null, startIndex, maxSize);
	}

	@Override
	public List<TaplerMessage> getAllMessages(TaplerOwner owner, long timelineInSecond,
			TaplerMessageType type, int startIndex, int maxSize) {
		// There is no null check on owner, since its id is read to build the key before anything
		// else runs.
		final int key = generateCacheKey(owner.getUserId(), timelineInSecond,
				type, startIndex, maxSize);
		List<TaplerMessage> list = (List<TaplerMessage>) getCachedValue(key);
		if (list == null) {
			TaplerService client = getClient();
			list = client.getAllMessages(owner, timelineInSecond, type, startIndex,
					maxSize);
			if(list != null && list.size() > 0){
				// Stored with an explicit ALL_MESSAGE_CACHE_DURATION instead of through the
				// two-argument form used by the other reads.
				cacheValue(key, list, ALL_MESSAGE_CACHE_DURATION);
			}
		}
		return list;
	}
	
	public List<TaplerMessage> getAllMessages(TaplerOwner owner, long timelineInSecond,
			int startIndex, int maxSize){
		return getAllMessages(owner, timelineInSecond, null, startIndex, maxSize);
	}

	@Override
	public TaplerAward followFriend(TaplerOwner owner, TaplerUser user) {
		// Following and unfollowing do not clear the cache, so cached getUserFollowingMessages
		// pages keep their contents.
		TaplerService client = getClient();
		return client.followFriend(owner, user);
	}
	

	@Override
	public boolean unfollowFriend(TaplerOwner owner, TaplerUser user) {
		TaplerService client = getClient();
		return client.unfollowFriend(owner, user);
	}	
	
	@Override
	public TaplerOwner signUp(TaplerOwner owner, TaplerCredential credential) {
		TaplerService client = getClient();
		// Cleared before the request, so the cache is empty even if sign-up then fails, and the
		// next getProfiles call reaches the client.
		clearCache();
		return client.signUp(owner, credential);		
	}

	@Override
	public TaplerOwner signUp(String deviceId, boolean createNew) {
		TaplerService client = getClient();
		// Same clear-then-request order as the other signUp form.
		clearCache();
		return client.signUp(deviceId, createNew);		
	}

	@Override
	public TaplerOwner signIn(String deviceId, String userId) {
		// Sign-in leaves the cache as it is; only signUp and updateProfile clear it.
		TaplerService client = getClient();
		return client.signIn(deviceId, userId);
	}

	@Override
	public TaplerOwner signIn(String deviceId, String screenName, String password) {
		TaplerService client = getClient();
		return client.signIn(deviceId, screenName, password);
	}	
	
	@Override
	public void signOut(TaplerOwner owner) {
		TaplerService client = getClient();
		client.signOut(owner);
	}

	@Override
	public List<TaplerOwner> getProfiles(String deviceId) {
		// Keyed by device id only; a device with no profiles is asked again each time because
		// empty lists are not stored.
		final int key = generateCacheKey(deviceId);
		List<TaplerOwner> list = (List<TaplerOwner>) getCachedValue(key);
		if (list == null) {
			TaplerService client = getClient();
			list = client.getProfiles(deviceId);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}	
	
	@Override
	public TaplerAward postMessage(TaplerOwner owner, TaplerMessage message) {
		// Posting does not clear cached message lists, so getUserMessages or getAllMessages can
		// return pages cached before this post.
		TaplerService client = getClient();
		return client.postMessage(owner, message);
	}

	@Override
	public TaplerOwner updateProfile(TaplerOwner owner) {
		TaplerService client = getClient();
		// Cleared before the update so later getProfiles calls read the changed profile from the
		// client.
		clearCache();
		return client.updateProfile(owner);
	}

	@Override
	public TaplerOwner changePassword(TaplerOwner owner, String oldPassword, String newPassword) {
		// A password change does not clear the cache.
		TaplerService client = getClient();
		return client.changePassword(owner, oldPassword, newPassword);
	}

	@Override
	public List<TaplerUser> searchUsers(String query, int startIndex, int maxSize) {
		// Each query and page is its own entry; empty search results are not stored and are
		// requested again next time.
		final int key = generateCacheKey(query, startIndex, maxSize);
		List<TaplerUser> list = (List<TaplerUser>) getCachedValue(key);
		if (list == null) {
			TaplerService client = getClient();
			list = client.searchUsers(query, startIndex, maxSize);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}

	@Override
	public boolean checkEmail(String email) {
		boolean isValid = false;
		TaplerService client = getClient();
		// Empty or null email yields false without a request; the client is fetched first but goes
		// unused in that case.
		if (!TextUtils.isEmpty(email)) {
			isValid = client.checkEmail(email);
		}
		return isValid;
	}
	
	@Override
	public boolean checkUserName(String screenName) {
		boolean isValid = false;
		// Empty or null names give false without calling the client.
		if (!TextUtils.isEmpty(screenName)) {
			TaplerService client = getClient();
			isValid = client.checkUserName(screenName);
		}
		return isValid;
	}

	@Override
	public boolean requestRecoveryMail(String email) {
		boolean result = false;
		// Empty or null email returns false without a request.
		if (!TextUtils.isEmpty(email)) {
			TaplerService client = getClient();
			result = client.requestRecoveryMail(email);
		}
		return result;
	}
	
	@Override
	public List<TaplerMayorship> getUserMayorships(TaplerOwner owner, TaplerUser user, int startIndex, int maxSize){
		// The key combines the owner's id, the user object and the paging values, so owner must be
		// non-null.
		final int key = generateCacheKey(owner.getUserId(), user, startIndex, maxSize);
		List<TaplerMayorship> list = (List<TaplerMayorship>) getCachedValue(key);
		if (list == null) {
			TaplerMiniService client = getClient();
			list = client.getUserMayorships(owner, user, startIndex, maxSize);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}
	
	@Override
	public List<TaplerHottest> getHottesTapler(TaplerOwner owner){
		// One cached list per owner id; empty results are not stored and are fetched again.
		final int key = generateCacheKey(owner.getUserId());
		List<TaplerHottest> list = (List<TaplerHottest>) getCachedValue(key);
		if (list == null) {
			TaplerMiniService client = getClient();
			list = client.getHottesTapler(owner);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}
}
