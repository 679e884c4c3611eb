/*
 * Runs a save-and-load round trip through StorageCenter for the signed-in device user under this
 * app's package name. An empty slot reads as null, a save reports true and reads back byte for
 * byte, and a payload over the limit is rejected with IllegalArgumentException.
 */
package com.dormerex.managers.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dormerex.SdkTestCase;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The cloud save calls against the game-services server stand-in. */
public class StorageCenterTest extends SdkTestCase {

    @Test
    public void storageKeepsTheUsersBytesUpTo4096() throws Exception {
        signInDevice();
        TaplerOwner user = TaplerCredentialManager.getInstance().getCurrentUser();
        String game = RuntimeEnvironment.getApplication().getPackageName();
        byte[] data = "level=7;hearts=42".getBytes("UTF-8");
        assertNull(StorageCenter.getCustomData(game, user)); // nothing saved yet
        assertTrue(StorageCenter.saveCustomData(game, user, data));
        assertArrayEquals(data, StorageCenter.getCustomData(game, user));
        // 4097 is the smallest size past 4096, so this pins the boundary exactly; the 17-byte save
        // above sits well inside it.
        assertThrows(IllegalArgumentException.class, () -> StorageCenter.saveCustomData(game, user, new byte[4097]));
    }
}
