/*
 * Declares the leaderboard contract exported to the SDK's Leaderboard module: string constants for
 * the web service version, API path segments, ranking filters and leaderboard type, plus methods
 * to list an app package's leaderboards, submit a score, fetch a page of rankings and fetch one
 * user's rank.
 */
package com.dormerex.services.game;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

import java.util.List;

@SdkExportModules(SdkModule.Leaderboard)
public interface LeaderboardService {

    // web service version
    static final String SERVICE_VERSION = "v1";
    static final String SERVICE_VERSION_1 = "v1";

    static final String API_PATH_LEADERBOARDS = "leaderboards";
    static final String API_PATH_SUBMIT = "highscores";

    static final String SORT_FILTER_FRIEND_ONLY = "FriendlyOnly";
    static final String SORT_FILTER_EVERYONE = "Everybody";
    static final String SORT_FILTER_REGION = "Region";

    static final String LEADER_TYPE_HIGHSCROE = "highscore";

    List<GameLeaderboard> getLeaderboards(String appPackage);

    /**
     * The boolean result reports the submission outcome; the score is a long.
     */
    boolean submitScore(TaplerOwner submitter, String leaderBoardId, long score, String location);

    /**
     * startIndex and resultSize select one page of rankings.
     */
    List<GameRankingItem> getRankings(TaplerOwner submitter, String leaderBoardId,
            String squareId,
            int startIndex, int resultSize);

    GameRankingItem getUserRank(TaplerOwner submitter, String leaderBoardId, String affectedBy);
}
