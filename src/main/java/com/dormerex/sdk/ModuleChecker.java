/*
 * Reports which optional SDK modules are present at runtime. Each check looks up a fixed center
 * class by name through ReflectUtil.classOrNull and treats a non-null result as the module being
 * available.
 */
package com.dormerex.sdk;

import com.dormerex.util.ReflectUtil;

/**
 * Tapler SDK模块可用性检测器
 */
@SdkExportModules(SdkModule.None)
public class ModuleChecker {

	public static boolean isLeaderboardModuleEnable() {
		return ReflectUtil.classOrNull("com.dormerex.managers.game.LeaderboardCenter") != null;
	}

	public static boolean isAchievementModuleEnable() {
		return ReflectUtil.classOrNull("com.dormerex.managers.game.AchievementCenter") != null;
	}

	public static boolean isChallengeModuleEnable() {
		return ReflectUtil.classOrNull("com.dormerex.managers.game.ChallengeCenter") != null;
	}

	public static boolean isNewsModuleEnable() {
		return ReflectUtil.classOrNull("com.dormerex.managers.news.NewsCenter") != null;
	}
}
