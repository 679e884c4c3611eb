package com.dormerex.sdk;

/**
 * 定义Tapler SDK的模块
 */
public enum SdkModule {
	/** 无，缺失 */
	None,
	/** 排行榜 */
	Leaderboard,
	/** 成就 */
	Achievement,
	/** 挑战 */
	Challenge,
	/** 消息 */
	News
}
