/*
 * Records one badge granted to a user: its id, the grant time as a long, and the TaplerBadge
 * looked up for that id when the id is set.
 */
package com.dormerex.model;

import com.dormerex.managers.TaplerBadgeManager;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.io.Serializable;

/**
 * 用户获得的徽章
 */
@SdkExportModules(SdkModule.None)
public class TaplerUserBadge implements Serializable {

	private static final long serialVersionUID = -103437867398171411L;

	private int mBadgeId;
	private long mGreatedDate;

	private TaplerBadge mBadge;

	public TaplerUserBadge() {
		super();
	}

	public TaplerBadge getBadge() {
		return mBadge;
	}

	public int getBadgeId() {
		return mBadgeId;
	}

	public long getGreatedDate() {
		return mGreatedDate;
	}

	public void setBadge(TaplerBadge badge) {
		mBadge = badge;
	}

	public void setBadgeId(int badgeId) {
		mBadgeId = badgeId;
		// The id is stored before the lookup, so it survives a failed lookup; any exception is
		// printed and mBadge keeps its earlier value.
		try {
			TaplerBadgeManager manager = TaplerBadgeManager.getInstance();
			mBadge = manager.getBadge(badgeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGreatedDate(long greatedDate) {
		mGreatedDate = greatedDate;
	}
}
