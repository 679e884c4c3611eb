/*
 * Checks the web service layer: WebServiceUrlBuilder's path and query encoding, a manager's fetch
 * from the test server, and how the clients report a missing user, a missing path and a refused
 * connection.
 */
package com.dormerex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dormerex.SdkTestCase;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.services.tapler.TaplerMiniServiceClient;
import com.dormerex.services.tapler.TaplerNotFoundException;

import org.junit.Test;

public class WebServiceClientTest extends SdkTestCase {

    @Test
    public void urlBuilderKeepsSlashesEncodesValuesAndSkipsNulls() {
        // A null path segment and a null query value are left out. Spaces become %20 and "&"
        // becomes %26, so "a b&c" encodes as a%20b%26c, and the int 5 is written as "5".
        String url = new WebServiceUrlBuilder("http://h/v1/").appendPath("taplers/signup").appendPath(null)
                .addQuery("name", "a b&c").addQuery("phone", null).addQuery("count", 5).build();
        assertEquals("http://h/v1/taplers/signup?name=a%20b%26c&count=5", url);
    }

    @Test
    public void managersReachTheServerThroughTheirCache() {
        assertFalse(LeaderboardCenter.getOnlineLeaderboards().isEmpty());
    }

    @Test
    public void unknownUserIsNotFoundAndGetsGiveNull() throws Exception {
        TaplerMiniServiceClient client = TaplerMiniServiceClient.getMiniInstace();
        try {
            // The server answers 404 for an unknown user, and the client has to raise
            // TaplerNotFoundException instead of returning normally.
            client.getUserDetail(null, "nobody-here");
            fail("no 404 seen");
        } catch (TaplerNotFoundException expected) {
        }
        assertNull(client.getUrlAsJSONObject(client.newUrlBuilder().appendPath("no/such/path").build()));
        // Port 1 on loopback refuses the connection, and the JSON array getter gives null just as
        // the unknown path above does.
        assertNull(new JsonWebServiceClient("http://127.0.0.1:1").getUrlAsJSONArray("http://127.0.0.1:1/x"));
    }
}
