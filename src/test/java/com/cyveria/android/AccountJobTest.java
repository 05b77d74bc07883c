/*
 * Exercises account-level calls of CyveriaAPI against the test backend: custom share links,
 * campaign terms, user detail updates, debug-device registration, log-out, stored referral state,
 * the SDK's disabled state, daily stats and the offline request queue. Each test first brings a
 * user in through initUser or init. It then drives the public API and checks both the SDK's own
 * state (UserPrefs, CyveriaCore.CampaignState, PreferenceStore) and the records the backend kept.
 * Callback results are caught in AtomicReference holders and read through await, and background
 * work is waited out with waitFor or settle. setOnline toggles the network so that queued requests
 * can be replayed on a later init.
 */
package com.cyveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.cyveria.backend.ReferralBackend;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class AccountJobTest extends SdkTestBase {

    /**
     * Looks up the backend record for the key UserPrefs currently holds, so it only finds a user
     * once initUser or init has stored a key; the map lookup gives null before that.
     */
    private JSONObject user() throws Exception {
        return backend.users.get(UserPrefs.getUserKey());
    }

    /**
     * Runs getCampaignTerms for campaign 101 and packs the callback's success flag and text into
     * one array, so a test can check both from a single await.
     */
    private Object[] terms() throws Exception {
        AtomicReference<Object[]> terms = new AtomicReference<>();
        CyveriaAPI.getCampaignTerms("101", (isSuccess, text) -> terms.set(new Object[]{isSuccess, text}));
        return await(terms);
    }

    @Test
    public void customLinkIsSavedAndCarriedByTheNextShare() throws Exception {
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));
        AtomicReference<Boolean> saved = new AtomicReference<>();
        CyveriaAPI.setCustomLink("summer", saved::set);
        assertTrue(await(saved));
        assertEquals("summer", user().getString("customurl"));
        // The same value lands in the in-memory current campaign, and the share below reads it
        // from there.
        CampaignDetails campaign = CyveriaCore.CampaignState.currentCampaign;
        assertEquals("summer", campaign.UserCustomLink);

        CyveriaAPI.startActvity("com.whatsapp", new ComponentName("com.whatsapp", "com.whatsapp.Share"), app);
        // The custom link goes after the social-action segment: for a ShareUrl of U, the shared
        // text must contain U/11/summer followed by a space.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(campaign.ShareUrl + "/11/summer "));
    }

    @Test
    public void campaignTermsArriveDecoded() throws Exception {
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));
        Object[] terms = terms();
        // Index 0 is the success flag and index 1 the terms text, in the order terms() packs them.
        assertEquals(true, terms[0]);
        assertEquals("Rewards are credited after your friend installs.", terms[1]);
    }

    @Test
    public void userDetailsUpdateOnlyWhatChangedAndReplayOffline() throws Exception {
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));
        AtomicReference<Boolean> updated = new AtomicReference<>();
        CyveriaAPI.UserDetails details = CyveriaAPI.UserDetails.setInstance(app).setUserEmail("user@example.com")
                .setUserName("Ann").setCity("Pune").setPhoneNumber("5550100");
        // The first Update sends the name and city, which the backend stores under AppUserName and
        // city.
        details.Update(updated::set);
        assertTrue(await(updated));
        assertEquals("Ann", user().getString("AppUserName"));
        assertEquals("Pune", user().getString("city"));

        // The city is changed straight on the backend record, and the next Update keeps the same
        // local values; the assert below expects the backend edit to survive.
        user().put("city", "edited on the backend");
        updated.set(null);
        details.Update(updated::set);
        assertTrue(await(updated));
        assertEquals("edited on the backend", user().getString("city"));
        updated.set(null);
        // isExistingUser(true) is a new value on the same builder, so this Update must carry it.
        details.isExistingUser(true).Update(updated::set);
        assertTrue(await(updated));
        assertTrue(user().getBoolean("isExistingUser"));

        setOnline(false);
        updated.set(null);
        details.setCity("Delhi").Update(updated::set);
        // While offline, Update reports failure through the callback. The Delhi change is sent by
        // the next init once the network is back, which waitFor polls for.
        assertFalse(await(updated));
        setOnline(true);
        CyveriaAPI.init(app, "app-key-alpha");
        waitFor(() -> user().getString("city").equals("Delhi"));
    }

    @Test
    public void debugDeviceRegistersByCallAndByShakeInDebugMode() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // A shadow accelerometer is registered before init so that ShakeDetector has a sensor to
        // attach its listener to; the hasListener check relies on it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        SdkUtils.debugMode = true; // as cyveria.debug=true in the app's cyveria.properties sets it
        // This init has no app key; the wait below is for the user key to be stored.
        CyveriaAPI.init(app);
        waitFor(() -> UserPrefs.getUserKey() != null);
        assertTrue(shadowOf(sensors).hasListener(ShakeDetector.instance));

        // setDebug then RegisterDebugDevice must create exactly one debugdevices record, for the
        // id device-1, and show the debug-mode toast.
        CyveriaAPI.setDebug();
        CyveriaAPI.RegisterDebugDevice();
        waitFor(() -> backend.records("debugdevices").size() == 1);
        assertEquals("device-1", backend.records("debugdevices").get(0).getString("deviceId"));
        waitFor(() -> "your device started in debug mode.".equals(ShadowToast.getTextOfLatestToast()));

        // Eight readings alternate between 30 and 0 on every axis with 120 ms pauses, spreading
        // the motion over about 960 ms. The test expects ShakeDetector to register the device a
        // second time from this motion.
        for (int i = 0; i < 8; i++) {
            float value = i % 2 == 0 ? 30f : 0f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{value, value, value}).build());
            Thread.sleep(120);
        }

        waitFor(() -> backend.records("debugdevices").size() == 2);
    }

    @Test
    public void logOutForgetsTheUserAndAnotherAppKeyStartsANewOne() throws Exception {
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));
        String alphaUser = UserPrefs.getUserKey();

        CyveriaAPI.init(app, "app-key-beta");
        // The beta key's campaign is 202, so waiting for that id shows the new session is in
        // place; settle lets the rest of the init work finish before the checks.
        waitFor(() -> CyveriaCore.CampaignState.currentCampaign != null && CyveriaCore.CampaignState.currentCampaign.CampaignId.equals("202"));
        settle();
        // A different user key, with the backend now holding two users, shows that changing the
        // app key registers a fresh user instead of reusing the alpha one.
        assertNotEquals(alphaUser, UserPrefs.getUserKey());
        assertEquals("app-key-beta", user().getString("apikey"));
        assertEquals(2, backend.users.size());

        // LogOut must empty the cyveria_userdetails preferences and clear both the in-memory user
        // key and the current campaign.
        CyveriaAPI.LogOut(app);
        assertTrue(app.getSharedPreferences("cyveria_userdetails", 0).getAll().isEmpty());
        assertNull(UserPrefs.getUserKey());
        assertNull(CyveriaCore.CampaignState.currentCampaign);
    }

    @Test
    public void storedStateAnswersAfterAReferredRegistration() throws Exception {
        // The friend registers with the referrer's code, so the stored answers below are those of
        // a referred new user.
        String referrerCode = registerReferrer("app-key-alpha", "device-2");
        initUser("app-key-alpha", new JSONObject().put("emailid", "friend@example.com").put("referrercode", referrerCode));

        assertEquals(referrerCode, CyveriaAPI.getFriendReferralCode());
        assertFalse(CyveriaAPI.isExistingUser());
        assertEquals("1", CyveriaAPI.getAttributionSetting());
        assertTrue(CyveriaAPI.isAttributionConfirmed());
        assertTrue(CyveriaAPI.instance.hasReferrer());
        assertEquals("V1.1.17", CyveriaAPI.getSDKVersion());
        // GET_ACCOUNTS is not granted at first; granting it through the shadow flips the answer.
        assertFalse(CyveriaAPI.hasGetAccountsPermission(app));
        shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS");
        assertTrue(CyveriaAPI.hasGetAccountsPermission(app));
        assertTrue(CyveriaAPI.isNetworkAvailable(app));
        setOnline(false);
        // isNetworkAvailable follows setOnline.
        assertFalse(CyveriaAPI.isNetworkAvailable(app));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects a plain Robolectric activity to report portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, CyveriaAPI.getScreenOrientation(activity));
    }

    @Test
    public void disabledSdkFailsEveryCallUntilADayHasPassed() throws Exception {
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));
        // The next init sees that the app is disabled on the backend and sets is_sdk_disabled in
        // the stored preferences.
        backend.app("app-key-alpha").put("disabled", true);
        CyveriaAPI.init(app, "app-key-alpha");
        waitFor(() -> PreferenceStore.getBoolean("is_sdk_disabled"));
        // Re-enabling the app on the backend does not help yet. The calls below go by the local
        // flag, so terms fail, setCustomLink reports false and the backend never gets customurl.
        backend.app("app-key-alpha").put("disabled", false);

        assertEquals(false, terms()[0]);
        AtomicReference<Boolean> saved = new AtomicReference<>();
        CyveriaAPI.setCustomLink("summer", saved::set);
        assertFalse(await(saved));
        assertFalse(user().has("customurl"));

        // An init within the same day leaves the flag set.
        CyveriaAPI.init(app, "app-key-alpha");
        settle();
        assertTrue(PreferenceStore.getBoolean("is_sdk_disabled"));
        // Backdating sdk_disable_date by one day plus 1000 ms makes the next init treat the day as
        // passed and clear the flag, after which terms succeed again.
        PreferenceStore.putLong("sdk_disable_date", System.currentTimeMillis() - SdkUtils.oneDayMillis - 1000);
        CyveriaAPI.init(app, "app-key-alpha");
        waitFor(() -> !PreferenceStore.getBoolean("is_sdk_disabled"));
        assertEquals(true, terms()[0]);
    }

    @Test
    public void appUserStatsAreSentOnceADay() throws Exception {
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));
        // The first init of the day sends one stats record carrying the user key; a second init
        // the same day adds none.
        waitFor(() -> backend.records("stats").size() == 1);
        assertEquals(UserPrefs.getUserKey(), backend.records("stats").get(0).getString("userkey"));

        CyveriaAPI.init(app, "app-key-alpha");
        settle();
        assertEquals(1, backend.records("stats").size());
    }

    @Test
    public void offlineQueueKeepsWhatGotNoAnswerAndDropsWhatWasAnswered() throws Exception {
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));
        // While offline, the Purchase conversion is queued under saveconversininfo instead of
        // being sent.
        setOnline(false);
        CyveriaAPI.saveConversionEvent("Purchase", "9.99", "USD");
        settle();
        setOnline(true);

        // Points the service URL at a stopped backend so the replay gets no answer; the queue must
        // still hold its one entry afterwards.
        String backendUrl = SdkUtils.avServiceV1Url;
        ReferralBackend gone = new ReferralBackend();
        gone.stop();
        SdkUtils.avServiceV1Url = gone.url() + "/v1";
        new ApiClient(app).executeAction(SdkUtils.ApiEndpoint.PostOldSocialActions, null);
        settle();
        assertEquals(1, new org.json.JSONArray(PreferenceStore.getString("saveconversininfo")).length());

        // With the real URL restored, the same replay is answered, the queue preference is removed
        // and the backend records the Purchase.
        SdkUtils.avServiceV1Url = backendUrl;
        new ApiClient(app).executeAction(SdkUtils.ApiEndpoint.PostOldSocialActions, null);
        waitFor(() -> PreferenceStore.getString("saveconversininfo") == null);
        assertTrue(backend.records("conversions").toString().contains("Purchase"));
    }
}
