package com.dormerex.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormerex.SdkTestCase;
import com.dormerex.managers.game.StorageCenter;
import com.dormerex.model.TaplerOwner;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job S1: the cloud save calls against the game-services server stand-in. */
public class GameServicesTest extends SdkTestCase {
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
    public void storageKeepsTheUsersBytesUpTo4096() throws Exception {
        TaplerOwner user = signIn(null, null);
        String game = RuntimeEnvironment.getApplication().getPackageName();
        byte[] data = "level=7;hearts=42".getBytes("UTF-8");
        assertTrue(StorageCenter.saveCustomData(game, user, data));
        assertArrayEquals(data, StorageCenter.getCustomData(game, user));
        assertThrows(IllegalArgumentException.class, () -> StorageCenter.saveCustomData(game, user, new byte[4097]));
    }
}
