/*
 * Renders a millisecond score as hours:minutes:seconds.millis, with locale grouping on the hours;
 * for example, 3723456 splits into 1 h, 2 min, 3 s and 456 ms and prints "1:02:03.456".
 */
package com.dormerex.managers.game;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules({SdkModule.Leaderboard,SdkModule.Challenge})
public class PreciseDurationScoreFormatter extends AbstractDurationFormatter {

	@Override
	public String formatScore(long score) {
		long remaining = score;
		final long hours = remaining / (1000 * 3600);
		remaining -= hours * (1000 * 3600);
		final long minutes = remaining / (1000 * 60);
		remaining -= minutes * (1000 * 60);
		final long seconds = remaining / (1000);
		remaining -= seconds * (1000);
		return String.format("%,d:%02d:%02d.%03d", hours, minutes, seconds, remaining);
	}

}
