/*
 * Wraps the mini Tapler web service client in a process-wide singleton that answers most list
 * queries from a cache before calling the client. Each cached read builds a key with
 * generateCacheKey from its arguments and looks it up with getCachedValue. Only on a miss does it
 * call the client and store the result with cacheValue. Single-object reads, sign-in, sign-out and
 * password changes go straight to the client. Both signUp forms and updateProfile call clearCache
 * first, and initMini must run once before getInstance.
 */
package com.dormerex.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerHottest;
import com.dormerex.model.TaplerMayorship;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.services.tapler.TaplerMiniService;
import com.dormerex.services.tapler.TaplerMiniServiceClient;
import com.dormerex.services.tapler.TaplerNotFoundException;

import java.util.List;

/**
 * <p>
 * The {@link TaplerMiniService} implementation with cache supported. See it's
 * detailed usages and explanations from {@link TaplerMiniService}.
 * </p>
 * <p>
 * See {@link BasicCacheManager} for the implementation details.
 * </p>
 * 
 */
@SdkExportModules(value = SdkModule.None)
public class TaplerMiniServiceManager extends WebServiceManager<TaplerMiniServiceClient> 
								implements TaplerMiniService
{	
	/**
	 * Set by the first initMini call; every later initMini or getInstance call returns this same
	 * object.
	 */
	private static TaplerMiniServiceManager sInstance;

	/**
	 * The apiKey and secret only take effect on the first call, which initializes the mini client
	 * singleton before fetching it; later calls ignore their arguments and return the existing
	 * manager. Synchronized so two threads cannot both see null and build two managers.
	 */
	public static final synchronized TaplerMiniServiceManager initMini(Context context, String apiKey, String secret) {
		if (sInstance == null) {
			TaplerMiniServiceClient.initMini(apiKey, secret);
			sInstance = new TaplerMiniServiceManager(context, new BasicCacheManager<Object>(), TaplerMiniServiceClient
					.getMiniInstace());
		}
		return sInstance;
	}

	/**
	 * Throws IllegalStateException until initMini has run, so callers must initialize with a
	 * Context and credentials first.
	 */
	public static final synchronized TaplerMiniServiceManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException(
					"TaplerMiniServiceManager not initialized.");
		}
		return sInstance;
	}

	/**
	 * Private so instances come only from initMini; the cache and client are handed to the
	 * WebServiceManager constructor.
	 */
	private TaplerMiniServiceManager(Context base, CacheManager<Object> cacheManager,
			TaplerMiniServiceClient client) 
	{
		super(base, cacheManager, client);
	}
	
	/**
	 * Unlike the other cached lists here, any non-null result is stored, including an empty one,
	 * so an empty badge list for a timeline is kept for later calls.
	 */
	@Override
	public List<TaplerBadge> getBadges(long timelineInSecond) {
		final int key = generateCacheKey(timelineInSecond);
		List<TaplerBadge> list = (List<TaplerBadge>) getCachedValue(key);
		if (list == null) {
			TaplerMiniService client = getClient();
			list = client.getBadges(timelineInSecond);
			if(list != null){
				cacheValue(key, list);
			}
		}
		return list;
	}	
	/**
	 * Each page gets its own key from the user id, startIndex and maxSize, so calls with (0, 20)
	 * and (20, 20) for one user use different entries. Null or empty results are returned but not
	 * stored, so the next call asks the client again. user must be non-null because its id is read
	 * first.
	 */
	@Override
	public List<TaplerFriend> getUserFollowings(TaplerUser user, int startIndex,
			int maxSize) {
		final int key = generateCacheKey(user.getUserId(), startIndex, maxSize);
		List<TaplerFriend> list = (List<TaplerFriend>) getCachedValue(key);
		if (list == null) {
			TaplerMiniService client = getClient();
			list = client.getUserFollowings(user, startIndex, maxSize);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}

	/**
	 * Uses the same user id, startIndex and maxSize key scheme and the same non-empty storing rule
	 * as getUserFollowings.
	 */
	@Override
	public List<TaplerFriend> getUserFollowers(TaplerUser user, int startIndex,
			int maxSize) {
		final int key = generateCacheKey(user.getUserId(), startIndex, maxSize);
		List<TaplerFriend> list = (List<TaplerFriend>) getCachedValue(key);
		if (list == null) {
			TaplerMiniService client = getClient();
			list = client.getUserFollowers(user, startIndex, maxSize);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}

	/**
	 * Not cached; a null user returns null without contacting the client, otherwise the client's
	 * answer is returned as is.
	 */
	@Override
	public TaplerUser getUserDetail(TaplerOwner owner, TaplerUser user) {
		TaplerUser result = null;
		if (user != null) {
			TaplerMiniService client = getClient();
			result = client.getUserDetail(owner, user);
			
		}
		return result;
	}

	/**
	 * A null screenName returns null with no request; a TaplerNotFoundException from the client
	 * passes through to the caller.
	 */
	@Override
	public TaplerUser getUserDetail(TaplerOwner owner, String screenName) throws TaplerNotFoundException {
		TaplerUser result = null;
		if (screenName != null) {
			TaplerMiniService client = getClient();
			result = client.getUserDetail(owner, screenName);
		}
		return result;
	}
		
	/**
	 * Account calls are never cached. Sign-up and profile updates clear the cache, so getProfiles
	 * reads the changed profile list again.
	 */
	@Override
	public TaplerOwner signUp(TaplerOwner owner, TaplerCredential credential) {
		TaplerMiniService client = getClient();
		// The cache is cleared before the request, so it is emptied even if signUp then fails.
		clearCache();
		return client.signUp(owner, credential);		
	}

	@Override
	public TaplerOwner signUp(String deviceId, boolean createNew) {
		TaplerMiniService client = getClient();
		clearCache();
		return client.signUp(deviceId, createNew);		
	}

	/**
	 * Sign-in leaves the cache as it is, so lists cached under earlier keys remain until a sign-up
	 * or profile update clears them.
	 */
	@Override
	public TaplerOwner signIn(String deviceId, String userId) {
		TaplerMiniService client = getClient();
		return client.signIn(deviceId, userId);
	}
	
	@Override
	public TaplerOwner signIn(String deviceId, String screenName, String password) {
		TaplerMiniService client = getClient();
		return client.signIn(deviceId, screenName, password);
	}	
	
	@Override
	public void signOut(TaplerOwner owner) {
		TaplerMiniService client = getClient();
		client.signOut(owner);
	}

	/**
	 * Keyed by device id alone; an empty profile list is not stored, so a device with no profiles
	 * is asked again on each call.
	 */
	@Override
	public List<TaplerOwner> getProfiles(String deviceId) {
		final int key = generateCacheKey(deviceId);
		List<TaplerOwner> list = (List<TaplerOwner>) getCachedValue(key);
		if (list == null) {
			TaplerMiniService client = getClient();
			list = client.getProfiles(deviceId);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}

	@Override
	public TaplerOwner updateProfile(TaplerOwner owner) {
		TaplerMiniService client = getClient();
		clearCache();
		return client.updateProfile(owner);
	}

	/**
	 * Unlike updateProfile, a password change leaves the cache untouched.
	 */
	@Override
	public TaplerOwner changePassword(TaplerOwner owner, String oldPassword, String newPassword) {
		TaplerMiniService client = getClient();
		return client.changePassword(owner, oldPassword, newPassword);
	}

	/**
	 * The key is the query plus the paging values, so each distinct query and page is a separate
	 * entry; empty search results are requested again next time.
	 */
	@Override
	public List<TaplerUser> searchUsers(String query, int startIndex, int maxSize) {
		final int key = generateCacheKey(query, startIndex, maxSize);
		List<TaplerUser> list = (List<TaplerUser>) getCachedValue(key);
		if (list == null) {
			TaplerMiniService client = getClient();
			list = client.searchUsers(query, startIndex, maxSize);
			if(list != null && list.size() > 0){
				cacheValue(key, list);
			}
		}
		return list;
	}

	/**
	 * Empty or null email returns false without a request; the client is fetched before the check
	 * but only called for non-empty input.
	 */
	@Override
	public boolean checkEmail(String email) {
		boolean isValid = false;
		TaplerMiniService client = getClient();
		if (!TextUtils.isEmpty(email)) {
			isValid = client.checkEmail(email);
		}
		return isValid;
	}
	
	/**
	 * Empty or null names report false without a request, the same value as a false answer from
	 * the client.
	 */
	@Override
	public boolean checkUserName(String screenName) {
		boolean isValid = false;
		if (!TextUtils.isEmpty(screenName)) {
			TaplerMiniService client = getClient();
			isValid = client.checkUserName(screenName);
		}
		return isValid;
	}

	/**
	 * Returns false with no request for empty or null email; otherwise returns the client's
	 * result.
	 */
	@Override
	public boolean requestRecoveryMail(String email) {
		boolean result = false;
		if (!TextUtils.isEmpty(email)) {
			TaplerMiniService client = getClient();
			result = client.requestRecoveryMail(email);
		}
		return result;
	}
	
	@Override
	public List<TaplerMayorship> getUserMayorships(TaplerOwner owner, TaplerUser user, int startIndex, int maxSize) {
		// The key combines the owner's id with the user object itself and the paging values; owner
		// must be non-null since its id is read first.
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
	public List<TaplerHottest> getHottesTapler(TaplerOwner owner) {
		// One cached list per owner id; empty results are not stored and are fetched again on the
		// next call.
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
