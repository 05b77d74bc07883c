/*
 * Covers rewards on both sides of a referral: conversions of a referred friend, claims on install
 * and on sign-up, the referrer's pending reward and its acceptance, earnings and coupons, and
 * redeeming within the balance. referredFriend and referrerAfterFriendInstall set up the usual
 * pair of users on two devices and switch between them with LogOut and setDevice. In that setup
 * the friend's Install conversion pays the two rewards that later checks build on. Callbacks are
 * caught in AtomicReference holders and read with await, and offline work is replayed by calling
 * init once the network is back.
 */
package com.cyveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RewardJobTest extends SdkTestBase {

    /** A referred friend of a referrer registered on device-2. */
    private JSONObject referredFriend(String appKey) throws Exception {
        String referrerCode = registerReferrer(appKey, "device-2");
        return initUser(appKey, new JSONObject().put("emailid", "friend@example.com").put("referrercode", referrerCode));
    }

    /** The referrer of device-2 back in, after its friend's install paid both rewards. */
    private void referrerAfterFriendInstall() throws Exception {
        referredFriend("app-key-alpha");
        // The friend's Install conversion pays two rewards; settle lets the rest of that work
        // finish before logging out.
        CyveriaAPI.saveConversionEvent("Install", null, null);
        waitFor(() -> backend.records("rewards").size() == 2);
        settle();
        CyveriaAPI.LogOut(app);
        setDevice("device-2");
        initUser("app-key-alpha", new JSONObject().put("emailid", "device-2@example.com"));
    }

    private JSONObject referrerReward() throws Exception {
        AtomicReference<JSONObject> reward = new AtomicReference<>();
        CyveriaAPI.checkReferrerReward(app, reward::set);
        return await(reward);
    }

    @Test
    public void conversionOfAReferredFriendPaysTheFriendRewardAndOfflineEventsReplay() throws Exception {
        referredFriend("app-key-alpha");
        AtomicReference<JSONObject> conversion = new AtomicReference<>();
        AtomicReference<JSONObject> friendReward = new AtomicReference<>();
        // With the network off, neither listener is called and no rewards are created.
        setOnline(false);
        CyveriaAPI.onSuccessfullConversion(app, conversion::set);
        CyveriaAPI.checkFriendReward(app, friendReward::set);
        CyveriaAPI.saveConversionEvent("Install", null, null);
        settle();
        assertNull(conversion.get());
        assertTrue(backend.records("rewards").isEmpty());

        setOnline(true);
        // The next online init replays the Install event: the conversion listener gets success,
        // the friend reward is 50, and two rewards exist.
        CyveriaAPI.init(app, "app-key-alpha");
        assertTrue(await(conversion).getBoolean("success"));
        assertEquals(50, await(friendReward).getInt("reward"));
        assertEquals(2, backend.records("rewards").size());

        conversion.set(null);
        CyveriaAPI.onSuccessfullConversion(app, conversion::set);
        // Once online, a Purchase conversion is reported back and reaches the backend.
        CyveriaAPI.saveConversionEvent("Purchase", "9.99", "USD");
        assertTrue(await(conversion).getBoolean("success"));
        assertTrue(backend.records("conversions").toString().contains("Purchase"));
    }

    @Test
    public void claimRewardOnInstallPaysOnlyAReferredUser() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        setDevice("device-2");
        initUser("app-key-alpha", new JSONObject().put("emailid", "device-2@example.com"));
        // The referral code of this device-2 user is read before logging out, so the friend can
        // sign in with it later.
        String referrerCode = CyveriaCore.CampaignState.currentCampaign.ReferralCode;
        CyveriaAPI.claimRewardOnInstall(app, "device-2@example.com", (isSuccess, message) -> answer.set(isSuccess + message));
        // isSuccess + message joins the flag and the text, so one string compare checks both; a
        // user with no referrer is not eligible.
        assertEquals(false + SdkUtils.notEligibleMessage, await(answer));

        CyveriaAPI.LogOut(app);
        setDevice("device-1");
        // The friend signs in on device-1 with that code, so the claim below succeeds.
        initUser("app-key-alpha", new JSONObject().put("emailid", "friend@example.com").put("referrercode", referrerCode));
        answer.set(null);
        CyveriaAPI.claimRewardOnInstall(app, "friend@example.com", (isSuccess, message) -> answer.set(isSuccess + message));
        assertEquals(true + SdkUtils.rewardShortlyMessage, await(answer));
        assertEquals("friend@example.com", CyveriaAPI.getEmailIdFromAccounts(app));
    }

    @Test
    public void claimRewardOnSignUpPaysAReferredUser() throws Exception {
        referredFriend("app-key-beta");
        AtomicReference<String> answer = new AtomicReference<>();
        CyveriaAPI.claimRewardOnSignUp(app, (isSuccess, message) -> answer.set(isSuccess + message));
        assertEquals(true + SdkUtils.rewardShortlyMessage, await(answer));
        // The beta app pays the friend 10, where the alpha app paid 50.
        assertEquals(10, backend.records("rewards").get(0).getInt("reward"));
    }

    @Test
    public void referrerRewardArrivesAndAcceptingItClaimsIt() throws Exception {
        referrerAfterFriendInstall();
        JSONObject reward = referrerReward();
        // The referrer sees 100 pending.
        assertEquals("100", reward.getJSONArray("userpoints").getJSONObject(0).getString("pending"));
        JSONObject pending = reward.getJSONArray("rewards").getJSONObject(0);

        CyveriaAPI.acceptReward(new JSONObject().put("rewards", new JSONArray().put(
                new JSONObject().put("rewardid", pending.getString("rewardid")).put("state", "claimed"))));
        // The test watches the second of the two reward records until its state becomes claimed.
        waitFor(() -> backend.records("rewards").get(1).getString("state").equals("claimed"));
    }

    @Test
    public void earningsRewardsAndCouponsComeFromTheBackendsCredits() throws Exception {
        setDevice("device-2");
        initUser("app-key-alpha", new JSONObject().put("emailid", "device-2@example.com"));
        AtomicReference<UserRewardDetails> none = new AtomicReference<>();
        CyveriaAPI.GetUserRewardDetails(none::set, "101");
        // A user with no referrals gets a total of 0 and an empty referred-users list.
        assertEquals("0", await(none).TotalRewarded);
        assertTrue(none.get().ReferredUsers.isEmpty());
        CyveriaAPI.LogOut(app);

        referrerAfterFriendInstall();
        AtomicReference<String> earnings = new AtomicReference<>();
        CyveriaAPI.getUserEarnings(CyveriaCore.CampaignState.currentCampaign, earnings::set);
        // After the friend's install, the referrer has earned 100, all of it still pending.
        assertEquals("You have earned 100 points", await(earnings));

        AtomicReference<UserRewardDetails> details = new AtomicReference<>();
        CyveriaAPI.GetUserRewardDetails(details::set, "101");
        assertEquals("100", await(details).TotalRewarded);
        assertEquals("100", details.get().TotalPending);
        assertEquals("0", details.get().TotalClaimed);
        assertEquals("friend@example.com", details.get().ReferredUsers.get(0).UserEmailID);

        AtomicReference<JSONObject> rewards = new AtomicReference<>();
        CyveriaAPI.getUserRewardDetails(rewards::set);
        // The raw reward details hold a single reward for the referrer.
        assertEquals(1, await(rewards).getJSONArray("rewards").length());

        AtomicReference<List<CouponDetails>> coupons = new AtomicReference<>();
        CyveriaAPI.getUserCoupons((isSuccess, list) -> coupons.set(list));
        // The first coupon carries the value 100.
        assertEquals("100", await(coupons).get(0).couponValue);
    }

    @Test
    public void redeemStaysWithinTheBalanceAndFailsWhileTheSdkIsDisabled() throws Exception {
        referrerAfterFriendInstall();
        JSONObject pending = referrerReward().getJSONArray("rewards").getJSONObject(0);
        CyveriaAPI.acceptReward(new JSONObject().put("rewards", new JSONArray().put(
                new JSONObject().put("rewardid", pending.getString("rewardid")).put("state", "claimed"))));
        waitFor(() -> backend.records("rewards").get(1).getString("state").equals("claimed"));

        JSONObject sixty = new JSONObject().put("rewards", new JSONArray().put(new JSONObject().put("reward", 60)));
        AtomicReference<Boolean> redeemed = new AtomicReference<>();
        // After 100 is claimed, redeeming 60 succeeds and a second 60, which would make 120 in
        // total, is refused.
        CyveriaAPI.Redeem(sixty, redeemed::set);
        assertTrue(await(redeemed));
        redeemed.set(null);
        CyveriaAPI.Redeem(sixty, redeemed::set);
        assertFalse(await(redeemed));

        backend.app("app-key-alpha").put("disabled", true);
        CyveriaAPI.init(app, "app-key-alpha");
        waitFor(() -> PreferenceStore.getBoolean("is_sdk_disabled"));
        backend.app("app-key-alpha").put("disabled", false);
        redeemed.set(null);
        // While the SDK is disabled, a Redeem of 10 fails; the result is read without await, so
        // the test expects the callback to run before Redeem returns.
        CyveriaAPI.Redeem(new JSONObject().put("rewards", new JSONArray().put(new JSONObject().put("reward", 10))), redeemed::set);
        assertFalse(redeemed.get());
        // Across all users, only the first 60 was redeemed.
        assertEquals(60, backend.users.values().stream().mapToInt(user -> user.optInt("redeemed")).sum());
    }
}
