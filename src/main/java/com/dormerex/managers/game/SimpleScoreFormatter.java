/*
 * Formats a score with the default locale's digit grouping through a lazily created shared
 * instance; for example, 1234567 becomes "1,234,567" in English locales.
 */
package com.dormerex.managers.game;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules({SdkModule.Leaderboard,SdkModule.Challenge})
public class SimpleScoreFormatter implements ScoreFormatter {
	private static SimpleScoreFormatter sInstance;
	
	public final static SimpleScoreFormatter getInstance() {
		if(sInstance == null) {
			sInstance = new SimpleScoreFormatter();
		}
		return sInstance;
	}
	
	@Override
	public String formatScore(long score) {
		return String.format("%,d", score);
	}

}
