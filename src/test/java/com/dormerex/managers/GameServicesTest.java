package com.dormerex.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormerex.SdkTestCase;
import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.AchievementCenter;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.managers.game.StorageCenter;
import com.dormerex.model.Achievement;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The managers' network calls against the game-services server stand-in. */
public class GameServicesTest extends SdkTestCase {
    private static final String BOARD = "a1aecde6-8baa-4ef8-a5d2-687ee08fb0fc";

    /** Idles the main looper until the background work has set the value. */
    private static <T> T await(AtomicReference<T> value) throws InterruptedException {
        for (int i = 0; value.get() == null && i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", value.get());
        return value.get();
    }

    /** Signs in (email and password when given, else a new device account); the user or null. */
    private static TaplerOwner signIn(String email, String password) throws InterruptedException {
        final AtomicReference<Object[]> done = new AtomicReference<Object[]>();
        TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();
        credentials.setSignInListener(new TaplerCredentialManager.TaplerSignInListener() {
            public void onSigninComplete(TaplerOwner user, TaplerOwner pre, boolean success) {
                done.set(new Object[] { success ? user : null });
            }

            public void onSigninBegin() {
            }

            public void onSigninCancel() {
            }
        });
        if (email == null) {
            credentials.generateNewAccount();
        } else {
            credentials.signIn(email, password);
        }
        return (TaplerOwner) await(done)[0];
    }

    @Test
    public void deviceAccountRegistersThenSignsInWithEmailAndPassword() throws Exception {
        TaplerOwner device = signIn(null, null);
        assertNotNull(device);
        String email = "neo" + System.nanoTime() + "@players.example";
        final AtomicReference<Object[]> signedUp = new AtomicReference<Object[]>();
        TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();
        credentials.setSignUpListener(new TaplerCredentialManager.TaplerSignUpListener() {
            public void onEmailExist(String e) {
                signedUp.set(new Object[] { "email taken" });
            }

            public void onNickNameExist(String nickName) {
                signedUp.set(new Object[] { "name taken" });
            }

            public void onSignupComplete(TaplerOwner user, boolean success) {
                signedUp.set(new Object[] { success ? user : "failed" });
            }

            public void onSignupBegin() {
            }

            public void onSignupCancel() {
            }
        });
        credentials.signUp(email, "secret", "Neo" + System.nanoTime());
        TaplerOwner registered = (TaplerOwner) await(signedUp)[0];
        assertEquals(device.getUserId(), registered.getUserId());

        TaplerOwner signedIn = signIn(email, "secret");
        assertEquals(device.getUserId(), signedIn.getUserId());
        assertTrue(credentials.isSigninSuccess());
        assertNull(signIn(email, "wrong"));
    }

    @Test
    public void submittedScoreShowsInOnlineRankingsWithItsRank() throws Exception {
        TaplerOwner user = signIn(null, null);
        final AtomicReference<String> done = new AtomicReference<String>();
        LeaderboardCenter.setLeaderboardListener(new LeaderboardCenter.LeaderboardListener() {
            public void onSubmitScoreBegin() {
            }

            public void onSubmitScoreComplete() {
                done.compareAndSet(null, "sent");
            }

            public void onSutmitScoreCancel() {
            }

            public void onSubmitScoreFail(long score) {
                done.set("failed");
            }
        });
        LeaderboardCenter.submitScore(BOARD, 3600);
        assertEquals("sent", await(done));

        List<GameRankingItem> rankings = LeaderboardCenter.getOnlineRankings(BOARD, "Everybody", 0, 100);
        GameRankingItem mine = null;
        int higher = 0;
        for (GameRankingItem item : rankings) {
            higher += item.getScore() > 3600 ? 1 : 0;
            if (user.getUserId().equals(item.getUser().getUserId())) {
                mine = item;
            }
        }
        assertEquals(3600, mine.getScore());
        assertTrue(higher > 0); // a seeded player scored 4200
        assertEquals(higher + 1, mine.getRank());
    }

    @Test
    public void unlockedAchievementShowsGrantedInTheUsersList() throws Exception {
        TaplerOwner user = signIn(null, null);
        AchievementCenter center = AchievementCenter.getInstance();
        final AtomicReference<Boolean> unlocked = new AtomicReference<Boolean>();
        center.setUpdateUserAchievementListener(new AchievementCenter.UpdateUserAchievementListener() {
            public void onUpdateBegin() {
            }

            public void onUpdateComplete(boolean result) {
                unlocked.set(result);
            }

            public void onUpdateCancel() {
            }
        });
        center.updateUserAchievementAsync("combo-cupid");
        assertTrue(await(unlocked));

        final AtomicReference<List<Achievement>> loaded = new AtomicReference<List<Achievement>>();
        center.setLoadListener(new LoadListListener<Achievement>() {
            public void onLoadBegin() {
            }

            public void onLoadComplete(List<Achievement> list, LoadState state) {
                loaded.set(list);
            }

            public void onLoadCancel() {
            }
        });
        center.checkAchievement(user);
        int granted = 0;
        for (Achievement achievement : await(loaded)) {
            assertEquals(achievement.getAchievementId().equals("combo-cupid"), achievement.isGranted());
            granted += achievement.isGranted() ? 1 : 0;
        }
        assertEquals(1, granted);
    }

    @Test
    public void storageKeepsTheUsersBytesUpTo4096() throws Exception {
        TaplerOwner user = signIn(null, null);
        String game = RuntimeEnvironment.getApplication().getPackageName();
        byte[] data = "level=7;hearts=42".getBytes("UTF-8");
        assertTrue(StorageCenter.saveCustomData(game, user, data));
        assertArrayEquals(data, StorageCenter.getCustomData(game, user));
        assertThrows(IllegalArgumentException.class, () -> StorageCenter.saveCustomData(game, user, new byte[4097]));
    }
}
