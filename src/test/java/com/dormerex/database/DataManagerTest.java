package com.dormerex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormerex.SdkTestCase;
import com.dormerex.model.ScoreTask;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerOwner;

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
        assertEquals(1, data.queryAllScoreTask().size());
        assertEquals(1, data.queryAllScoreTask().get(0).getRetryCount());
    }

    @Test
    public void defaultAccountComesBackWithItsCredential() {
        TaplerDataManager data = TaplerDataManager.getInstance();
        assertNull(data.queryDefaultTaplerAccount());
        TaplerOwner owner = new TaplerOwner();
        owner.setUserId("42");
        owner.setNickName("ann");
        TaplerCredential credential = new TaplerCredential();
        credential.setAuthToken("t1");
        owner.setCredential(credential);
        assertTrue(data.insertTaplerAccount(owner));
        owner.setIsDefaultUser(true);
        assertTrue(data.updateTaplerAccount(owner));
        assertFalse(data.updateTaplerAccount(null));

        TaplerOwner stored = data.queryDefaultTaplerAccount();
        assertEquals("ann", stored.getNickName().toString());
        assertEquals("t1", stored.getCredential().getAuthToken());
        assertEquals("42", stored.getCredential().getUserId());
    }
}
