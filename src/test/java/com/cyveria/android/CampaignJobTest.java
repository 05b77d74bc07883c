/*
 * Checks the campaign side of the SDK: fetching the word-of-mouth campaign with its share targets,
 * and launching it through setCampaignHandler under the targeting rules. It also covers sharing to
 * an app and recording social actions, custom share domains, and cached share image paths. Share
 * targets come from the apps that installShareApps installs on the Robolectric package manager, so
 * tests that skip it see no social actions. Campaign answers are caught in AtomicReference holders
 * and read with await; a null campaign from setCampaignHandler means the campaign was held back.
 */
package com.cyveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.cyveria.wom.Items;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CampaignJobTest extends SdkTestBase {

    /**
     * Installs eight apps that accept shares, each under a label, so the campaign has share
     * targets to list.
     */
    private void installShareApps() {
        installShareApp("com.whatsapp", "WhatsApp");
        installShareApp("com.twitter.android", "Twitter");
        installShareApp("com.android.email", "Email");
        installShareApp("com.google.android.gm", "Gmail");
        installShareApp("com.facebook.katana", "Facebook");
        installShareApp("com.android.mms", "Messaging");
        installShareApp("jp.naver.line.android", "LINE");
        installShareApp("com.example.notes", "Notes");
    }

    /**
     * Asks for the word-of-mouth growth hack and returns the campaign handed to the callback.
     */
    private CampaignDetails wordOfMouth() throws Exception {
        AtomicReference<CampaignDetails> campaign = new AtomicReference<>();
        CyveriaAPI.setGrowthhackHandler(app, AVEnums.GH.Word_of_Mouth, campaign::set);
        return await(campaign);
    }

    @Test
    public void growthHackHandlerGivesTheWordOfMouthCampaignWithItsShareTargets() throws Exception {
        installShareApps();
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));

        CampaignDetails campaign = wordOfMouth();
        // Only one user exists here, so the first backend user is the current one.
        JSONObject user = backend.users.values().iterator().next();
        assertEquals("Give 50, get 100", campaign.OfferTitle);
        assertEquals(SdkUtils.redirectUrl + user.getString("shortcode"), campaign.ShareUrl);
        assertEquals(user.getString("referralcode"), campaign.ReferralCode);
        // Six of the eight installed apps are top actions, with Twitter first and WhatsApp second,
        // while the full list has Email, Gmail and Notes at indexes 2, 3 and 7.
        List<Items> top = campaign.TopSocialActions;
        assertEquals(6, top.size());
        assertEquals("com.twitter.android", top.get(0).packagename);
        assertEquals("com.whatsapp", top.get(1).packagename);
        assertEquals("com.android.email", campaign.AllSocialActions.get(2).packagename);
        assertEquals("com.google.android.gm", campaign.AllSocialActions.get(3).packagename);
        assertEquals("com.example.notes", campaign.AllSocialActions.get(7).packagename);
        assertFalse(campaign.NoSocialActionsFound);
        assertEquals("Rewards are credited after your friend installs.", campaign.CampaignTerms);
        // findSocialAction looks up one of the campaign's actions by its name.
        assertFalse(CyveriaCore.findSocialAction(campaign.CampaignSocialActions, "WhatsApp").isActionConfirmRequired);
    }

    @Test
    public void growthHackHandlerWithoutShareAppsSaysSo() throws Exception {
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));

        CampaignDetails campaign = wordOfMouth();
        assertTrue(campaign.NoSocialActionsFound);
        assertEquals(SdkUtils.noSocialActionsMessage, campaign.NoSocialActionsMessage);
    }

    /**
     * Wrapping the campaign in an array lets a null campaign, meaning no launch, be told apart
     * from no answer yet.
     */
    private Object[] launch(Activity activity) throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        CyveriaAPI.setCampaignHandler(activity, AVEnums.GH.Word_of_Mouth, campaign -> answer.set(new Object[]{campaign}));
        return await(answer);
    }

    @Test
    public void campaignHandlerLaunchesWhileTheTargetingPasses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));
        // After the first init only one launch is counted, so the handler answers with null.
        assertNull("one launch is below Number_of_Launches 2", launch(activity)[0]);

        // A second init raises the launch count to two, and the campaign now launches.
        CyveriaAPI.init(app, "app-key-alpha");
        settle();
        CampaignDetails campaign = (CampaignDetails) launch(activity)[0];
        assertEquals("101", campaign.CampaignId);
        assertEquals("Invite friends and earn rewards", CyveriaAPI.getLaunchMessage());

        // remindLater is called first. Then two views and one click reach the backend as two
        // impression records, and the second one is marked clicked.
        CyveriaAPI.remindLater(campaign);
        CyveriaAPI.ViewedCampaign(campaign.CampaignId);
        CyveriaAPI.ViewedCampaign(campaign.CampaignId);
        CyveriaAPI.ClickedCampaign(campaign.CampaignId);
        waitFor(() -> backend.records("impressions").size() == 2 && backend.records("impressions").get(1).getBoolean("clicked"));
        assertNull("two impressions reach Show_Campaign_For 2", launch(activity)[0]);

        settle();
        // For a premium user the handler is never called, so nothing is awaited and the holder is
        // checked after settle.
        CyveriaAPI.isPremiumUser = AVEnums.Premium.Yes;
        AtomicReference<Object[]> premium = new AtomicReference<>();
        CyveriaAPI.setCampaignHandler(activity, AVEnums.GH.Word_of_Mouth, c -> premium.set(new Object[]{c}));
        settle();
        assertNull(premium.get());
    }

    @Test
    public void startActivitySharesTheFilledMessageAndRecordsTheAction() throws Exception {
        installShareApps();
        initUser("app-key-alpha", new JSONObject().put("emailid", "user@example.com"));
        CampaignDetails campaign = wordOfMouth();

        CyveriaAPI.startActvity("com.whatsapp", new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity"), app);
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getComponent().getPackageName());
        // The shared text is the campaign message filled with the share link plus the /11 segment
        // and the referral code, ending in a space.
        assertEquals("Get 50 points: " + campaign.ShareUrl + "/11 with code " + campaign.ReferralCode + " ",
                shared.getStringExtra(Intent.EXTRA_TEXT));
        waitFor(() -> backend.records("socialactions").size() == 1);
        // The WhatsApp share is recorded with social action id 11.
        assertEquals("11", backend.records("socialactions").get(0).getString("socialActionId"));

        // Copying to the clipboard records id 17 and starts no activity.
        CyveriaAPI.copiedToClipBoard(app);
        waitFor(() -> backend.records("socialactions").size() == 2);
        assertEquals("17", backend.records("socialactions").get(1).getString("socialActionId"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A manual record with id 12 and no callback adds a third record.
        CyveriaAPI.RecordSocialAction("12", "Twitter", null);
        waitFor(() -> backend.records("socialactions").size() == 3);
    }

    @Test
    public void customDomainSharesLinksOnItsHostAndMailIsAlsoOfferedAsGMail() throws Exception {
        initUser("app-key-beta", new JSONObject().put("emailid", "user@example.com"));

        CampaignDetails campaign = wordOfMouth();
        // The beta app's campaign builds ShareUrl on its own host, followed by the shortcode.
        assertEquals("http://share.example.com/" + campaign.Shortcode, campaign.ShareUrl);
        assertEquals(2, campaign.CampaignSocialActions.size());
        // The beta campaign has two social actions; the GMail one has id 21 and a share URL of
        // ShareUrl plus /21.
        SocialActions gmail = CyveriaCore.findSocialAction(campaign.CampaignSocialActions, "GMail");
        assertEquals("21", gmail.socialActionId);
        assertEquals(campaign.ShareUrl + "/21", gmail.shareUrl);
    }

    @Test
    public void eachNetworksCachedShareImageKeepsItsOwnPath() throws Exception {
        // Caching a Twitter image after the Instagram one must leave instagramImagePath at
        // cache/101-instagram.png, built from the folder, the campaign id and the network.
        CampaignManager.isImageCached("cache", null, "101", "instagram");
        CampaignManager.isImageCached("cache", null, "101", "twitter");
        assertEquals("cache/101-instagram.png", CyveriaAPI.instagramImagePath);
    }
}
