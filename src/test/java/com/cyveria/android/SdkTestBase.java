package com.cyveria.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.provider.Settings;

import com.cyveria.backend.ReferralBackend;
import com.cyveria.wom.ShareUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the backend stand-in for each test, points the SDK at it, and clears the SDK's static
 * state afterwards the way the SDK does (LogOut), plus the statics LogOut leaves.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected ReferralBackend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = new ReferralBackend();
        SdkUtils.riUrl = backend.url() + "/ri";
        SdkUtils.avServiceV1Url = backend.url() + "/v1";
        SdkUtils.avServiceV2Url = backend.url() + "/v2";
        SdkUtils.httpsSdkBaseUrl = backend.url() + "/";
        SdkUtils.statsUrl = backend.url() + "/stats";
        SdkUtils.redirectUrl = backend.url() + "/r/";
        app = RuntimeEnvironment.getApplication();
        PreferenceStore.init(app);
        setDevice("device-1");
    }

    @After
    public void clearSdk() throws Exception {
        settle();
        CyveriaAPI.LogOut(app);
        ApiClient.sessionToken = null;
        ApiClient.registered = false;
        ResponseParser.cacheEnabled = false;
        CampaignManager.isInitialized = false;
        ShareUtils.rewardClaimed = false;
        SdkUtils.debugMode = false;
        SdkUtils.debugEnabled = false;
        SdkUtils.JsonHolder.json = null;
        CyveriaAPI.isPremiumUser = AVEnums.Premium.No;
        CyveriaAPI.WOM_CampaignImage = null;
        CyveriaAPI.WOM_CampaignBGImage = null;
        CyveriaAPI.setInstagramImagePath(null);
        CyveriaAPI.UserDetails.userAlreadyExists = false;
        CyveriaAPI.growthHackReadyListner = null;
        CyveriaAPI.campaignListner_Banner = null;
        CyveriaAPI.campaignListner_Popup = null;
        CyveriaCore.pendingListener = null;
        CyveriaCore.campaignListener = null;
        backend.stop();
    }

    /** Another device for the next registration: the backend tells users apart by device. */
    protected void setDevice(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** Idles the main looper, where AsyncTask results and the SDK's posts land, until done. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected static <T> T await(AtomicReference<T> answer) throws Exception {
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** Runs the SDK's background work until it has gone quiet. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** An app's init with its user details, waited on until the SDK has the user. */
    protected JSONObject initUser(String appKey, JSONObject userDetails) throws Exception {
        AtomicReference<JSONObject> session = new AtomicReference<>();
        CyveriaAPI.initWithAppKey(app, appKey, userDetails, (isInit, sessSettings) -> session.set(sessSettings));
        JSONObject answer = await(session);
        waitFor(() -> CyveriaCore.CampaignState.currentCampaign != null);
        settle();
        return answer;
    }

    /** Registers a user and returns its referral code; the next user starts as on a new device. */
    protected String registerReferrer(String appKey, String device) throws Exception {
        setDevice(device);
        initUser(appKey, new JSONObject().put("emailid", device + "@example.com"));
        String code = CyveriaCore.CampaignState.currentCampaign.ReferralCode;
        CyveriaAPI.LogOut(app);
        PreferenceStore.init(app);
        setDevice("device-1");
        return code;
    }

    /** Turns every network of the device on or off. */
    protected void setOnline(boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(online ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                    type, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** A share app as the package manager lists it for ACTION_SEND text/plain. */
    protected void installShareApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }
}
