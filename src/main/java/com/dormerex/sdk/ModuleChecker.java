package com.dormerex.sdk;

import com.dormerex.util.ReflectUtil;

/**
 * Tapler SDK模块可用性检测器
 */
@SdkExportModules(SdkModule.None)
public class ModuleChecker {

	/**
	 * A module counts as available only when its manager class can be loaded by this name.
	 * Renaming or removing that class turns the module off.
	 */
	public static boolean isLeaderboardModuleEnable() {
		boolean result = ReflectUtil.classOrNull("com.dormerex.managers.game.LeaderboardCenter") != null;
		return result;
	}

	public static boolean isAchievementModuleEnable() {
		boolean result = ReflectUtil.classOrNull("com.dormerex.managers.game.AchievementCenter") != null;
		return result;
	}

	public static boolean isChallengeModuleEnable() {
		boolean result = ReflectUtil.classOrNull("com.dormerex.managers.game.ChallengeCenter") != null;
		return result;
	}

	public static boolean isNewsModuleEnable() {
		boolean result = ReflectUtil.classOrNull("com.dormerex.managers.news.NewsCenter") != null;
		return result;
	}
}
