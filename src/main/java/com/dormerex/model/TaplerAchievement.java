/*
 * Pairs an achievement id and a timestamp with the Achievement object that the achievement manager
 * resolves for that id.
 */
package com.dormerex.model;

import com.dormerex.managers.game.AchievementManager;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class TaplerAchievement {
	private String mAchievementId;
	private Achievement mAchievement;
	private long mTimestamp;

	public final String getAchievementId() {
		return mAchievementId;
	}

	/**
	 * Looks up the Achievement as a side effect. If the manager throws, the error is only printed
	 * and the Achievement held before stays, so it may no longer match the new id.
	 */
	public final void setAchievementId(String achievementId) {
		this.mAchievementId = achievementId;

		try {
			AchievementManager manager = AchievementManager.getInstance();
			this.mAchievement = manager.getAchievement(achievementId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final long getTimestamp() {
		return mTimestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.mTimestamp = timestamp;
	}

	public final Achievement getAchievement() {
		return mAchievement;
	}

	/**
	 * Replaces any Achievement that setAchievementId resolved, without changing the stored id.
	 */
	public final void setAchievement(Achievement achievement) {
		this.mAchievement = achievement;
	}

}
