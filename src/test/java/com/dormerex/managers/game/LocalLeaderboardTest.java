/*
 * Checks the local leaderboard path of LeaderboardCenter. A board registered with ascending order
 * is listed once with its display text, and scores submitted synchronously by three players come
 * back ranked from lowest to highest.
 */
package com.dormerex.managers.game;

import static org.junit.Assert.assertEquals;

import com.dormerex.SdkTestCase;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.SortOrder;

import java.util.List;

import org.junit.Test;

public class LocalLeaderboardTest extends SdkTestCase {

    @Test
    public void localScoresRankInTheBoardsOrder() {
        LeaderboardCenter.ensureLocalLeaderboard("board", "Fastest", SortOrder.ASC);
        List<GameLeaderboard> boards = LeaderboardCenter.getLocalLeaderboards();
        assertEquals(1, boards.size());
        assertEquals("Fastest", boards.get(0).getDisplayText());

        // The scores go in out of order (30, 10, 20), so the ranking must sort them: ascending
        // gives bob 10, cid 20, ann 30.
        LeaderboardCenter.submitScoreSync("ann", "board", 30);
        LeaderboardCenter.submitScoreSync("bob", "board", 10);
        LeaderboardCenter.submitScoreSync("cid", "board", 20);
        List<GameRankingItem> ranks = LeaderboardCenter.getLocalRankings("board");
        assertEquals(3, ranks.size());
        assertEquals("bob", ranks.get(0).getUser().getNickName().toString());
        assertEquals(20, ranks.get(1).getScore());
        assertEquals(30, ranks.get(2).getScore());
    }
}
