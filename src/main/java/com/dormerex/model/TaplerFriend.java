/*
 * Extends the user model with a merge that lays fresh user data over a friend's fields, and with a
 * static, string-keyed cache of friends.
 */
package com.dormerex.model;

import android.text.TextUtils;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;
import java.util.HashMap;

@SdkExportModules(SdkModule.None)
public class TaplerFriend extends TaplerUser implements Serializable {
	private static final long serialVersionUID = 8690361127407719448L;

	// Copies every set field of the given user into this friend.
	public void mergeUserInfo(TaplerUser temp) {
		// A null source does nothing. Only non-null objects, non-empty strings and non-zero
		// numbers are copied, so a zero cannot overwrite a value: if this friend's follower count
		// is 12 and temp's is 0, it stays 12.
		if (temp != null) {
			if (temp.getAvatar() != null) {
				setAvatar(temp.getAvatar());
			}
			if (temp.getAvatarId() != 0) {
				setAvatarId(temp.getAvatarId());
			}
			if (!TextUtils.isEmpty(temp.getAvatarUrl())) {
				setAvatarUrl(temp.getAvatarUrl());
			}
			if (temp.getCredit() != 0) {
				setCredit(temp.getCredit());
			}
			if (!TextUtils.isEmpty(temp.getEmail())) {
				setEmail(temp.getEmail());
			}
			if (temp.getFolloweeCount() != 0) {
				setFolloweeCount(temp.getFolloweeCount());
			}
			if (temp.getFollowees() != null) {
				setFollowees(temp.getFollowees());
			}
			if (temp.getFollowerCount() != 0) {
				setFollowerCount(temp.getFollowerCount());
			}
			if (temp.getFollowers() != null) {
				setFollowers(temp.getFollowers());
			}
			if (temp.getFollowingNews() != null) {
				setFollowingNews(temp.getFollowingNews());
			}
			if (temp.getGender() != null) {
				setGender(temp.getGender());
			}
			if (temp.getGrantedBadges() != null) {
				setGrantedBadges(temp.getGrantedBadges());
			}
			if (temp.getLastestMessage() != null) {
				setLastestMessage(temp.getLastestMessage());
			}
			if (!TextUtils.isEmpty(temp.getNickName())) {
				setNickName(temp.getNickName());
			}
			if (temp.getPersonalNews() != null) {
				setPersonalNews(temp.getPersonalNews());
			}
			if (!TextUtils.isEmpty(temp.getPhone())) {
				setPhone(temp.getPhone());
			}
			if (temp.getTaplerType() != null) {
				setTaplerType(temp.getTaplerType());
			}
			if (!TextUtils.isEmpty(temp.getUserId())) {
				setUserId(temp.getUserId());
			}
		}
	}

	/**
	 * Replaces any friend already stored under the same key; the entry stays until it is
	 * overwritten.
	 */
	public static void putIntent(String key, TaplerFriend extra) {
		sIntentCache.put(key, extra);
	}

	/**
	 * Returns null for an unknown key and leaves the entry in the cache, so repeated reads get the
	 * same object.
	 */
	public static TaplerFriend getIntentExtra(String key) {
		return sIntentCache.get(key);
	}

	/**
	 * Static, so entries last for the whole process and every caller shares them.
	 */
	private static HashMap<String, TaplerFriend> sIntentCache = new HashMap<String, TaplerFriend>();

}
