package com.dormerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.sdk.game.core.GameApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkStartTest extends SdkTestCase {

    @Test
    public void applicationFromManifestInitialisesSdk() {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        assertEquals("valentine-game", app.getAPIKey());
        assertNotNull(TaplerDataManager.getInstance());
        assertTrue(LeaderboardCenter.getLocalLeaderboards().isEmpty());
        assertTrue(System.getProperty("dormerex.server").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void reservedKeyIsRefusedToOtherPackages() {
        try {
            GameApplication.initSdk(RuntimeEnvironment.getApplication(), "API_KEY_PLACEHOLDER_3", "s");
            fail("a reserved key passed");
        } catch (IllegalArgumentException expected) {
        }
    }
}
