package com.cyveria.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.PopupWindow;

import com.cyveria.wom.Items;
import com.cyveria.wom.ReferrerDetails;
import com.cyveria.wom.ShareUtils;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public final class CyveriaCore {
    public static Context appContext;
    private static String apiKey;
    private static PreferenceStore preferences;
    protected static CyveriaAPI.CampaignReadyListnerSDK campaignListener;
    protected static String campaignName;
    protected static CyveriaAPI.CampaignReadyListnerSDK pendingListener;
    protected static String pendingCampaign;
    /**
     * Ready campaigns go through the asynchronous path as regular launches, not as growth hacks.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK campaignReadyListener = new CyveriaAPI.CampaignReadyListnerSDK() {
        @Override
        public final void onCampaignReady(String str) {
            CyveriaCore.launchCampaignAsync(str, false);
        }
    };
    protected static CyveriaAPI.CampaignReadyListnerSDK growthHackReadyListener = new CyveriaAPI.CampaignReadyListnerSDK() {
        // The loading flag and the pending listener are cleared before launching, so a new request
        // is not held back by the old one.
        @Override
        public final void onCampaignReady(String str) {
            try {
                CampaignManager.isInitialized = false;
                CyveriaCore.pendingListener = null;
                CyveriaCore.launchCampaign(str, false);
            } catch (Exception e) {
            }
        }
    };
    protected static CyveriaAPI.ReferrerDetailsListner referrerDetailsListener = new CyveriaAPI.ReferrerDetailsListner() {
        @Override
        public final void onReferrerDetailsReady(ReferrerDetails referrerDetails) {
            try {
                CyveriaAPI.InvokeWelcomeScreen(referrerDetails);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shared static campaign state. logOut clears every field.
     */
    public static final class CampaignState {
        static SocialActions selectedAction;
        static CampaignDetails lastCampaign;
        public static CampaignDetails currentCampaign;
        public static ReferrerDetails referrerDetails;
    }

    /**
     * The store is created lazily. Its getters are static, so the bare preferences() calls
     * elsewhere only make sure it exists before a read.
     */
    static PreferenceStore preferences() {
        if (preferences == null) {
            return preferences = new PreferenceStore(appContext);
        }
        return preferences;
    }

    protected static String getReferralCode() {
        preferences();
        return PreferenceStore.getString("referralcode");
    }

    protected static String getAttributionSetting() {
        preferences();
        return PreferenceStore.getString("attributionsetting");
    }

    protected static boolean isAttributionConfirmed() {
        preferences();
        return PreferenceStore.getBoolean("isattributionconfirmed");
    }

    protected static boolean isExistingUser() {
        preferences();
        return PreferenceStore.getBoolean("isexistinguser");
    }

    /**
     * A null key falls back to "cyveria.appkey" from the assets properties file. Without a
     * network connection, only the key is saved.
     */
    public static void initialize(Context context, String str) {
        if (context == null) {
            SdkUtils.logIfEnabled("CyveriaSDK", "context should not be null");
            return;
        }
        try {
            // Only the application context is kept, so this static field never holds an Activity.
            appContext = context.getApplicationContext();
            PreferenceStore.init(appContext);
            if (str == null) {
                str = readPropertiesFile(appContext);
            }
            if (SdkUtils.isNetworkConnected(appContext)) {
                if (!TextUtils.isEmpty(str)) {
                    apiKey = str.trim();
                    saveApiKey();
                    ApiClient apiClient = new ApiClient(appContext);
                    try {
                        // A known API key without a user key triggers a user fetch. When both keys
                        // are present, listeners are notified right away and RI is sent.
                        if (TextUtils.isEmpty(UserPrefs.getUserKey()) && !TextUtils.isEmpty(UserPrefs.getApiKey())) {
                            ResponseParser.cacheEnabled = true;
                            apiClient.execute2(SdkUtils.ApiEndpoint.GetUser, null);
                        } else if (!TextUtils.isEmpty(UserPrefs.getApiKey()) && !TextUtils.isEmpty(UserPrefs.getUserKey())) {
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("userkey", UserPrefs.getUserKey());
                            CyveriaAPI.notifyInit(true, jSONObject);
                            apiClient.execute2(SdkUtils.ApiEndpoint.RI, null);
                        }
                        try {
                            preferences();
                            // The first launch date is written once. The launch count goes up on
                            // every initialization that has a network connection and a key.
                            if (PreferenceStore.getString("firstlaunchdate") == null) {
                                preferences();
                                PreferenceStore.putString("firstlaunchdate", SdkUtils.formatDate(new Date()));
                            }
                            preferences();
                            preferences();
                            PreferenceStore.putInt("launchescount", PreferenceStore.getLaunchesCount() + 1);
                        } catch (Exception e) {
                        }
                    } catch (Exception e2) {
                    }
                }
                if (CyveriaAPI.referrerRewardListner != null) {
                    claimReferrerReward();
                }
                if (SdkUtils.debugMode && !ShakeDetector.isListening()) {
                    ShakeDetector.register(appContext);
                    return;
                }
                return;
            }
            if (!TextUtils.isEmpty(str)) {
                apiKey = str.trim();
                saveApiKey();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Changing to a different API key logs the user out. sessionJson is read before LogOut and
     * restored afterwards, so it survives the reset. Otherwise it would be lost, since logOut sets
     * it to null.
     */
    private static void saveApiKey() {
        preferences();
        String string = PreferenceStore.getString("apikey");
        if (string != null && apiKey != null && !apiKey.equals(string)) {
            JSONObject jSONObject = SdkUtils.sessionJson;
            CyveriaAPI.LogOut(appContext);
            PreferenceStore.init(appContext);
            SdkUtils.sessionJson = jSONObject;
        }
        preferences();
        PreferenceStore.putString("apikey", apiKey);
        UserPrefs.loadSessionPrefs(appContext);
        if (UserPrefs.getUserKey() == null) {
            if (!TextUtils.isEmpty(null)) {
                UserPrefs.userKey = null;
                preferences();
                PreferenceStore.putString("userkey", null);
            }
            return;
        }
        boolean debugMode = SdkUtils.debugMode;
    }

    /**
     * Clearing the field forces the next preferences() call to build a new store after the clear.
     */
    protected static void logOut(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        preferences();
        PreferenceStore.clear();
        preferences = null;
        ApiClient.userKey = null;
        SdkUtils.sessionJson = null;
        UserPrefs.userKey = null;
        UserPrefs.statsId = null;
        UserPrefs.address = null;
        UserPrefs.city = null;
        UserPrefs.state = null;
        UserPrefs.country = null;
        UserPrefs.sessionToken = null;
        UserPrefs.campaignList = null;
        UserPrefs.userName = null;
        UserPrefs.userEmail = null;
        UserPrefs.userIdInStore = null;
        UserPrefs.profileImage = null;
        CyveriaAPI.avclkID = null;
        CyveriaAPI.referralCode_From_InstallReferrer = null;
        CampaignState.selectedAction = null;
        CampaignState.lastCampaign = null;
        CampaignState.currentCampaign = null;
        CampaignState.referrerDetails = null;
    }

    /**
     * Only non-premium users see a launch. Word-of-mouth, or a due check, launches now. Otherwise
     * the campaigns are refreshed if a user is known.
     */
    protected static void showLaunchBar(Activity activity, AVEnums.GH gh) {
        try {
            if (activity == null) {
                SdkUtils.logIfEnabled("CyveriaSDK", "activity should not be null");
            } else if (CyveriaAPI.isPremiumUser.equals(AVEnums.Premium.No)) {
                readPropertiesFile(appContext);
                if (gh.equals(AVEnums.GH.Word_of_Mouth) || isCampaignCheckDue()) {
                    launchCampaignAsync(gh.name(), true);
                } else if (!TextUtils.isEmpty(UserPrefs.getUserKey())) {
                    new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.GetUserCampaigns, null);
                }
            }
        } catch (Exception e) {
            SdkUtils.logIfEnabled("CyveriaSDK", "Error in displaying lauch bar deatils " + e.getMessage());
        }
    }

    protected static void launchCampaign(String str, boolean z) {
        launchCampaignWithFlags(str, true, z);
    }

    /**
     * z picks the growth-hack listener over the campaign-ready listener for every result. z2
     * allows a refresh from the server after a launch has been started.
     */
    protected static void launchCampaignWithFlags(final String str, final boolean z, boolean z2) {
        try {
            if (appContext == null) {
                SdkUtils.logIfEnabled("CyveriaSDK", "activity should not be null");
                if (z) {
                    pendingListener = null;
                    CyveriaAPI.notifyGrowthHackCampaignReady(null);
                    return;
                }
                CyveriaAPI.notifyCampaignReady(null);
                return;
            }
            CampaignManager.setCampaignFlag(str, z);
            // Requests other than growth-hack or word-of-mouth wait until campaign details are
            // ready. No null is sent while cacheEnabled is set.
            if (!z && !str.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.toString())) {
                preferences();
                if (!PreferenceStore.isCampaignDetailsReady()) {
                    if (!ResponseParser.cacheEnabled) {
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                    return;
                }
            }
            final String campaignId = getCampaignName(str, true);
            // A campaign id stored as the text "null" is treated as no campaign.
            if (campaignId != null && !campaignId.equals("null")) {
                // A word-of-mouth request reuses the campaign already prepared instead of
                // rebuilding it.
                if (str.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.toString()) && CampaignState.currentCampaign != null) {
                    if (z) {
                        CyveriaAPI.notifyGrowthHackCampaignReady(CampaignState.currentCampaign);
                    } else if (checkLaunchConditions(CampaignState.currentCampaign)) {
                        CyveriaAPI.notifyCampaignReady(CampaignState.currentCampaign);
                    } else {
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                } else {
                    // Campaign details are built on a separate thread, so results reach the
                    // listeners from that thread.
                    new Thread() {
                        @Override
                        public final void run() {
                            try {
                                CyveriaCore.preferences();
                                CampaignManager.parseCampaignList(PreferenceStore.getString("listofcampaigns"), null);
                                CyveriaCore.preferences();
                                CampaignDetails buildCampaignDetails = CampaignManager.buildCampaignDetails(PreferenceStore.getCampaignKey(campaignId), null, str, CyveriaCore.appContext, true);
                                if (buildCampaignDetails != null) {
                                    buildCampaignDetails.growthHackTypeName = str;
                                    buildCampaignDetails.growthHackType = Enum.valueOf(AVEnums.GH.class, str);
                                    // Growth-hack launches skip the launch conditions, while
                                    // regular launches must pass them.
                                    if (!z) {
                                        if (CyveriaCore.checkLaunchConditions(buildCampaignDetails)) {
                                            if (!str.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.name())) {
                                                CampaignState.lastCampaign = buildCampaignDetails = CyveriaCore.collectSocialActionNames(buildCampaignDetails);
                                            } else if (str.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.name())) {
                                                CampaignState.currentCampaign = buildCampaignDetails = CyveriaCore.prepareShareDetails(buildCampaignDetails);
                                            }
                                            CyveriaAPI.notifyCampaignReady(buildCampaignDetails);
                                            CyveriaCore.saveLastLaunchDate();
                                            return;
                                        }
                                        CyveriaAPI.notifyCampaignReady(null);
                                        return;
                                    }
                                    CyveriaAPI.notifyGrowthHackCampaignReady(CyveriaCore.prepareShareDetails(buildCampaignDetails));
                                    CyveriaCore.saveLastLaunchDate();
                                    return;
                                }
                                if (!ResponseParser.cacheEnabled) {
                                    if (z) {
                                        CyveriaCore.pendingListener = null;
                                        CyveriaAPI.notifyGrowthHackCampaignReady(null);
                                        return;
                                    }
                                    CyveriaAPI.notifyCampaignReady(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (z) {
                                    CyveriaCore.pendingListener = null;
                                    CyveriaAPI.notifyGrowthHackCampaignReady(null);
                                    return;
                                }
                                CyveriaAPI.notifyCampaignReady(null);
                            }
                        }
                    }.start();
                }
                // This refresh runs after the build thread has been started, so both can be in
                // progress at the same time.
                if (z2 && (SdkUtils.debugMode || !isCampaignCheckDue())) {
                    launchDefaultCampaign(z);
                    return;
                }
            } else {
                // With no matching campaign but an API key present, the campaign list is fetched
                // again instead of reporting none.
                if (!ResponseParser.cacheEnabled && !TextUtils.isEmpty(UserPrefs.getApiKey())) {
                    launchDefaultCampaign(z);
                    return;
                }
                if (!ResponseParser.cacheEnabled) {
                    if (z) {
                        pendingListener = null;
                        CyveriaAPI.notifyGrowthHackCampaignReady(null);
                    } else {
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                    SdkUtils.logIfEnabled("CyveriaSDK", "you don't have any active campaigns for " + str);
                }
            }
        } catch (Exception e) {
            CyveriaAPI.notifyCampaignReady(null);
        }
    }

    private static void launchDefaultCampaign(boolean z) {
        ApiClient apiClient = new ApiClient(appContext);
        // The instance is created only so that the static reads below have a store behind them.
        new PreferenceStore(appContext);
        if (!TextUtils.isEmpty(PreferenceStore.getString("userkey"))) {
            ResponseParser.cacheEnabled = true;
            apiClient.execute2(SdkUtils.ApiEndpoint.GetUserCampaigns, null);
            return;
        }
        // Without a user key, nothing is fetched. Only a growth-hack request gets the current
        // campaign back, which may be null.
        if (z) {
            CyveriaAPI.notifyGrowthHackCampaignReady(CampaignState.currentCampaign);
        }
    }

    /**
     * Builds the campaign as word-of-mouth and keeps it as the current campaign. No listener is
     * notified.
     */
    protected static void launchCampaignInThread(final String str) {
        new Thread() {
            @Override
            public final void run() {
                try {
                    CyveriaCore.preferences();
                    CampaignManager.parseCampaignList(PreferenceStore.getString("listofcampaigns"), null);
                    String campaignId = CyveriaCore.getCampaignName(str, true);
                    CyveriaCore.preferences();
                    CampaignDetails buildCampaignDetails = CampaignManager.buildCampaignDetails(PreferenceStore.getCampaignKey(campaignId), null, AVEnums.GH.Word_of_Mouth.toString(), CyveriaCore.appContext, true);
                    if (buildCampaignDetails != null) {
                        buildCampaignDetails.growthHackTypeName = str;
                        buildCampaignDetails.growthHackType = Enum.valueOf(AVEnums.GH.class, str);
                        CampaignState.currentCampaign = CyveriaCore.prepareShareDetails(buildCampaignDetails);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    protected static void saveLastLaunchDate() {
        preferences();
        PreferenceStore.putString("lastlaunchdate", SdkUtils.formatDate(new Date()));
    }

    /**
     * With z true, a growth-hack type is mapped to its campaign id. A campaign id is mapped back
     * to its type whatever z is. The first entry that matches either way wins.
     */
    protected static String getCampaignName(String str, boolean z) {
        preferences();
        String string = PreferenceStore.getString("listofcampaigns");
        if (!TextUtils.isEmpty(string)) {
            List parseCampaignList = CampaignManager.parseCampaignList(string, null);
            for (int i = 0; i < parseCampaignList.size(); i++) {
                if (z && str.equalsIgnoreCase(((CampaignEntry) parseCampaignList.get(i)).growthHackType)) {
                    return ((CampaignEntry) parseCampaignList.get(i)).campaignId;
                }
                if (str.equalsIgnoreCase(((CampaignEntry) parseCampaignList.get(i)).campaignId)) {
                    return ((CampaignEntry) parseCampaignList.get(i)).growthHackType;
                }
            }
        }
        return null;
    }

    protected static void launchCampaignAsync(String str, boolean z) {
        try {
            campaignListener = null;
            launchCampaignWithFlags(str, false, z);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails returns false. A condition
     * that is absent is skipped. A null campaign lands in the catch and yields false. The
     * remaining checks handle their own parse errors by passing.
     */
    public static boolean checkLaunchConditions(CampaignDetails campaignDetails) {
        boolean z = false;
        try {
            if (campaignDetails.daysAfterLaunch != null) {
                if (!checkDaysAfterLaunch(campaignDetails.daysAfterLaunch)) {
                    SdkUtils.logIfEnabled("CyveriaSDK", "DaysAfterlaunch condition failed");
                    return false;
                }
                z = true;
            }
            if (campaignDetails.numberOfLaunches != null) {
                if (!checkNumberOfLaunches(campaignDetails.numberOfLaunches)) {
                    SdkUtils.logIfEnabled("CyveriaSDK", "NumberofLaunches condition failed");
                    return false;
                }
                z = true;
            }
            if (campaignDetails.forEveryNDays != null) {
                if (!checkForEveryNDays(campaignDetails.forEveryNDays)) {
                    SdkUtils.logIfEnabled("CyveriaSDK", "ForEveryNDays condition failed");
                    return false;
                }
                z = true;
            }
            if (campaignDetails.onRemindMeLater != null) {
                if (!checkRemindLater(campaignDetails.onRemindMeLater, campaignDetails.CampaignId)) {
                    SdkUtils.logIfEnabled("CyveriaSDK", "OnRemindMeLater condition failed");
                    return false;
                }
                z = true;
            } else {
                z = true;
            }
            if (campaignDetails.couponsPerUser != null) {
                if (!checkCouponsPerUser(campaignDetails.couponsPerUser, campaignDetails.CampaignId)) {
                    SdkUtils.logIfEnabled("CyveriaSDK", "CouponsperUser condition failed");
                    return false;
                }
                z = true;
            }
            // Impression and remind-later limits are always checked, even when every other
            // condition is absent.
            if (checkMaxImpressions(campaignDetails.showCampaignFor, campaignDetails.limitForRemindMeLater, campaignDetails.CampaignId)) {
                return true;
            }
            SdkUtils.logIfEnabled("CyveriaSDK", "Failed max impressions or max remind later clicks");
            return false;
        } catch (Exception e) {
            new StringBuilder("Error in launchdetails setting method ").append(e.getMessage());
            return z;
        }
    }

    /**
     * Names match ignoring case. The first match wins, and null means none matched.
     */
    public static SocialActions findSocialAction(List<SocialActions> list, String str) {
        for (int i = 0; i < list.size(); i++) {
            if (str.equalsIgnoreCase(list.get(i).socialActionName)) {
                return list.get(i);
            }
        }
        return null;
    }

    public static String findAppName(ArrayList<Items> arrayList, String str) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (str.equalsIgnoreCase(arrayList.get(i).packagename)) {
                return arrayList.get(i).appname;
            }
        }
        return null;
    }

    /**
     * Only the part of onRemindMeLater before the first dash is stored, together with today's
     * date. The remind-later click is counted before the details are written.
     */
    public static void saveRemindLater(CampaignDetails campaignDetails) {
        try {
            if (campaignDetails != null) {
                String campaignId = campaignDetails.CampaignId;
                String str = campaignDetails.onRemindMeLater;
                try {
                    if (str != null) {
                        String str2 = str.split("-")[0];
                        recordCampaignView(campaignId, true);
                        String string2 = PreferenceStore.getString("remindlatercampaigndetails");
                        if (string2 != null) {
                            String[] split = string2.split(";");
                            int length = split.length;
                            for (int i = 0; i < length; i++) {
                                String entry = split[i];
                                String[] split2 = entry.split("&");
                                if (split2[0] != null && split2[0].equals(campaignId)) {
                                    split[i] = campaignId + "&" + str2 + "&" + SdkUtils.formatDate(new Date());
                                    PreferenceStore.putString("remindlatercampaigndetails", TextUtils.join(";", split));
                                    return;
                                }
                            }
                            PreferenceStore.putString("remindlatercampaigndetails", string2 + ";" + campaignId + "&" + str2 + "&" + SdkUtils.formatDate(new Date()));
                            return;
                        }
                        PreferenceStore.putString("remindlatercampaigndetails", campaignId + "&" + str2 + "&" + SdkUtils.formatDate(new Date()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * A value with a comma takes its count from the first comma field and its unit from the second.
     * Otherwise the leading count is in days, and 0 means no restriction.
     */
    private static boolean checkForEveryNDays(String str) {
        try {
            if (str.contains(",")) {
                return checkDaysSinceLaunch(str.split(",")[1].split("-")[0], Integer.parseInt(str.split(",")[0]));
            }
            return Integer.parseInt(str.split("-")[0]) == 0 ? true : checkDaysSinceLaunch("days", Integer.parseInt(str.split("-")[0]));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The stored entry reads "campaignId&value&date". Days since that date are compared against
     * the campaign's "days-operatorCode" rule. With no stored entry for the campaign, it passes.
     */
    private static boolean checkRemindLater(String str, String str2) {
        try {
            if (str == null) {
                return true;
            }
            preferences();
            String string = PreferenceStore.getString("remindlatercampaigndetails");
            if (string == null) {
                return true;
            }
            for (String str3 : string.split(";")) {
                if (str3.split("&")[0].equals(str2)) {
                    String[] split2 = str.split("-");
                    return compareRange(str3.split("&")[2], false, split2[0], -1, Integer.parseInt(split2[1]));
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Entries read "campaignId%date" and are joined by ";". A nonzero limit N passes once N whole
     * days have passed since that date. For example, N = 2 with 3 days passed gives 3 >= 2, true.
     * A campaign with no recorded coupon passes.
     */
    private static boolean checkCouponsPerUser(String str, String str2) {
        try {
            if (Integer.parseInt(str) == 0) {
                return true;
            }
            preferences();
            String string = PreferenceStore.getString("couponsdistributed");
            if (string == null || TextUtils.isEmpty(str)) {
                return true;
            }
            for (String str3 : string.split(";")) {
                String[] split = str3.split("%");
                if (split[0] != null && split[0].equals(str2) && !TextUtils.isEmpty(split[1])) {
                    return (SdkUtils.currentTimeMillis() - SdkUtils.parseDate(split[1])) / SdkUtils.oneDayMillis >= Integer.parseInt(str);
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * This passes once at least i whole units ("hours", "days", "weeks" or "months") have passed
     * since the last launch date. For example, with i = 1 and 30 hours passed, "days" gives
     * 30/24 = 1 and passes, while 20 hours gives 0 and fails. An unknown unit counts in days. A
     * missing date or unit passes.
     */
    private static boolean checkDaysSinceLaunch(String str, int i) {
        try {
            preferences();
            String string = PreferenceStore.getString("lastlaunchdate");
            if (TextUtils.isEmpty(string) || str == null) {
                return true;
            }
            long j = SdkUtils.oneDayMillis;
            if (str.equalsIgnoreCase("hours")) {
                j = SdkUtils.oneHourMillis;
            }
            if (str.equalsIgnoreCase("days")) {
                j = SdkUtils.oneDayMillis;
            }
            if (str.equalsIgnoreCase("weeks")) {
                j = SdkUtils.oneWeekMillis;
            }
            if (str.equalsIgnoreCase("months")) {
                j = SdkUtils.oneMonthMillis;
            }
            return (SdkUtils.currentTimeMillis() - SdkUtils.parseDate(string)) / j >= i;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The value reads "days-operatorCode", or "a,b-operatorCode". A day count of 0 or less, or no
     * stored first-launch date, passes.
     */
    private static boolean checkDaysAfterLaunch(String str) {
        try {
            preferences();
            String string = PreferenceStore.getString("firstlaunchdate");
            String[] split = str.split("-");
            if (string == null || Integer.parseInt(split[0].split(",")[0]) <= 0) {
                return true;
            }
            return compareRange(string, false, split[0], -1, Integer.parseInt(split[1]));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Launch thresholds below 2 always pass, so the check applies only from the second launch on.
     */
    private static boolean checkNumberOfLaunches(String str) {
        try {
            String[] split = str.split("-");
            int parseInt = Integer.parseInt(split[1]);
            if (Integer.parseInt(split[0].split(",")[0]) < 2) {
                return true;
            }
            String launches = split[0];
            preferences();
            return compareRange(null, true, launches, PreferenceStore.getLaunchesCount(), parseInt);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * This returns true when no check date is stored, or when less than one
     * campaignCheckIntervalMillis has passed since it. A date that cannot be read returns false.
     */
    private static boolean isCampaignCheckDue() {
        try {
            preferences();
            String string = PreferenceStore.getString("lastcampaigncheckeddate");
            if (TextUtils.isEmpty(string)) {
                return true;
            }
            long interval = SdkUtils.campaignCheckIntervalMillis;
            // Integer division means only a whole interval counts as elapsed. For example, with a
            // 24-hour interval and 23 hours passed, 0 <= 0 gives true.
            return (SdkUtils.currentTimeMillis() - SdkUtils.parseDate(string)) / interval <= 0L;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * i is the lower bound and i2 the upper bound, or the current launch count when z is true. i3
     * is an operator code resolved by ConditionOperator.fromCode. For dates (z false), elapsed
     * whole days since str are compared, and for launches (z true) the stored launch count. For
     * example, bounds 5 and 10 with inbetween pass only for 6 to 9 days, because both ends are
     * strict. An operator not listed here passes.
     */
    private static boolean compareValues(String str, boolean z, int i, int i2, int i3) {
        try {
            SdkUtils.ConditionOperator fromCode = SdkUtils.ConditionOperator.fromCode(i3);
            long elapsedDays = z ? PreferenceStore.getLaunchesCount() : 0L;
            if (!z) {
                elapsedDays = (SdkUtils.currentTimeMillis() - SdkUtils.parseDate(str)) / SdkUtils.oneDayMillis;
            } else if (fromCode == SdkUtils.ConditionOperator.equalto) {
                return i2 >= i;
            }
            if (fromCode == SdkUtils.ConditionOperator.lessthan) {
                return elapsedDays < i;
            }
            if (fromCode == SdkUtils.ConditionOperator.greaterthan) {
                return elapsedDays > i;
            }
            if (fromCode == SdkUtils.ConditionOperator.equalto) {
                return elapsedDays >= i;
            }
            if (fromCode != SdkUtils.ConditionOperator.inbetween) {
                return true;
            }
            return elapsedDays > i && elapsedDays < i2;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * A value with a comma, such as "5,10", supplies both bounds. Otherwise i is passed on as the
     * second argument. Any parse failure counts as a pass.
     */
    private static boolean compareRange(String str, boolean z, String str2, int i, int i2) {
        try {
            if (str2.contains(",")) {
                String[] split = str2.split(",");
                return compareValues(str, z, Integer.parseInt(split[0]), Integer.parseInt(split[1]), i2);
            }
            return compareValues(str, z, Integer.parseInt(str2), i, i2);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Each "campaignsprevious" entry reads "campaignId-impressions-remindLaterClicks", and entries
     * are joined by ":". Only the part before the first dash of each limit is used, and 0 means no
     * limit. With both limits set, the campaign is blocked once either count reaches its limit.
     * For example, a max impressions of "3-x" and a stored "c1-3-0" block c1.
     */
    private static boolean checkMaxImpressions(String str, String str2, String str3) {
        try {
            String string = PreferenceStore.getString("campaignsprevious");
            int parseInt = TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str.split("-")[0]);
            int parseInt2 = TextUtils.isEmpty(str2) ? 0 : Integer.parseInt(str2.split("-")[0]);
            if (string == null) {
                return true;
            }
            for (String str4 : string.split(":")) {
                String[] split = str4.split("-");
                if (split[0] != null && split[0].equals(str3)) {
                    if (parseInt == 0 && parseInt2 == 0) {
                        return true;
                    }
                    if (parseInt == 0 && parseInt2 != 0) {
                        return Integer.parseInt(split[2]) < parseInt2;
                    }
                    if (parseInt != 0 && parseInt2 == 0) {
                        return Integer.parseInt(split[1]) < parseInt;
                    }
                    if (Integer.parseInt(split[1]) >= parseInt || Integer.parseInt(split[2]) >= parseInt2) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Pass false to count an impression (second field) or true to count a remind-later click
     * (third field). For example, "c1-2-0" with false becomes "c1-3-0". When nothing is stored
     * for the campaign yet, its entry starts as one impression and zero clicks.
     */
    protected static void recordCampaignView(String str, boolean z) {
        try {
            String string = PreferenceStore.getString("campaignsprevious");
            if (string != null) {
                String[] split = string.split(":");
                int length = split.length;
                for (int i = 0; i < length; i++) {
                    String str2 = split[i];
                    String[] split2 = str2.split("-");
                    if (split2[0] != null && split2[0].equals(str)) {
                        if (!z) {
                            split2[1] = String.valueOf(Integer.parseInt(split2[1]) + 1);
                        } else {
                            split2[2] = String.valueOf(Integer.parseInt(split2[2]) + 1);
                        }
                        split[i] = split2[0] + "-" + split2[1] + "-" + split2[2];
                        PreferenceStore.putString("campaignsprevious", TextUtils.join(":", split));
                        return;
                    }
                }
                PreferenceStore.putString("campaignsprevious", string + ":" + str + "-1-0");
                return;
            }
            PreferenceStore.putString("campaignsprevious", str + "-1-0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields not supplied by the caller are sent explicitly as null, and the message is
     * URL-encoded.
     */
    private static JSONObject buildSocialActionJson(String str, String str2, String str3, String str4) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("apikey", UserPrefs.getApiKey());
            jSONObject.put("userkey", UserPrefs.getUserKey());
            jSONObject.put("campaignid", str2);
            jSONObject.put("shortcode", str3);
            jSONObject.put("socialActionId", str);
            jSONObject.put("FBAccessToken", null);
            jSONObject.put("emailid", null);
            jSONObject.put("username", CampaignManager.encodeUrl(null));
            jSONObject.put("TwitterHandle", null);
            jSONObject.put("TwitterAccessToken", null);
            jSONObject.put("TwitterSecret", null);
            jSONObject.put("TwitterFriends", null);
            jSONObject.put("TwitterFollowers", null);
            jSONObject.put("TwitterProfilePicture", null);
            jSONObject.put("shareMessage", CampaignManager.encodeUrl(str4));
            jSONObject.put("productdetails", CampaignManager.encodeUrl(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    public static JSONObject createSocialActionJson(String str, String str2, String str3, String str4) {
        return buildSocialActionJson(str, str2, str3, str4);
    }

    /**
     * The keys recognized here set static SdkUtils fields as well as the returned app key. This
     * returns null when the file has no app key or cannot be read. The error is logged only while
     * no API key has been set.
     */
    public static String readPropertiesFile(Context context) {
        String str = null;
        try {
            InputStream open = context.getResources().getAssets().open("cyveria.properties");
            Properties properties = new Properties();
            properties.load(open);
            open.close();
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String str2 = (String) entry.getKey();
                String str3 = (String) entry.getValue();
                if (str2.equals("twitter.com.consumer_key")) {
                    SdkUtils.currentAppKey = str3.trim();
                }
                if (str2.equals("twitter.com.consumer_secret")) {
                    SdkUtils.currentAppSecret = str3.trim();
                }
                if (str2.equals("graph.facebook.com.consumer_key")) {
                    SdkUtils.deviceId = str3.trim();
                }
                if (str2.equals("cyveria.appkey")) {
                    str = str3.trim();
                }
                if (str2.equals("cyveria.debug")) {
                    SdkUtils.debugMode = Boolean.parseBoolean(str3.trim());
                }
            }
        } catch (Exception e) {
            if (apiKey == null) {
                SdkUtils.logIfEnabled("CyveriaSDK", "problem in getting details from cyveria.properties.");
            }
        }
        return str;
    }

    /**
     * The impression is counted locally first, and that count feeds checkMaxImpressions. The two
     * flags then mark the request as an impression, not a click.
     */
    protected static void recordImpression(String str) {
        recordCampaignView(str, false);
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.RecordImpressionsClicks, new String[]{str, "true", "false"});
    }

    protected static void recordClick(String str) {
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.RecordImpressionsClicks, new String[]{str, "false", "true"});
    }

    protected static void getUserPoints(CampaignDetails campaignDetails) {
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.GetUserPoints, new String[]{campaignDetails.CampaignId});
    }

    protected static void setCustomUrl(String str) {
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.SetCustomurl, new String[]{str});
    }

    /**
     * No request is made until a user key exists.
     */
    protected static void claimReferrerReward() {
        if (!TextUtils.isEmpty(UserPrefs.getUserKey())) {
            new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.ClaimReferrerReward, null);
        }
    }

    protected static void getCampaignTerms(String str) {
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.GetCampaignTerms, new String[]{str});
    }

    protected static void updateReferrerKey(String str) {
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.UpdateReferrerKey, new String[]{str});
    }

    protected static void submitReferralCode(String str) {
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.SubmitReferralCode, new String[]{str});
    }

    protected static void registerDebug() {
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.debugregister, null);
    }

    /**
     * An empty JSON object or an unknown user sends nothing.
     */
    protected static void updateRewardStatus(JSONObject jSONObject) {
        try {
            if (!TextUtils.isEmpty(UserPrefs.getUserKey()) && jSONObject != null) {
                if (jSONObject.length() > 0) {
                    new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.UpdateRewardStatus, new String[]{jSONObject.toString()});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty reward id, coupon code or app key keeps the previous value. The referrer key and
     * session token are always cleared.
     */
    protected static void updateAppUserInfo(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9) {
        String str10;
        if (TextUtils.isEmpty(str3)) {
            str10 = UserPrefs.userIdInStore;
        } else {
            str10 = str3;
        }
        UserPrefs.userIdInStore = str10;
        UserPrefs.setUserEmail(str);
        if (TextUtils.isEmpty(str4)) {
            str10 = UserPrefs.profileImage;
        } else {
            str10 = str4;
        }
        UserPrefs.profileImage = str10;
        if (TextUtils.isEmpty(str2)) {
            str10 = UserPrefs.userName;
        } else {
            str10 = str2;
        }
        UserPrefs.userName = str10;
        UserPrefs.address = null;
        UserPrefs.city = str5;
        UserPrefs.state = str6;
        UserPrefs.country = str7;
        UserPrefs.sessionToken = null;
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.UpdateAppUserInfo, new String[]{str8, str9});
    }

    protected static void checkAttribution(String str) {
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.CheckAttribution, new String[]{str});
    }

    protected static void getUserCoupons() {
        if (!TextUtils.isEmpty(UserPrefs.getUserKey())) {
            new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.getusercoupons, null);
        }
    }

    protected static void getUserRewardDetails() {
        if (!TextUtils.isEmpty(UserPrefs.getUserKey())) {
            new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.getUserRewardDetails, null);
        }
    }

    public static void showWelcomeScreen() {
        if (CampaignState.referrerDetails != null) {
            CyveriaAPI.InvokeWelcomeScreen(CampaignState.referrerDetails);
        }
    }

    protected static void getUserData(String str) {
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.GetUserData, new String[]{str});
    }

    /**
     * This requires a current campaign. The JSON travels through JsonHolder because execute
     * receives no arguments here.
     */
    protected static void recordSocialAction(String str, String str2, String str3) {
        String campaignId = CampaignState.currentCampaign.CampaignId;
        SdkUtils.JsonHolder.json = buildSocialActionJson(str, campaignId, str2, str3);
        new ApiClient(appContext).execute2(SdkUtils.ApiEndpoint.RecordSocialActions, null);
    }

    /**
     * Both references are cleared even when nothing is showing, and any dismiss error is ignored.
     */
    protected static void dismissPopups() {
        try {
            PopupWindow popupWindow = SdkUtils.WindowHolder.popupWindow;
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            SdkUtils.WindowHolder.popupWindow = null;
            Dialog dialog = SdkUtils.WindowHolder.dialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            SdkUtils.WindowHolder.dialog = null;
        } catch (Exception e) {
        }
    }

    /**
     * Each field comes from the JSON when it is given, or otherwise from stored preferences.
     * JSONObject.getString throws on a missing key, so any missing field makes this return null.
     */
    protected static ReferrerDetails parseReferrerDetails(JSONObject jSONObject) {
        try {
            if (preferences == null) {
                preferences = new PreferenceStore(appContext);
            }
            String str;
            ReferrerDetails referrerDetails = new ReferrerDetails();
            if (jSONObject != null) {
                str = jSONObject.getString("referrerName");
            } else {
                str = PreferenceStore.getString("referrertitle");
            }
            if (jSONObject != null) {
                referrerDetails.isExistingUser = jSONObject.getBoolean("isExistingUser");
            } else {
                referrerDetails.isExistingUser = PreferenceStore.getBoolean("isexistinguser");
            }
            if (jSONObject != null) {
                referrerDetails.hasReferrer = jSONObject.getBoolean("hasReferrer");
            } else {
                referrerDetails.hasReferrer = PreferenceStore.getBoolean("isreferrereduser");
            }
            if (jSONObject != null) {
                referrerDetails.isReferrerConfirmed = jSONObject.getBoolean("isReferrerConfirmed");
            } else {
                referrerDetails.isReferrerConfirmed = PreferenceStore.getBoolean("isattributionconfirmed");
            }
            // An empty referrer name, or the text "null", falls back to the stored referrer code.
            if (TextUtils.isEmpty(str) || str.equals("null")) {
                str = PreferenceStore.getString("referrercode");
            }
            referrerDetails.ReferrerName = str;
            if (jSONObject != null) {
                referrerDetails.ReferrerCode = jSONObject.getString("referrerCode");
            } else {
                referrerDetails.ReferrerCode = PreferenceStore.getString("referrercode");
            }
            if (jSONObject != null) {
                referrerDetails.FriendReward = jSONObject.getString("friendReward");
            } else {
                referrerDetails.FriendReward = PreferenceStore.getString("friendreward");
            }
            if (jSONObject != null) {
                referrerDetails.FriendRewardUnit = jSONObject.getString("friendRewardUnit");
            } else {
                referrerDetails.FriendRewardUnit = PreferenceStore.getString("friendrewardunit");
            }
            referrerDetails.ProfileImage = CyveriaAPI.ReferrerImage;
            if (jSONObject != null) {
                referrerDetails.RewardType = jSONObject.getString("rewardType");
            } else {
                referrerDetails.RewardType = PreferenceStore.getString("rewardtype");
            }
            // An email counts only when it is stored and also matches the email address pattern.
            referrerDetails.isEmailExists = !TextUtils.isEmpty(PreferenceStore.getString("useremailid"))
                    && Patterns.EMAIL_ADDRESS.matcher(PreferenceStore.getString("useremailid")).matches();
            String str2 = null;
            if (jSONObject != null) {
                if (!TextUtils.isEmpty(jSONObject.getString("friendRewardEvent"))) {
                    str2 = jSONObject.getString("friendRewardEvent");
                }
            } else {
                if (!TextUtils.isEmpty(PreferenceStore.getString("friendrewardevent"))
                        && !PreferenceStore.getString("friendrewardevent").equals("null")) {
                    str2 = PreferenceStore.getString("friendrewardevent");
                }
            }
            if (jSONObject != null) {
                str = URLDecoder.decode(jSONObject.getString("welcomeMessage"), "UTF-8");
            } else {
                str = PreferenceStore.getString("welcomemessage");
            }
            referrerDetails.WelcomeMessage = str;
            if (jSONObject != null) {
                referrerDetails.OfferTitleColor = jSONObject.getString("offerTitleColor");
            } else {
                referrerDetails.OfferTitleColor = PreferenceStore.getString("offertitlecolor");
            }
            if (jSONObject != null) {
                referrerDetails.OfferDescriptionColor = jSONObject.getString("offerDescriptionColor");
            } else {
                referrerDetails.OfferDescriptionColor = PreferenceStore.getString("offerdescriptioncolor");
            }
            if (jSONObject != null) {
                referrerDetails.CampaignBGColor = jSONObject.getString("campaignBGColor");
            } else {
                referrerDetails.CampaignBGColor = PreferenceStore.getString("campaignbgcolor");
            }
            if (!TextUtils.isEmpty(str2)) {
                SdkUtils.ActionType actionType = SdkUtils.ActionType.Install;
            }
            referrerDetails.isRewardExists = false;
            if (TextUtils.isEmpty(str2)) {
                referrerDetails.FriendRewardEvent = "None";
            } else {
                referrerDetails.FriendRewardEvent = str2;
            }
            // Without a welcome message, a default is built. A referrer name is inserted followed
            // by a space, and with no name it reads "Your friend has invited you to explore this
            // app!".
            if (TextUtils.isEmpty(referrerDetails.WelcomeMessage) || referrerDetails.WelcomeMessage.equals("null")) {
                StringBuilder append = new StringBuilder().append("Your friend ");
                CharSequence charSequence = referrerDetails.ReferrerName != null ? referrerDetails.ReferrerName + " " : "";
                referrerDetails.WelcomeMessage = append.append(charSequence).append("has invited you to explore this app!").toString();
            }
            return referrerDetails;
        } catch (Exception e) {
            return null;
        }
    }

    // Stores the names of the campaign's social actions on the campaign.
    private static CampaignDetails collectSocialActionNames(CampaignDetails campaignDetails) {
        ArrayList arrayList = new ArrayList<>();
        for (int i = 0; i < campaignDetails.CampaignSocialActions.size(); i++) {
            arrayList.add(campaignDetails.CampaignSocialActions.get(i).socialActionName);
        }
        campaignDetails.CR_SocialActions = arrayList;
        return campaignDetails;
    }

    // Builds the share targets of a word-of-mouth campaign and makes it the current campaign.
    private static CampaignDetails prepareShareDetails(CampaignDetails campaignDetails) {
        // Color.parseColor throws on a color string it cannot read, and the exception reaches the
        // caller.
        campaignDetails.AllSocialActions = ShareUtils.getShareTargets(campaignDetails.CampaignSocialActions, campaignDetails.CampaignId, ResponseParser.cacheDir,
                CyveriaAPI.instagramImagePath, Color.parseColor(campaignDetails.OfferDescriptionColor), appContext, campaignDetails.showCustomLink,
                CyveriaAPI.PinterestImagePath, CyveriaAPI.TwitterImagePath, CyveriaAPI.WhatsAppImagePath);
        campaignDetails.TopSocialActions = ShareUtils.limitShareItems(campaignDetails.AllSocialActions);
        // The campaign becomes current before the empty check, so a campaign with no share targets
        // is still current.
        CampaignState.currentCampaign = campaignDetails;
        if (campaignDetails.AllSocialActions.size() == 0) {
            campaignDetails.NoSocialActionsFound = true;
            campaignDetails.NoSocialActionsMessage = SdkUtils.noSocialActionsMessage;
        }
        preferences();
        campaignDetails.UserCustomLink = PreferenceStore.getString("appcustomshareurl");
        return campaignDetails;
    }
}
