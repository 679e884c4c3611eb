/*
 * Declares a leaderboard service variant that adds two operations keyed by leaderboard id: one
 * taking a display text and sort order and returning a GameLeaderboard, and a delete.
 */
package com.dormerex.services.game;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.SortOrder;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

@SdkExportModules({ SdkModule.Leaderboard })
public interface LocalLeaderboardService extends LeaderboardService {

	GameLeaderboard ensureLeaderboard(String leaderboardId, String displayText, SortOrder sortOrder);

	void deleteLeaderboard(String leaderboardId);
}
