/*
 * Covers how a new user gets linked to a referrer: through the install referrer broadcast, through
 * SubmitReferralCode, through CheckAttribution, and through the referrer details handed to a
 * welcome screen. Most tests first register a referrer on device-2 with registerReferrer, then
 * sign in a friend and check both the friend's backend record and the SDK's answers.
 * setBroadcastReferrerString and CyveriaCore.parseReferrerDetails are also called directly, with
 * hand-made input, to pin down how partial referrer text and empty message fields are handled.
 */
package com.cyveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyveria.wom.ReferrerDetails;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class AttributionJobTest extends SdkTestBase {

    /**
     * Scans every backend user for the given referral code and returns that user's key, or null
     * when none matches; getString throws if a scanned user has no referralcode.
     */
    private String userKeyOf(String referralCode) throws Exception {
        for (JSONObject user : backend.users.values())
            if (user.getString("referralcode").equals(referralCode)) return user.getString("userkey");
        return null;
    }

    @Test
    public void installReferrerBroadcastFromAShareLinkLinksTheUser() throws Exception {
        String referrerCode = registerReferrer("app-key-alpha", "device-2");
        String shortcode = backend.users.get(userKeyOf(referrerCode)).getString("shortcode");
        String referrer;
        // The body returned by the referrer's share link, with /11 appended, is read as the
        // referrer text that the broadcast below delivers.
        try (InputStream in = new URL(SdkUtils.redirectUrl + shortcode + "/11").openStream()) {
            referrer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject session = initUser("app-key-alpha", new JSONObject().put("emailid", "friend@example.com"));
        // The friend signs in with no code, so any link made afterwards must come from the
        // broadcast.
        assertFalse(session.getBoolean("hasReferrer"));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", URLEncoder.encode(referrer, "UTF-8")));
        JSONObject friend = backend.users.get(session.getString("userkey"));
        // friend is the live backend record, so waitFor sees the referrer field as soon as the
        // broadcast's request is handled.
        waitFor(() -> friend.has("referrer"));
        assertEquals(userKeyOf(referrerCode), friend.getString("referrer"));
        // The code parsed from the broadcast is kept in a static field of CyveriaAPI.
        assertEquals(referrerCode, CyveriaAPI.referralCode_From_InstallReferrer);
        waitFor(() -> CyveriaAPI.instance.hasReferrer());
    }

    @Test
    public void submitReferralCodeLinksOnceUntilAttributionIsConfirmed() throws Exception {
        String referrerCode = registerReferrer("app-key-alpha", "device-2");
        initUser("app-key-alpha", new JSONObject().put("emailid", "friend@example.com"));

        AtomicReference<Boolean> submitted = new AtomicReference<>();
        CyveriaAPI.SubmitReferralCode(referrerCode, submitted::set);
        assertTrue(await(submitted));
        assertEquals(userKeyOf(referrerCode), backend.users.get(UserPrefs.getUserKey()).getString("referrer"));
        assertTrue(CyveriaAPI.isAttributionConfirmed());

        submitted.set(null);
        // Once attribution is confirmed, a second submission of the same code is refused.
        CyveriaAPI.SubmitReferralCode(referrerCode, submitted::set);
        assertFalse(await(submitted));
    }

    @Test
    public void checkAttributionAsksTheBackendOnceWhileTheReferrerIsUnchanged() throws Exception {
        String referrerCode = registerReferrer("app-key-alpha", "device-2");

        AtomicReference<ReferrerDetails> details = new AtomicReference<>();
        // Called with no user signed in; the answer carries the referrer code and its welcome
        // message.
        CyveriaAPI.CheckAttribution(app, referrerCode, details::set);
        assertTrue(await(details).hasReferrer);
        assertEquals(referrerCode, details.get().ReferrerCode);
        assertEquals("Welcome! Your friend sent you 50 points.", details.get().WelcomeMessage);

        details.set(null);
        // Asking again with the same code gives the same answer, while the backend still holds
        // only one attribution record.
        CyveriaAPI.CheckAttribution(app, referrerCode, details::set);
        assertEquals(referrerCode, await(details).ReferrerCode);
        assertEquals(1, backend.records("attributions").size());
    }

    @Test
    public void welcomeScreenGetsTheReferrerDetailsOfAReferredUser() throws Exception {
        String referrerCode = registerReferrer("app-key-alpha", "device-2");
        initUser("app-key-alpha", new JSONObject().put("emailid", "friend@example.com").put("referrercode", referrerCode));

        AtomicReference<ReferrerDetails> details = new AtomicReference<>();
        CyveriaAPI.setReferrerDetailsHandler(details::set);
        // The test expects ReferrerName to equal the referral code.
        assertEquals(referrerCode, await(details).ReferrerName);
        assertEquals("Welcome! Your friend sent you 50 points.", details.get().WelcomeMessage);
        assertEquals("50", details.get().FriendReward);

        // The welcome-screen flag starts unset and reads as set after setWelcomeScreenShown.
        assertFalse(CyveriaAPI.isWelcomeScreenShown(app));
        CyveriaAPI.setWelcomeScreenShown(app);
        assertTrue(CyveriaAPI.isWelcomeScreenShown(app));
    }

    @Test
    public void malformedReferrerTextStoresOnlyWhatItHolds() {
        // Text without avclk, and avclk with nothing after it, store neither a statsid nor a
        // referral code.
        CyveriaAPI.setBroadcastReferrerString(app, "utm_source=store&utm_medium=organic");
        CyveriaAPI.setBroadcastReferrerString(app, "avclk=");
        assertNull(PreferenceStore.getString("statsid"));
        assertNull(PreferenceStore.getString("referralcode"));

        // With nothing before the dash, no statsid is stored and avclkID stays null, while rc9
        // after the dash becomes the referral code.
        CyveriaAPI.setBroadcastReferrerString(app, "avclk=-rc9");
        assertNull(PreferenceStore.getString("statsid"));
        assertNull(CyveriaAPI.avclkID);
        assertEquals("rc9", PreferenceStore.getString("referralcode"));

        // Neither text holding a percent sign that is not followed by two hex digits nor a later
        // receiver broadcast of rc8 replaces the stored rc9.
        CyveriaAPI.setBroadcastReferrerString(app, "avclk=-rc8&utm_content=50%off");
        new CyveriaInstallReferrerReceiver().onReceive(app, new Intent().putExtra("referrer", "avclk=-rc8"));
        assertEquals("rc9", PreferenceStore.getString("referralcode"));
    }

    @Test
    public void defaultWelcomeMessageNamesTheReferrerWhenThereIsOne() throws Exception {
        // parseReferrerDetails is called directly, without init, so the app context is set by hand
        // first.
        CyveriaCore.appContext = app;
        JSONObject answer = new JSONObject().put("referrerName", "Ann").put("isExistingUser", false).put("hasReferrer", true)
                .put("isReferrerConfirmed", false).put("referrerCode", "rc1").put("friendReward", "5").put("friendRewardUnit", "USD")
                .put("rewardType", "1").put("friendRewardEvent", "").put("welcomeMessage", "").put("offerTitleColor", "#000000")
                .put("offerDescriptionColor", "#000000").put("campaignBGColor", "#FFFFFF");
        // An empty welcomeMessage is replaced by a default that names the referrer, and an empty
        // friendRewardEvent becomes None.
        assertEquals("Your friend Ann has invited you to explore this app!", CyveriaCore.parseReferrerDetails(answer).WelcomeMessage);
        assertEquals("None", CyveriaCore.parseReferrerDetails(answer).FriendRewardEvent);

        // The text null as referrerName counts as no name and gives the generic message.
        answer.put("referrerName", "null");
        assertEquals("Your friend has invited you to explore this app!", CyveriaCore.parseReferrerDetails(answer).WelcomeMessage);
    }
}
