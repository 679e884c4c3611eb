/*
 * Contract for turning a raw long score into display text.
 */
package com.dormerex.managers.game;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules({SdkModule.Leaderboard,SdkModule.Challenge})
public interface ScoreFormatter {

	String formatScore(long score);
}
