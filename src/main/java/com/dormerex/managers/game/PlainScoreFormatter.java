/*
 * Formats a score as its bare decimal digits through a lazily created shared instance; for
 * example, 1234567 becomes "1234567" with no grouping.
 */
package com.dormerex.managers.game;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules({SdkModule.Leaderboard,SdkModule.Challenge})
public class PlainScoreFormatter implements ScoreFormatter {
	private static PlainScoreFormatter sInstance;
	
	public final static PlainScoreFormatter getInstance() {
		if(sInstance == null) {
			sInstance = new PlainScoreFormatter();
		}
		return sInstance;
	}
	
	@Override
	public String formatScore(long score) {
		return String.valueOf(score);
	}
}
