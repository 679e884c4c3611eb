/*
 * Checks that GameApplication.initSdk throws IllegalArgumentException when the Robolectric
 * Application's package passes a key reserved for another package, and fails the test if nothing
 * is thrown.
 */
package com.dormerex;

import static org.junit.Assert.fail;

import com.dormerex.sdk.game.core.GameApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkStartTest extends SdkTestCase {

    @Test
    public void reservedKeyIsRefusedToOtherPackages() {
        try {
            GameApplication.initSdk(RuntimeEnvironment.getApplication(), "API_KEY_PLACEHOLDER_3", "s");
            fail("a reserved key passed");
        } catch (IllegalArgumentException expected) {
        }
    }
}
