package com.cyveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class InitJobTest extends SdkTestBase {

    @Test
    public void initRegistersTheUserOnceAndARestartKeepsIt() throws Exception {
        CyveriaAPI.init(app, "app-key-alpha");
        AtomicReference<CyveriaAPI> instance = new AtomicReference<>();
        waitFor(() -> CyveriaAPI.getUserKey(app) != null);
        CyveriaAPI.getInstance(app, instance::set);
        assertNotNull(await(instance));
        String userKey = CyveriaAPI.getUserKey(app);
        assertEquals(1, backend.users.size());
        assertEquals(userKey, backend.users.keySet().iterator().next());

        UserPrefs.userKey = null;
        ApiClient.userKey = null;
        CyveriaAPI.init(app, "app-key-alpha");
        settle();
        assertEquals(userKey, UserPrefs.getUserKey());
        assertFalse(backend.users.get(userKey).getBoolean("existing"));
    }
}
