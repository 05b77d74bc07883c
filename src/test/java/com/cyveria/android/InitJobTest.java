/*
 * Checks first-run registration. An init with an app key registers one backend user, and a later
 * init restores that same user from the stored preferences. initWithAppKey registers a user by
 * email and links a referrer code, but refuses details that carry no email.
 */
package com.cyveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class InitJobTest extends SdkTestBase {

    @Test
    public void initRegistersTheUserOnceAndARestartKeepsIt() throws Exception {
        CyveriaAPI.init(app, "app-key-alpha");
        AtomicReference<CyveriaAPI> instance = new AtomicReference<>();
        // getUserKey becomes non-null once the registration answer is stored; getInstance is asked
        // only after that.
        waitFor(() -> CyveriaAPI.getUserKey(app) != null);
        CyveriaAPI.getInstance(app, instance::set);
        assertNotNull(await(instance));
        String userKey = CyveriaAPI.getUserKey(app);
        assertEquals(1, backend.users.size());
        assertEquals(userKey, backend.users.keySet().iterator().next());

        // Clearing both in-memory user keys leaves only the stored one, which the next init must
        // load instead of registering a second user.
        UserPrefs.userKey = null;
        ApiClient.userKey = null;
        CyveriaAPI.init(app, "app-key-alpha");
        settle();
        assertEquals(userKey, UserPrefs.getUserKey());
        // The backend record keeps existing as false after the restart.
        assertFalse(backend.users.get(userKey).getBoolean("existing"));
    }

    @Test
    public void initWithAppKeyRegistersTheEmailAndLinksTheReferrer() throws Exception {
        String referrerCode = registerReferrer("app-key-alpha", "device-2");

        JSONObject session = initUser("app-key-alpha", new JSONObject().put("emailid", "Friend@Example.com").put("referrercode", referrerCode));
        assertTrue(session.getBoolean("hasReferrer"));
        assertEquals(referrerCode, session.getString("friendReferralCode"));
        JSONObject friend = backend.users.get(session.getString("userkey"));
        assertEquals("friend@example.com", friend.getString("EmailId"));
        assertEquals(referrerCode, backend.users.get(friend.getString("referrer")).getString("referralcode"));

        AtomicReference<Boolean> refused = new AtomicReference<>();
        // Details without emailid are refused: the callback gets false and no session settings,
        // and no third backend user is created.
        CyveriaAPI.initWithAppKey(app, "app-key-alpha", new JSONObject().put("name", "No Email"), (isInit, sessSettings) -> {
            assertNull(sessSettings);
            refused.set(!isInit);
        });
        assertTrue(await(refused));
        assertEquals(2, backend.users.size());
    }
}
