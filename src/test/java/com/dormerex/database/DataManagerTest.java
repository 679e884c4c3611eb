/*
 * Checks that score tasks queued through GameDataManager come back with distinct ids, so an update
 * and a delete each touch their own row. Two tasks go in; the first gets one retry and is saved,
 * the second is deleted, and one task with a retry count of 1 must remain.
 */
package com.dormerex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dormerex.SdkTestCase;
import com.dormerex.model.ScoreTask;

import java.util.List;

import org.junit.Test;

public class DataManagerTest extends SdkTestCase {

    @Test
    public void queuedScoresGetIdsSoTheyCanBeUpdatedAndDeleted() {
        GameDataManager data = GameDataManager.getInstance();
        for (long score : new long[] { 5, 6 }) {
            ScoreTask task = new ScoreTask();
            task.setLeaderboardId("board");
            task.setScore(score);
            data.insertScoreTask(task);
        }
        List<ScoreTask> tasks = data.queryAllScoreTask();
        assertNotEquals(tasks.get(0).getId(), tasks.get(1).getId());
        tasks.get(0).increaseRetryCount();
        assertTrue(data.updateScoreTask(tasks.get(0)));
        assertTrue(data.deleteScoreTask(tasks.get(1)));
        // The count of 1 only holds if the queue was empty before the test, and the next line
        // takes get(0) to be the updated task.
        assertEquals(1, data.queryAllScoreTask().size());
        assertEquals(1, data.queryAllScoreTask().get(0).getRetryCount());
    }
}
