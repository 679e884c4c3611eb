/*
 * Carries the credits and badges awarded to one user as a serializable value object. Setters store
 * values as given, so the badges list is shared with the caller, and serialization succeeds only
 * if that list and its elements are serializable.
 */
package com.dormerex.model;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;
import java.util.List;

@SdkExportModules(SdkModule.None)
public class TaplerAward implements Serializable {
	private static final long serialVersionUID = -1392142982976859029L;

	private int mCredits;

	private List<TaplerUserBadge> mBadges;

	private String mUserId;

	public final String getUserId() {
		return mUserId;
	}

	public final void setUserId(String userId) {
		this.mUserId = userId;
	}

	public final int getCredits() {
		return mCredits;
	}

	public final void setCredits(int credits) {
		this.mCredits = credits;
	}

	public final List<TaplerUserBadge> getBadges() {
		return mBadges;
	}

	public final void setBadges(List<TaplerUserBadge> badges) {
		this.mBadges = badges;
	}
}
