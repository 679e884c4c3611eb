/*
 * Shared constants for the game screens: intent extra keys, sign-in result codes, a publisher id
 * and challenge operation codes, added on top of those inherited from DormerexIntent. Extra keys
 * are matched exactly and differ in case (for example "score" and "Stake"), so always use the
 * constants rather than literals.
 */
package com.dormerex.sdk.game.core;

import com.dormerex.managers.DormerexIntent;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules(SdkModule.None)
public class GameIntent extends DormerexIntent {

	// extra keys
	public static final String EXTRA_SCORE = "score";
	public static final String EXTRA_STAKE = "Stake";
	public static final String EXTRA_CREDITS = "Credits";
	public static final String EXTRA_OLD_CHALLENGE = "OldChallenge";
	public static final String EXTRA_SQUARE_ID = "squareId";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_NEWS = "news";
	public static final String EXTRA_TAPLER_AWARD = "taplerAward";
	public static final String EXTRA_CHALLENGE = "challenge";
	public static final String EXTRA_CHALLENGE_OPERATION = "challengeOperation";
	public static final String EXTRA_IS_START_FROM_WELCOME = "startFromWelcome";
	public static final String EXTRA_LEADERBOARD = "leaderboard";

	/**
	 * Sign-in result codes are 10 and 11, distinct from each other.
	 */
	public static final int RESULT_CODE_SIGNIN_SUCCES = 10;
	public static final int RESULT_CODE_SIGNIN_FAIL = 11;

	/**
	 * The publisher id is kept as a String, not a number.
	 */
	public final static String DORMEREX_PUBLISHER_ID = "9527";
	/**
	 * Operation codes 1, 16 and 17 are distinct values; compare against these constants.
	 */
	public static final int OPERATION_REPLACE = 1;
	public static final int OPERATION_DELETE = 16;
	public static final int OPERATION_UPDATE = 17;

}
