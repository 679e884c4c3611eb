package com.dormerex.managers.game;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Base of the score formatters that show a score as a duration (hours:minutes:seconds).
 */
@SdkExportModules({SdkModule.Leaderboard,SdkModule.Challenge})
public abstract class AbstractDurationFormatter implements ScoreFormatter {
}
