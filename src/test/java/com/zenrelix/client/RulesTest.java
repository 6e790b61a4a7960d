/*
 * Checks rules kept by ParseContent, the preference store and AndyUtils.quickBloxGroupName.
 * Answers fetched through call(...) for login and register show that only a successful answer
 * writes id, token and email into prefs, and that a refusal's error is toasted. clearRequestData
 * and Logout each reset only their own subset of prefs.
 */
package com.zenrelix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrelix.client.parse.ParseContent;
import com.zenrelix.client.utils.AndyUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

public class RulesTest extends AppTestSupport {

    /**
     * path picks login or register on the user endpoint; the other entries describe one google
     * sign-in, so a login before any register is refused.
     */
    private Map<String, String> account(String path) {
        Map<String, String> map = new HashMap<>();
        map.put("url", "https://api.lawdesk.example/user/" + path);
        map.put("first_name", "Jane");
        map.put("email", "jane@client.test");
        map.put("social_unique_id", "g-1");
        map.put("login_by", "google");
        return map;
    }

    // ParseContent: success only on success:true; a refusal's error is toasted; id, token and
    // email are stored only from a successful answer
    @Test
    public void parseContentSuccessAndStoreRules() throws Exception {
        ParseContent parseContent = new ParseContent(app);
        // Answers that are not JSON, or null, give false rather than throwing.
        assertFalse(parseContent.isSuccess("{\"success\":false}"));
        assertFalse(parseContent.isSuccess("<html>502</html>"));
        assertFalse(parseContent.isSuccess(null));

        // No account exists yet, so this login answer is a refusal.
        String refused = call(account("login"));
        assertFalse(parseContent.isSuccessWithMsg(refused));
        assertEquals(BackendServer.NOT_REGISTERED, ShadowToast.getTextOfLatestToast());
        assertFalse(parseContent.isSuccessWithStoreId(refused));
        // The refused answer stored nothing, so no user id is set.
        assertNull(prefs.getUserId());

        String registered = call(account("register"));
        assertTrue(parseContent.isSuccessWithStoreId(registered));
        JSONObject user = new JSONObject(registered);
        // The stored id and token equal those in the answer, while the email comes from the
        // request map.
        assertEquals(user.getString("id"), prefs.getUserId());
        assertEquals(user.getString("token"), prefs.getSessionToken());
        assertEquals("jane@client.test", prefs.getEmail());
    }

    // clearRequestData forgets only the stored request; Logout forgets the user, keeps the device token
    @Test
    public void clearRequestDataAndLogout() {
        signIn("Jane", "jane@client.test");
        prefs.putCourtAddrs("100 Centre St");
        prefs.putCourtDate("2030-05-06 10:30");
        prefs.putLatitude("40.72");
        prefs.putLongitude("-73.99");
        prefs.putSelectedMainType(2);
        prefs.clearRequestData();
        assertNull(prefs.getCourtAddrs());
        assertNull(prefs.getCourtDate());
        assertNull(prefs.getLatitude());
        assertNull(prefs.getLongitude());
        // The selected main type falls back to 0 and the signed-in user survives the clear.
        assertEquals(0, prefs.getSelectedMainType());
        assertNotNull(prefs.getUserId());

        prefs.Logout();
        assertNull(prefs.getUserId());
        assertNull(prefs.getSessionToken());
        assertNull(prefs.getEmail());
        // The device token keeps the value it had before the logout.
        assertEquals("device-token", prefs.getDeviceToken());
    }

    // Chat group names start with the part before "@" of the first email: FireBaseChatActivity
    // picks the user's groups by it
    @Test
    public void groupNameStartsWithOwnEmailName() {
        String alice = AndyUtils.quickBloxGroupName("jane.doe@client.test", "alice.harper@counsel.test", "7", "1", "2030-05-06 10:30:00");
        String brian = AndyUtils.quickBloxGroupName("jane.doe@client.test", "brian.cole@counsel.test", "7", "2", "2030-05-06 10:30:00");
        // Both names share the part before "@" of the first email and differ only in the attorney
        // email and the "1"/"2" argument.
        assertTrue(alice.startsWith("jane.doe"));
        assertTrue(brian.startsWith("jane.doe"));
        assertNotEquals(alice, brian);
    }
}
