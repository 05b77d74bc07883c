/*
 * Runs a client SDK's campaign flow from static state shared by every call. initialize stores the
 * application context and API key, loads or fetches the user, and counts launches. A launch maps a
 * growth-hack type to a campaign id from the stored campaign list, builds CampaignDetails on a
 * background thread, checks launch conditions kept as delimited strings in PreferenceStore, and
 * reports the result through CyveriaAPI notify calls. initialize must run before the other
 * methods, because ApiClient and PreferenceStore are built from appContext. logOut resets the
 * static fields and stored values that the launch paths read.
 */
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
    /**
     * Set from the application context by initialize, or by logOut when still null; every
     * ApiClient and PreferenceStore created here is built from it.
     */
    public static Context appContext;
    /**
     * Trimmed key from initialize; saveApiKey compares it with the stored "apikey" to detect a key
     * change.
     */
    private static String apiKey;
    /**
     * Created lazily by preferences(); logOut sets it back to null so the next access builds a
     * fresh store.
     */
    private static PreferenceStore preferences;
    protected static CyveriaAPI.CampaignReadyListnerSDK campaignListener;
    protected static String campaignName;
    /**
     * Cleared whenever a growth-hack launch ends with a null result, and when
     * growthHackReadyListener starts a relaunch.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK pendingListener;
    protected static String pendingCampaign;
    /**
     * Reruns the launch as an ordinary campaign (isGrowthHack false) with no server refresh
     * afterwards.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK campaignReadyListener = new CyveriaAPI.CampaignReadyListnerSDK() {
        @Override
        public final void onCampaignReady(String growthHackType) {
            CyveriaCore.launchCampaignAsync(growthHackType, false);
        }
    };
    /**
     * Resets CampaignManager.isInitialized before relaunching. launchCampaign always passes
     * isGrowthHack true, so the result goes to the growth-hack listener. Any exception is
     * swallowed.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK growthHackReadyListener = new CyveriaAPI.CampaignReadyListnerSDK() {
        @Override
        public final void onCampaignReady(String growthHackType) {
            try {
                CampaignManager.isInitialized = false;
                CyveriaCore.pendingListener = null;
                CyveriaCore.launchCampaign(growthHackType, false);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Passes the referrer details straight to the welcome screen; exceptions thrown while showing
     * it are swallowed.
     */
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
     * Campaign results shared between the launch threads and callers; logOut resets all four
     * fields to null.
     */
    public static final class CampaignState {
        static SocialActions selectedAction;
        /**
         * lastCampaign is set only for non-word-of-mouth launches that pass the conditions;
         * currentCampaign is set through prepareShareDetails.
         */
        static CampaignDetails lastCampaign;
        public static CampaignDetails currentCampaign;
        public static ReferrerDetails referrerDetails;
    }

    /**
     * Most callers ignore the return value and call this only so that a PreferenceStore instance
     * exists before they use the static PreferenceStore getters and setters.
     */
    static PreferenceStore preferences() {
        if (preferences == null) {
            return preferences = new PreferenceStore(appContext);
        }
        return preferences;
    }

    /**
     * Returns the stored "referralcode" string; preferences() runs first so the store exists.
     */
    protected static String getReferralCode() {
        preferences();
        return PreferenceStore.getString("referralcode");
    }

    protected static String getAttributionSetting() {
        preferences();
        return PreferenceStore.getString("attributionsetting");
    }

    /**
     * Boolean flags come from PreferenceStore.getBoolean under their lowercase keys, which
     * parseReferrerDetails also reads.
     */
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
    public static void initialize(Context context, String appKey) {
        // With a null context nothing is stored, so appContext stays as it was and later calls
        // still depend on it.
        if (context == null) {
            SdkUtils.logIfEnabled("CyveriaSDK", "context should not be null");
            return;
        }
        try {
            // Keeps the application context rather than the context passed in, so the stored value
            // outlives any activity handed to this method.
            appContext = context.getApplicationContext();
            PreferenceStore.init(appContext);
            // Reading the properties file also sets the social consumer keys and the debug flag in
            // SdkUtils as side effects.
            if (appKey == null) {
                appKey = readPropertiesFile(appContext);
            }
            // Only the connected branch contacts the server, counts the launch, claims the
            // referrer reward and registers the shake detector; offline, the key is the only thing
            // saved.
            if (SdkUtils.isNetworkConnected(appContext)) {
                if (!TextUtils.isEmpty(appKey)) {
                    // The key is saved before the ApiClient is built, because saveApiKey may log
                    // out and clear storage when the key has changed.
                    apiKey = appKey.trim();
                    saveApiKey();
                    ApiClient apiClient = new ApiClient(appContext);
                    try {
                        // Three cases: an API key with no user key fetches the user from the
                        // server; both keys report a successful init at once with the cached user
                        // key and then send RI; with no API key no request is made.
                        if (TextUtils.isEmpty(UserPrefs.getUserKey()) && !TextUtils.isEmpty(UserPrefs.getApiKey())) {
                            // The launch paths test cacheEnabled and skip their null "no campaign"
                            // notification while it is true.
                            ResponseParser.cacheEnabled = true;
                            apiClient.executeAction(SdkUtils.ApiEndpoint.GetUser, null);
                        } else if (!TextUtils.isEmpty(UserPrefs.getApiKey()) && !TextUtils.isEmpty(UserPrefs.getUserKey())) {
                            JSONObject response = new JSONObject();
                            response.put("userkey", UserPrefs.getUserKey());
                            CyveriaAPI.notifyInit(true, response);
                            apiClient.executeAction(SdkUtils.ApiEndpoint.RI, null);
                        }
                        try {
                            preferences();
                            // The first launch date is written only once, so checkDaysAfterLaunch
                            // always measures from the first connected launch.
                            if (PreferenceStore.getString("firstlaunchdate") == null) {
                                preferences();
                                PreferenceStore.putString("firstlaunchdate", SdkUtils.formatDate(new Date()));
                            }
                            preferences();
                            // Increments once per connected initialize; checkNumberOfLaunches and
                            // compareValues compare against this count, so offline launches are
                            // not counted.
                            PreferenceStore.putInt("launchescount", PreferenceStore.getLaunchesCount() + 1);
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                }
                // Called only when a reward listener is registered; claimReferrerReward itself
                // sends nothing without a user key.
                if (CyveriaAPI.referrerRewardListner != null) {
                    claimReferrerReward();
                }
                // The shake detector is registered only in debug mode and only when it is not
                // already listening. Both branches return, so the offline key saving below is
                // skipped.
                if (SdkUtils.debugMode && !ShakeDetector.isListening()) {
                    ShakeDetector.register(appContext);
                    return;
                }
                return;
            }
            // Offline path: the key is trimmed and saved, but no user lookup, launch counting or
            // reward claim happens.
            if (!TextUtils.isEmpty(appKey)) {
                apiKey = appKey.trim();
                saveApiKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current apiKey to storage and reloads the session prefs. If a different key was
     * stored before, the user is logged out first.
     */
    private static void saveApiKey() {
        preferences();
        String storedApiKey = PreferenceStore.getString("apikey");
        // A changed key logs out and reinitializes the store. sessionJson is copied before the
        // logout and restored after it, because logOut sets it to null.
        if (storedApiKey != null && apiKey != null && !apiKey.equals(storedApiKey)) {
            JSONObject sessionJson = SdkUtils.sessionJson;
            CyveriaAPI.LogOut(appContext);
            PreferenceStore.init(appContext);
            SdkUtils.sessionJson = sessionJson;
        }
        preferences();
        // The new key is written only after the logout, so the logout's clear() does not erase it.
        PreferenceStore.putString("apikey", apiKey);
        // Session prefs are reloaded from storage after the possible logout, so UserPrefs matches
        // what is now stored.
        UserPrefs.loadSessionPrefs(appContext);
        if (UserPrefs.getUserKey() == null) {
            if (!TextUtils.isEmpty(null)) {
                UserPrefs.userKey = null;
                preferences();
                PreferenceStore.putString("userkey", null);
            }
            return;
        }
    }

    /**
     * Clears every stored preference and the cached user, location and campaign fields. After
     * this, initialize or saveApiKey must run again before user-based requests.
     */
    protected static void logOut(Context context) {
        // appContext is set from the argument only when it is missing, so preferences() can build
        // a store for the clear.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        preferences();
        // Clears storage, then drops the instance so the next preferences() call creates a new
        // one.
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
        // CampaignState is reset as well, so a later launch of a word-of-mouth campaign rebuilds
        // its details instead of reusing the old currentCampaign.
        CampaignState.selectedAction = null;
        CampaignState.lastCampaign = null;
        CampaignState.currentCampaign = null;
        CampaignState.referrerDetails = null;
    }

    /**
     * Shows a campaign for non-premium users, or refreshes the user's campaign list from the
     * server when the campaign check returns false.
     */
    protected static void showLaunchBar(Activity activity, AVEnums.GH gh) {
        try {
            if (activity == null) {
                SdkUtils.logIfEnabled("CyveriaSDK", "activity should not be null");
            } else if (CyveriaAPI.isPremiumUser.equals(AVEnums.Premium.No)) {
                // The returned key is discarded; the call is made for its side effects on the
                // debug flag and the social keys.
                readPropertiesFile(appContext);
                // Word-of-mouth always launches. Other types launch only when isCampaignCheckDue
                // returns true; otherwise, with a user key, the campaign list is fetched again.
                if (gh.equals(AVEnums.GH.Word_of_Mouth) || isCampaignCheckDue()) {
                    launchCampaignAsync(gh.name(), true);
                } else if (!TextUtils.isEmpty(UserPrefs.getUserKey())) {
                    new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.GetUserCampaigns, null);
                }
            }
        } catch (Exception e) {
            SdkUtils.logIfEnabled("CyveriaSDK", "Error in displaying lauch bar deatils " + e.getMessage());
        }
    }

    /**
     * Always launches as a growth hack; the result goes to notifyGrowthHackCampaignReady.
     */
    protected static void launchCampaign(String growthHackType, boolean allowRefresh) {
        launchCampaignWithFlags(growthHackType, true, allowRefresh);
    }

    /**
     * isGrowthHack picks the growth-hack listener over the campaign-ready listener for every
     * result. allowRefresh allows a refresh from the server after a launch has been started.
     */
    protected static void launchCampaignWithFlags(final String growthHackType, final boolean isGrowthHack, boolean allowRefresh) {
        try {
            // Without a context, a null result is reported at once to the listener chosen by
            // isGrowthHack.
            if (appContext == null) {
                SdkUtils.logIfEnabled("CyveriaSDK", "activity should not be null");
                if (isGrowthHack) {
                    pendingListener = null;
                    CyveriaAPI.notifyGrowthHackCampaignReady(null);
                    return;
                }
                CyveriaAPI.notifyCampaignReady(null);
                return;
            }
            // Records the type and the flag in CampaignManager before anything else is checked.
            CampaignManager.setCampaignFlag(growthHackType, isGrowthHack);
            // Ordinary non-word-of-mouth launches need the stored campaign details to be ready. If
            // they are not, a null result is sent only while cacheEnabled is false; otherwise the
            // method returns silently.
            if (!isGrowthHack && !growthHackType.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.toString())) {
                preferences();
                if (!PreferenceStore.isCampaignDetailsReady()) {
                    if (!ResponseParser.cacheEnabled) {
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                    return;
                }
            }
            // Maps the type to its campaign id from "listofcampaigns". The literal text "null" is
            // treated the same as a missing id.
            final String campaignId = getCampaignName(growthHackType, true);
            if (campaignId != null && !campaignId.equals("null")) {
                // A word-of-mouth campaign already built is reused without rebuilding. A growth
                // hack skips the launch conditions, while an ordinary launch still has to pass
                // them.
                if (growthHackType.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.toString()) && CampaignState.currentCampaign != null) {
                    if (isGrowthHack) {
                        CyveriaAPI.notifyGrowthHackCampaignReady(CampaignState.currentCampaign);
                    } else if (checkLaunchConditions(CampaignState.currentCampaign)) {
                        CyveriaAPI.notifyCampaignReady(CampaignState.currentCampaign);
                    } else {
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                } else {
                    // Otherwise the details are built on a new thread. This method returns before
                    // the listener is notified, and the notify calls run on that thread.
                    new Thread() {
                        @Override
                        public final void run() {
                            try {
                                CyveriaCore.preferences();
                                CampaignManager.parseCampaignList(PreferenceStore.getString("listofcampaigns"), null);
                                CyveriaCore.preferences();
                                // Builds the details from the stored campaign key for this id. A
                                // null result means no usable details and is handled after this
                                // block.
                                CampaignDetails campaignDetails = CampaignManager.buildCampaignDetails(PreferenceStore.getCampaignKey(campaignId), null, growthHackType, CyveriaCore.appContext, true);
                                if (campaignDetails != null) {
                                    campaignDetails.growthHackTypeName = growthHackType;
                                    // valueOf throws for a type name that is not an AVEnums.GH
                                    // constant; the catch below turns that into a null
                                    // notification.
                                    campaignDetails.growthHackType = AVEnums.GH.valueOf(growthHackType);
                                    if (!isGrowthHack) {
                                        if (CyveriaCore.checkLaunchConditions(campaignDetails)) {
                                            if (!growthHackType.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.name())) {
                                                // Non-word-of-mouth campaigns get their social
                                                // action names collected and are kept as
                                                // lastCampaign; word-of-mouth campaigns get share
                                                // targets and become currentCampaign.
                                                CampaignState.lastCampaign = campaignDetails = CyveriaCore.collectSocialActionNames(campaignDetails);
                                            } else if (growthHackType.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.name())) {
                                                CampaignState.currentCampaign = campaignDetails = CyveriaCore.prepareShareDetails(campaignDetails);
                                            }
                                            CyveriaAPI.notifyCampaignReady(campaignDetails);
                                            // The last launch date is saved only after a
                                            // successful ordinary launch; checkForEveryNDays
                                            // measures from this date.
                                            CyveriaCore.saveLastLaunchDate();
                                            return;
                                        }
                                        CyveriaAPI.notifyCampaignReady(null);
                                        return;
                                    }
                                    // Growth-hack launches skip checkLaunchConditions but still
                                    // get share details and update the last launch date.
                                    CyveriaAPI.notifyGrowthHackCampaignReady(CyveriaCore.prepareShareDetails(campaignDetails));
                                    CyveriaCore.saveLastLaunchDate();
                                    return;
                                }
                                // Null details are reported only while cacheEnabled is false, the
                                // same rule as the ready check above.
                                if (!ResponseParser.cacheEnabled) {
                                    if (isGrowthHack) {
                                        CyveriaCore.pendingListener = null;
                                        CyveriaAPI.notifyGrowthHackCampaignReady(null);
                                        return;
                                    }
                                    CyveriaAPI.notifyCampaignReady(null);
                                }
                            } catch (Exception e) {
                                // Any failure in the build, including a bad color in
                                // prepareShareDetails, reports null to the listener chosen by
                                // isGrowthHack.
                                e.printStackTrace();
                                if (isGrowthHack) {
                                    CyveriaCore.pendingListener = null;
                                    CyveriaAPI.notifyGrowthHackCampaignReady(null);
                                    return;
                                }
                                CyveriaAPI.notifyCampaignReady(null);
                            }
                        }
                    }.start();
                }
                // Runs after the thread has started, or after a cached campaign was reused. A
                // refresh happens when allowed and when either debug mode is on or
                // isCampaignCheckDue returns false, meaning at least one full check interval has
                // passed since the last check.
                if (allowRefresh && (SdkUtils.debugMode || !isCampaignCheckDue())) {
                    launchDefaultCampaign(isGrowthHack);
                    return;
                }
            } else {
                // With no campaign id for the type, a stored API key and cacheEnabled false,
                // launchDefaultCampaign asks the server for the user's campaigns instead of
                // reporting failure.
                if (!ResponseParser.cacheEnabled && !TextUtils.isEmpty(UserPrefs.getApiKey())) {
                    launchDefaultCampaign(isGrowthHack);
                    return;
                }
                // Otherwise a null result and a log line are produced, but only while cacheEnabled
                // is false.
                if (!ResponseParser.cacheEnabled) {
                    if (isGrowthHack) {
                        pendingListener = null;
                        CyveriaAPI.notifyGrowthHackCampaignReady(null);
                    } else {
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                    SdkUtils.logIfEnabled("CyveriaSDK", "you don't have any active campaigns for " + growthHackType);
                }
            }
        } catch (Exception e) {
            // Any exception on this thread is reported through notifyCampaignReady, even when
            // isGrowthHack is true.
            CyveriaAPI.notifyCampaignReady(null);
        }
    }

    /**
     * Fetches the user's campaigns when a user key is stored. Without one, a growth hack gets the
     * current campaign, which may be null, and an ordinary launch gets no notification.
     */
    private static void launchDefaultCampaign(boolean isGrowthHack) {
        ApiClient apiClient = new ApiClient(appContext);
        // Builds a PreferenceStore for its side effect, so the static getString below has a store
        // to read from.
        new PreferenceStore(appContext);
        if (!TextUtils.isEmpty(PreferenceStore.getString("userkey"))) {
            // cacheEnabled is set before the request, so the launch paths stop reporting null
            // while the refresh is running.
            ResponseParser.cacheEnabled = true;
            apiClient.executeAction(SdkUtils.ApiEndpoint.GetUserCampaigns, null);
            return;
        }
        if (isGrowthHack) {
            CyveriaAPI.notifyGrowthHackCampaignReady(CampaignState.currentCampaign);
        }
    }

    /**
     * Rebuilds the current share campaign for a type on a background thread without notifying any
     * listener. Only CampaignState.currentCampaign changes, and only when details are built.
     */
    protected static void launchCampaignInThread(final String growthHackType) {
        new Thread() {
            @Override
            public final void run() {
                try {
                    CyveriaCore.preferences();
                    CampaignManager.parseCampaignList(PreferenceStore.getString("listofcampaigns"), null);
                    String campaignId = CyveriaCore.getCampaignName(growthHackType, true);
                    CyveriaCore.preferences();
                    // The details are always built as a word-of-mouth campaign, while the type
                    // name and enum set on them come from the argument.
                    CampaignDetails campaignDetails = CampaignManager.buildCampaignDetails(PreferenceStore.getCampaignKey(campaignId), null, AVEnums.GH.Word_of_Mouth.toString(), CyveriaCore.appContext, true);
                    if (campaignDetails != null) {
                        campaignDetails.growthHackTypeName = growthHackType;
                        campaignDetails.growthHackType = AVEnums.GH.valueOf(growthHackType);
                        CampaignState.currentCampaign = CyveriaCore.prepareShareDetails(campaignDetails);
                    }
                } catch (Exception e) {
                    // Failures, such as an unknown type name in valueOf, are only printed, and
                    // currentCampaign keeps its previous value.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Stores the current time in the SdkUtils date format; checkDaysSinceLaunch parses it back
     * from "lastlaunchdate".
     */
    protected static void saveLastLaunchDate() {
        preferences();
        PreferenceStore.putString("lastlaunchdate", SdkUtils.formatDate(new Date()));
    }

    /**
     * With fromType true, a growth-hack type is mapped to its campaign id. A campaign id is mapped
     * back to its type whatever fromType is. The first entry that matches either way wins.
     */
    protected static String getCampaignName(String typeOrId, boolean fromType) {
        preferences();
        String campaignList = PreferenceStore.getString("listofcampaigns");
        if (!TextUtils.isEmpty(campaignList)) {
            List<CampaignEntry> campaigns = CampaignManager.parseCampaignList(campaignList, null);
            for (int i = 0; i < campaigns.size(); i++) {
                // For example, with one entry of type "Word_of_Mouth" and id "c1",
                // ("Word_of_Mouth", true) returns "c1" and ("c1", either flag) returns
                // "Word_of_Mouth". typeOrId must not be null.
                if (fromType && typeOrId.equalsIgnoreCase(campaigns.get(i).growthHackType)) {
                    return campaigns.get(i).campaignId;
                }
                if (typeOrId.equalsIgnoreCase(campaigns.get(i).campaignId)) {
                    return campaigns.get(i).growthHackType;
                }
            }
        }
        // An empty or missing list, or no match, returns null, and callers treat that as no active
        // campaign.
        return null;
    }

    /**
     * Clears campaignListener and runs an ordinary launch (isGrowthHack false); errors are only
     * printed.
     */
    protected static void launchCampaignAsync(String growthHackType, boolean allowRefresh) {
        try {
            campaignListener = null;
            launchCampaignWithFlags(growthHackType, false, allowRefresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks each condition the campaign defines, in a fixed order, and the first failure returns
     * false. Missing conditions are skipped, and checkMaxImpressions always decides the final
     * result.
     */
    public static boolean checkLaunchConditions(CampaignDetails campaignDetails) {
        // Returned only when an exception escapes. It stays false if the campaign itself is null,
        // and becomes true once the remind-later step has been reached.
        boolean passedSoFar = false;
        try {
            // Each rule string has the form "bounds-operatorCode", where bounds is one number or
            // two joined by a comma; each helper parses its own string.
            if (campaignDetails.daysAfterLaunch != null) {
                if (!checkDaysAfterLaunch(campaignDetails.daysAfterLaunch)) {
                    SdkUtils.logIfEnabled("CyveriaSDK", "DaysAfterlaunch condition failed");
                    return false;
                }
                passedSoFar = true;
            }
            if (campaignDetails.numberOfLaunches != null) {
                if (!checkNumberOfLaunches(campaignDetails.numberOfLaunches)) {
                    SdkUtils.logIfEnabled("CyveriaSDK", "NumberofLaunches condition failed");
                    return false;
                }
                passedSoFar = true;
            }
            if (campaignDetails.forEveryNDays != null) {
                if (!checkForEveryNDays(campaignDetails.forEveryNDays)) {
                    SdkUtils.logIfEnabled("CyveriaSDK", "ForEveryNDays condition failed");
                    return false;
                }
                passedSoFar = true;
            }
            // A missing remind-later rule still sets passedSoFar, so an exception after this point
            // counts as a pass.
            if (campaignDetails.onRemindMeLater != null) {
                if (!checkRemindLater(campaignDetails.onRemindMeLater, campaignDetails.CampaignId)) {
                    SdkUtils.logIfEnabled("CyveriaSDK", "OnRemindMeLater condition failed");
                    return false;
                }
                passedSoFar = true;
            } else {
                passedSoFar = true;
            }
            if (campaignDetails.couponsPerUser != null) {
                if (!checkCouponsPerUser(campaignDetails.couponsPerUser, campaignDetails.CampaignId)) {
                    SdkUtils.logIfEnabled("CyveriaSDK", "CouponsperUser condition failed");
                    return false;
                }
                passedSoFar = true;
            }
            // Impression and remind-later click limits are checked last, against the counts
            // recorded by recordCampaignView.
            if (checkMaxImpressions(campaignDetails.showCampaignFor, campaignDetails.limitForRemindMeLater, campaignDetails.CampaignId)) {
                return true;
            }
            SdkUtils.logIfEnabled("CyveriaSDK", "Failed max impressions or max remind later clicks");
            return false;
        } catch (Exception e) {
            new StringBuilder("Error in launchdetails setting method ").append(e.getMessage());
            return passedSoFar;
        }
    }

    /**
     * Returns the first action whose name matches case-insensitively, or null when none matches;
     * name must not be null.
     */
    public static SocialActions findSocialAction(List<SocialActions> socialActions, String name) {
        for (int i = 0; i < socialActions.size(); i++) {
            if (name.equalsIgnoreCase(socialActions.get(i).socialActionName)) {
                return socialActions.get(i);
            }
        }
        return null;
    }

    /**
     * Case-insensitive lookup of an app name by package name; the first match wins, and no match
     * returns null.
     */
    public static String findAppName(ArrayList<Items> items, String packageName) {
        for (int i = 0; i < items.size(); i++) {
            if (packageName.equalsIgnoreCase(items.get(i).packagename)) {
                return items.get(i).appname;
            }
        }
        return null;
    }

    /**
     * Records a remind-later click and stores the time of the click for this campaign, so
     * checkRemindLater can measure the wait from it.
     */
    public static void saveRemindLater(CampaignDetails campaignDetails) {
        try {
            if (campaignDetails != null) {
                String campaignId = campaignDetails.CampaignId;
                String onRemindMeLater = campaignDetails.onRemindMeLater;
                try {
                    if (onRemindMeLater != null) {
                        // Only the part before the first '-' of the rule is kept; for example,
                        // "3-2" stores "3".
                        String remindAfter = onRemindMeLater.split("-")[0];
                        // Adds one to the remind-later click count of this campaign before the
                        // date entry is written.
                        recordCampaignView(campaignId, true);
                        // Entries have the form "id&remindAfter&date" joined by ';'.
                        String storedDetails = PreferenceStore.getString("remindlatercampaigndetails");
                        if (storedDetails != null) {
                            String[] entries = storedDetails.split(";");
                            int length = entries.length;
                            for (int i = 0; i < length; i++) {
                                String entry = entries[i];
                                String[] fields = entry.split("&");
                                if (fields[0] != null && fields[0].equals(campaignId)) {
                                    // An existing entry for the campaign is replaced with the
                                    // current date, which restarts the wait checked by
                                    // checkRemindLater.
                                    entries[i] = campaignId + "&" + remindAfter + "&" + SdkUtils.formatDate(new Date());
                                    PreferenceStore.putString("remindlatercampaigndetails", TextUtils.join(";", entries));
                                    return;
                                }
                            }
                            // No entry for this campaign yet, so a new one is appended to the
                            // list.
                            PreferenceStore.putString("remindlatercampaigndetails", storedDetails + ";" + campaignId + "&" + remindAfter + "&" + SdkUtils.formatDate(new Date()));
                            return;
                        }
                        // First entry of all, so there is nothing to join with.
                        PreferenceStore.putString("remindlatercampaigndetails", campaignId + "&" + remindAfter + "&" + SdkUtils.formatDate(new Date()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A value with a comma takes its count from the first comma field and its unit from the second.
     * Otherwise the leading count is in days, and 0 means no restriction.
     */
    private static boolean checkForEveryNDays(String forEveryNDays) {
        try {
            if (forEveryNDays.contains(",")) {
                // For example, "2,weeks-1" gives the unit "weeks" from the second comma field and
                // the count 2 from the first.
                return checkDaysSinceLaunch(forEveryNDays.split(",")[1].split("-")[0], Integer.parseInt(forEveryNDays.split(",")[0]));
            }
            // For example, "3-1" requires 3 days since the last launch, while "0-1" always passes.
            // A parse failure also passes.
            return Integer.parseInt(forEveryNDays.split("-")[0]) == 0 ? true : checkDaysSinceLaunch("days", Integer.parseInt(forEveryNDays.split("-")[0]));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Passes unless the campaign has a stored remind-later entry. With an entry, the whole days
     * since its date are compared with the current rule's bounds and operator code.
     */
    private static boolean checkRemindLater(String onRemindMeLater, String campaignId) {
        try {
            if (onRemindMeLater == null) {
                return true;
            }
            preferences();
            String storedDetails = PreferenceStore.getString("remindlatercampaigndetails");
            if (storedDetails == null) {
                return true;
            }
            // Only the first entry with this campaign id counts. Its third '&' field is the stored
            // date.
            for (String entry : storedDetails.split(";")) {
                if (entry.split("&")[0].equals(campaignId)) {
                    String[] rule = onRemindMeLater.split("-");
                    // The bounds come from the campaign's current rule, not from the remindAfter
                    // value stored with the entry.
                    return compareRange(entry.split("&")[2], false, rule[0], -1, Integer.parseInt(rule[1]));
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Passes when the limit is 0, when no coupons are recorded, or when enough whole days have
     * passed since this campaign's coupon date.
     */
    private static boolean checkCouponsPerUser(String couponsPerUser, String campaignId) {
        try {
            if (Integer.parseInt(couponsPerUser) == 0) {
                return true;
            }
            preferences();
            String distributed = PreferenceStore.getString("couponsdistributed");
            if (distributed == null || TextUtils.isEmpty(couponsPerUser)) {
                return true;
            }
            // Entries have the form "id%date" joined by ';'. For example, a limit of 3 passes
            // after 4 days and fails after 2.
            for (String entry : distributed.split(";")) {
                String[] fields = entry.split("%");
                if (fields[0] != null && fields[0].equals(campaignId) && !TextUtils.isEmpty(fields[1])) {
                    return (SdkUtils.currentTimeMillis() - SdkUtils.parseDate(fields[1])) / SdkUtils.oneDayMillis >= Integer.parseInt(couponsPerUser);
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * This passes once at least count whole units ("hours", "days", "weeks" or "months") have
     * passed since the last launch date. For example, with count = 1 and 30 hours passed, "days"
     * gives 30/24 = 1 and passes, while 20 hours gives 0 and fails. An unknown unit counts in days.
     * A missing date or unit passes.
     */
    private static boolean checkDaysSinceLaunch(String unit, int count) {
        try {
            preferences();
            String lastLaunchDate = PreferenceStore.getString("lastlaunchdate");
            if (TextUtils.isEmpty(lastLaunchDate) || unit == null) {
                return true;
            }
            // Day length is the default, so any unit not matched below counts in days.
            long unitMillis = SdkUtils.oneDayMillis;
            if (unit.equalsIgnoreCase("hours")) {
                unitMillis = SdkUtils.oneHourMillis;
            }
            if (unit.equalsIgnoreCase("days")) {
                unitMillis = SdkUtils.oneDayMillis;
            }
            if (unit.equalsIgnoreCase("weeks")) {
                unitMillis = SdkUtils.oneWeekMillis;
            }
            if (unit.equalsIgnoreCase("months")) {
                unitMillis = SdkUtils.oneMonthMillis;
            }
            // Integer division keeps only whole units that have passed.
            return (SdkUtils.currentTimeMillis() - SdkUtils.parseDate(lastLaunchDate)) / unitMillis >= count;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Passes when there is no first launch date or when the first bound is 0 or less. Otherwise
     * the whole days since the first connected launch are compared with the rule's bounds.
     */
    private static boolean checkDaysAfterLaunch(String daysAfterLaunch) {
        try {
            preferences();
            String firstLaunchDate = PreferenceStore.getString("firstlaunchdate");
            String[] rule = daysAfterLaunch.split("-");
            if (firstLaunchDate == null || Integer.parseInt(rule[0].split(",")[0]) <= 0) {
                return true;
            }
            return compareRange(firstLaunchDate, false, rule[0], -1, Integer.parseInt(rule[1]));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Compares the stored launch count with the rule. A first bound below 2 always passes, so
     * "1-x" never blocks a campaign.
     */
    private static boolean checkNumberOfLaunches(String numberOfLaunches) {
        try {
            String[] rule = numberOfLaunches.split("-");
            int operatorCode = Integer.parseInt(rule[1]);
            if (Integer.parseInt(rule[0].split(",")[0]) < 2) {
                return true;
            }
            String launches = rule[0];
            preferences();
            // The current launch count is passed as upperBound, which compareValues uses as the
            // count when the equalto operator is given a single bound.
            return compareRange(null, true, launches, PreferenceStore.getLaunchesCount(), operatorCode);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Returns true when no check date is stored, or when less than one full
     * campaignCheckIntervalMillis has passed since it; a parse failure returns false.
     */
    private static boolean isCampaignCheckDue() {
        try {
            preferences();
            String lastCheckedDate = PreferenceStore.getString("lastcampaigncheckeddate");
            if (TextUtils.isEmpty(lastCheckedDate)) {
                return true;
            }
            long interval = SdkUtils.campaignCheckIntervalMillis;
            // Whole intervals since the last check, for example 0 when the check was made less
            // than one interval ago, which gives true.
            return (SdkUtils.currentTimeMillis() - SdkUtils.parseDate(lastCheckedDate)) / interval <= 0L;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * upperBound is the current launch count when isLaunchCount is true. operatorCode is resolved
     * by ConditionOperator.fromCode. For dates (isLaunchCount false), elapsed whole days since date
     * are compared, and for launches (isLaunchCount true) the stored launch count. For
     * example, bounds 5 and 10 with inbetween pass only for 6 to 9 days, because both ends are
     * strict. An operator not listed here passes.
     */
    private static boolean compareValues(String date, boolean isLaunchCount, int lowerBound, int upperBound, int operatorCode) {
        try {
            SdkUtils.ConditionOperator operator = SdkUtils.ConditionOperator.fromCode(operatorCode);
            // For launch counts, elapsedDays holds the stored launch count; for dates it is
            // replaced below by whole days since the date.
            long elapsedDays = isLaunchCount ? PreferenceStore.getLaunchesCount() : 0L;
            if (!isLaunchCount) {
                elapsedDays = (SdkUtils.currentTimeMillis() - SdkUtils.parseDate(date)) / SdkUtils.oneDayMillis;
            } else if (operator == SdkUtils.ConditionOperator.equalto) {
                // For launch counts, equalto passes when the count passed in as upperBound is at
                // least the bound; for example, 4 launches against a bound of 3 passes.
                return upperBound >= lowerBound;
            }
            if (operator == SdkUtils.ConditionOperator.lessthan) {
                return elapsedDays < lowerBound;
            }
            if (operator == SdkUtils.ConditionOperator.greaterthan) {
                return elapsedDays > lowerBound;
            }
            if (operator == SdkUtils.ConditionOperator.equalto) {
                // For dates, equalto also means at least the bound: 7 days against a bound of 5
                // passes.
                return elapsedDays >= lowerBound;
            }
            if (operator != SdkUtils.ConditionOperator.inbetween) {
                return true;
            }
            // Both ends are strict; for example, 6 to 9 days pass with bounds 5 and 10.
            return elapsedDays > lowerBound && elapsedDays < upperBound;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * A value with a comma, such as "5,10", supplies both bounds. Otherwise upperBound is passed on
     * as it is. Any parse failure counts as a pass.
     */
    private static boolean compareRange(String date, boolean isLaunchCount, String bounds, int upperBound, int operatorCode) {
        try {
            if (bounds.contains(",")) {
                String[] range = bounds.split(",");
                // For example, "5,10" gives lowerBound 5 and upperBound 10.
                return compareValues(date, isLaunchCount, Integer.parseInt(range[0]), Integer.parseInt(range[1]), operatorCode);
            }
            return compareValues(date, isLaunchCount, Integer.parseInt(bounds), upperBound, operatorCode);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Checks the stored counts for this campaign against its limits. The limits are the leading
     * numbers of showCampaignFor and limitForRemindMeLater, and an empty value or 0 means no
     * limit.
     */
    private static boolean checkMaxImpressions(String showCampaignFor, String limitForRemindMeLater, String campaignId) {
        try {
            String previous = PreferenceStore.getString("campaignsprevious");
            int maxImpressions = TextUtils.isEmpty(showCampaignFor) ? 0 : Integer.parseInt(showCampaignFor.split("-")[0]);
            int maxRemindLater = TextUtils.isEmpty(limitForRemindMeLater) ? 0 : Integer.parseInt(limitForRemindMeLater.split("-")[0]);
            if (previous == null) {
                return true;
            }
            // Entries have the form "id-impressions-remindClicks" joined by ':'. For example,
            // "c1-3-1" with an impression limit of 3 fails, because 3 < 3 is false.
            for (String entry : previous.split(":")) {
                String[] fields = entry.split("-");
                if (fields[0] != null && fields[0].equals(campaignId)) {
                    if (maxImpressions == 0 && maxRemindLater == 0) {
                        return true;
                    }
                    if (maxImpressions == 0 && maxRemindLater != 0) {
                        return Integer.parseInt(fields[2]) < maxRemindLater;
                    }
                    if (maxImpressions != 0 && maxRemindLater == 0) {
                        return Integer.parseInt(fields[1]) < maxImpressions;
                    }
                    // With both limits set, reaching either one fails; otherwise the loop moves on
                    // and, with no failing entry, the result is true.
                    if (Integer.parseInt(fields[1]) >= maxImpressions || Integer.parseInt(fields[2]) >= maxRemindLater) {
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
    protected static void recordCampaignView(String campaignId, boolean isRemindLater) {
        try {
            String previous = PreferenceStore.getString("campaignsprevious");
            // The whole list is rewritten with only this campaign's entry changed, so the order of
            // the other entries is kept.
            if (previous != null) {
                String[] entries = previous.split(":");
                int length = entries.length;
                for (int i = 0; i < length; i++) {
                    String entry = entries[i];
                    String[] fields = entry.split("-");
                    if (fields[0] != null && fields[0].equals(campaignId)) {
                        if (!isRemindLater) {
                            fields[1] = String.valueOf(Integer.parseInt(fields[1]) + 1);
                        } else {
                            fields[2] = String.valueOf(Integer.parseInt(fields[2]) + 1);
                        }
                        entries[i] = fields[0] + "-" + fields[1] + "-" + fields[2];
                        PreferenceStore.putString("campaignsprevious", TextUtils.join(":", entries));
                        return;
                    }
                }
                // The campaign is not in the list yet, so a new entry is appended.
                PreferenceStore.putString("campaignsprevious", previous + ":" + campaignId + "-1-0");
                return;
            }
            PreferenceStore.putString("campaignsprevious", campaignId + "-1-0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the payload for RecordSocialActions. org.json drops any key whose value is null, so
     * the null fields are absent from the result, and missing keys in UserPrefs drop out the same
     * way.
     */
    private static JSONObject buildSocialActionJson(String socialActionId, String campaignId, String shortcode, String shareMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put("apikey", UserPrefs.getApiKey());
            json.put("userkey", UserPrefs.getUserKey());
            json.put("campaignid", campaignId);
            json.put("shortcode", shortcode);
            json.put("socialActionId", socialActionId);
            json.put("FBAccessToken", null);
            json.put("emailid", null);
            json.put("username", CampaignManager.encodeUrl(null));
            json.put("TwitterHandle", null);
            json.put("TwitterAccessToken", null);
            json.put("TwitterSecret", null);
            json.put("TwitterFriends", null);
            json.put("TwitterFollowers", null);
            json.put("TwitterProfilePicture", null);
            // The share message is URL-encoded through CampaignManager before it is stored.
            json.put("shareMessage", CampaignManager.encodeUrl(shareMessage));
            json.put("productdetails", CampaignManager.encodeUrl(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Public entry point to the same payload builder; it adds nothing.
     */
    public static JSONObject createSocialActionJson(String socialActionId, String campaignId, String shortcode, String shareMessage) {
        return buildSocialActionJson(socialActionId, campaignId, shortcode, shareMessage);
    }

    /**
     * Reads assets/cyveria.properties. Known keys are stored in SdkUtils as trimmed values, and
     * the app key is returned, or null when the key or the file is missing.
     */
    public static String readPropertiesFile(Context context) {
        String appKey = null;
        try {
            InputStream in = context.getResources().getAssets().open("cyveria.properties");
            Properties properties = new Properties();
            properties.load(in);
            in.close();
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (key.equals("twitter.com.consumer_key")) {
                    SdkUtils.twitterConsumerKey = value.trim();
                }
                if (key.equals("twitter.com.consumer_secret")) {
                    SdkUtils.twitterConsumerSecret = value.trim();
                }
                if (key.equals("graph.facebook.com.consumer_key")) {
                    SdkUtils.facebookConsumerKey = value.trim();
                }
                if (key.equals("cyveria.appkey")) {
                    appKey = value.trim();
                }
                if (key.equals("cyveria.debug")) {
                    SdkUtils.debugMode = Boolean.parseBoolean(value.trim());
                }
            }
        } catch (Exception e) {
            // A missing or unreadable file is logged only while no API key has been set.
            if (apiKey == null) {
                SdkUtils.logIfEnabled("CyveriaSDK", "problem in getting details from cyveria.properties.");
            }
        }
        return appKey;
    }

    /**
     * Updates the local impression count first, then reports the impression to the server with the
     * flags impression "true" and click "false".
     */
    protected static void recordImpression(String campaignId) {
        recordCampaignView(campaignId, false);
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.RecordImpressionsClicks, new String[]{campaignId, "true", "false"});
    }

    /**
     * Clicks are reported only to the server; the local remind-later count is changed only by
     * saveRemindLater.
     */
    protected static void recordClick(String campaignId) {
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.RecordImpressionsClicks, new String[]{campaignId, "false", "true"});
    }

    protected static void getUserPoints(CampaignDetails campaignDetails) {
        // campaignDetails must not be null; only its id is sent.
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.GetUserPoints, new String[]{campaignDetails.CampaignId});
    }

    protected static void setCustomUrl(String customUrl) {
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.SetCustomurl, new String[]{customUrl});
    }

    /**
     * Sends nothing until a user key exists; initialize calls this when a referrer reward listener
     * is registered.
     */
    protected static void claimReferrerReward() {
        if (!TextUtils.isEmpty(UserPrefs.getUserKey())) {
            new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.ClaimReferrerReward, null);
        }
    }

    protected static void getCampaignTerms(String campaignId) {
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.GetCampaignTerms, new String[]{campaignId});
    }

    protected static void updateReferrerKey(String referrerKey) {
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.UpdateReferrerKey, new String[]{referrerKey});
    }

    protected static void submitReferralCode(String referralCode) {
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.SubmitReferralCode, new String[]{referralCode});
    }

    protected static void registerDebug() {
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.debugregister, null);
    }

    protected static void updateRewardStatus(JSONObject rewardPayload) {
        try {
            // Sends the payload only with a user key and at least one field; errors are printed.
            if (!TextUtils.isEmpty(UserPrefs.getUserKey()) && rewardPayload != null) {
                if (rewardPayload.length() > 0) {
                    new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.UpdateRewardStatus, new String[]{rewardPayload.toString()});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the cached user fields and then sends them with the phone and push id.
     */
    protected static void updateAppUserInfo(String email, String userName, String userIdInStore, String profileImage, String city, String state, String country, String phone, String pushId) {
        // Id, profile image and user name overwrite the cached value only when not empty, while
        // city, state and country are overwritten even with null.
        if (!TextUtils.isEmpty(userIdInStore)) {
            UserPrefs.userIdInStore = userIdInStore;
        }
        UserPrefs.setUserEmail(email);
        if (!TextUtils.isEmpty(profileImage)) {
            UserPrefs.profileImage = profileImage;
        }
        if (!TextUtils.isEmpty(userName)) {
            UserPrefs.userName = userName;
        }
        // Address and session token are always cleared before the request.
        UserPrefs.address = null;
        UserPrefs.city = city;
        UserPrefs.state = state;
        UserPrefs.country = country;
        UserPrefs.sessionToken = null;
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.UpdateAppUserInfo, new String[]{phone, pushId});
    }

    protected static void checkAttribution(String referrerString) {
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.CheckAttribution, new String[]{referrerString});
    }

    protected static void getUserCoupons() {
        if (!TextUtils.isEmpty(UserPrefs.getUserKey())) {
            new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.getusercoupons, null);
        }
    }

    protected static void getUserRewardDetails() {
        if (!TextUtils.isEmpty(UserPrefs.getUserKey())) {
            new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.getUserRewardDetails, null);
        }
    }

    public static void showWelcomeScreen() {
        if (CampaignState.referrerDetails != null) {
            CyveriaAPI.InvokeWelcomeScreen(CampaignState.referrerDetails);
        }
    }

    protected static void getUserData(String campaignId) {
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.GetUserData, new String[]{campaignId});
    }

    protected static void recordSocialAction(String socialActionId, String shortcode, String shareMessage) {
        // currentCampaign must be set, for example by a word-of-mouth launch; a null value throws
        // here, since nothing catches it.
        String campaignId = CampaignState.currentCampaign.CampaignId;
        // The payload goes through SdkUtils.JsonHolder.json, set just before the request, and the
        // request itself gets null arguments.
        SdkUtils.JsonHolder.json = buildSocialActionJson(socialActionId, campaignId, shortcode, shareMessage);
        new ApiClient(appContext).executeAction(SdkUtils.ApiEndpoint.RecordSocialActions, null);
    }

    /**
     * Dismisses the shared popup and dialog when they are showing, and clears both holders in
     * either case; exceptions are swallowed.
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
     * Builds ReferrerDetails from the server JSON when one is given, and otherwise from the values
     * stored in preferences. A missing JSON key throws and makes the whole result null.
     */
    protected static ReferrerDetails parseReferrerDetails(JSONObject json) {
        try {
            if (preferences == null) {
                preferences = new PreferenceStore(appContext);
            }
            String referrerName;
            ReferrerDetails referrerDetails = new ReferrerDetails();
            if (json != null) {
                referrerName = json.getString("referrerName");
            } else {
                referrerName = PreferenceStore.getString("referrertitle");
            }
            if (json != null) {
                referrerDetails.isExistingUser = json.getBoolean("isExistingUser");
            } else {
                referrerDetails.isExistingUser = PreferenceStore.getBoolean("isexistinguser");
            }
            if (json != null) {
                referrerDetails.hasReferrer = json.getBoolean("hasReferrer");
            } else {
                referrerDetails.hasReferrer = PreferenceStore.getBoolean("isreferrereduser");
            }
            if (json != null) {
                referrerDetails.isReferrerConfirmed = json.getBoolean("isReferrerConfirmed");
            } else {
                referrerDetails.isReferrerConfirmed = PreferenceStore.getBoolean("isattributionconfirmed");
            }
            // An empty name, or the text "null", falls back to the stored referrer code, even when
            // the JSON was given.
            if (TextUtils.isEmpty(referrerName) || referrerName.equals("null")) {
                referrerName = PreferenceStore.getString("referrercode");
            }
            referrerDetails.ReferrerName = referrerName;
            if (json != null) {
                referrerDetails.ReferrerCode = json.getString("referrerCode");
            } else {
                referrerDetails.ReferrerCode = PreferenceStore.getString("referrercode");
            }
            if (json != null) {
                referrerDetails.FriendReward = json.getString("friendReward");
            } else {
                referrerDetails.FriendReward = PreferenceStore.getString("friendreward");
            }
            if (json != null) {
                referrerDetails.FriendRewardUnit = json.getString("friendRewardUnit");
            } else {
                referrerDetails.FriendRewardUnit = PreferenceStore.getString("friendrewardunit");
            }
            referrerDetails.ProfileImage = CyveriaAPI.ReferrerImage;
            if (json != null) {
                referrerDetails.RewardType = json.getString("rewardType");
            } else {
                referrerDetails.RewardType = PreferenceStore.getString("rewardtype");
            }
            // True only when a stored email exists and matches the platform email pattern.
            referrerDetails.isEmailExists = !TextUtils.isEmpty(PreferenceStore.getString("useremailid"))
                    && Patterns.EMAIL_ADDRESS.matcher(PreferenceStore.getString("useremailid")).matches();
            String friendRewardEvent = null;
            if (json != null) {
                if (!TextUtils.isEmpty(json.getString("friendRewardEvent"))) {
                    friendRewardEvent = json.getString("friendRewardEvent");
                }
            } else {
                // From storage, the text "null" counts as no event, and FriendRewardEvent becomes
                // "None" below.
                if (!TextUtils.isEmpty(PreferenceStore.getString("friendrewardevent"))
                        && !PreferenceStore.getString("friendrewardevent").equals("null")) {
                    friendRewardEvent = PreferenceStore.getString("friendrewardevent");
                }
            }
            if (json != null) {
                // Only the JSON welcome message is URL-decoded as UTF-8; the stored one is used as
                // it is.
                referrerDetails.WelcomeMessage = URLDecoder.decode(json.getString("welcomeMessage"), "UTF-8");
            } else {
                referrerDetails.WelcomeMessage = PreferenceStore.getString("welcomemessage");
            }
            if (json != null) {
                referrerDetails.OfferTitleColor = json.getString("offerTitleColor");
            } else {
                referrerDetails.OfferTitleColor = PreferenceStore.getString("offertitlecolor");
            }
            if (json != null) {
                referrerDetails.OfferDescriptionColor = json.getString("offerDescriptionColor");
            } else {
                referrerDetails.OfferDescriptionColor = PreferenceStore.getString("offerdescriptioncolor");
            }
            if (json != null) {
                referrerDetails.CampaignBGColor = json.getString("campaignBGColor");
            } else {
                referrerDetails.CampaignBGColor = PreferenceStore.getString("campaignbgcolor");
            }
            // Always false here, whatever the source.
            referrerDetails.isRewardExists = false;
            if (TextUtils.isEmpty(friendRewardEvent)) {
                referrerDetails.FriendRewardEvent = "None";
            } else {
                referrerDetails.FriendRewardEvent = friendRewardEvent;
            }
            // Default message, for example "Your friend has invited you to explore this app!" when
            // there is no referrer name.
            if (TextUtils.isEmpty(referrerDetails.WelcomeMessage) || referrerDetails.WelcomeMessage.equals("null")) {
                referrerDetails.WelcomeMessage = "Your friend " + (referrerDetails.ReferrerName != null ? referrerDetails.ReferrerName + " " : "")
                        + "has invited you to explore this app!";
            }
            return referrerDetails;
        } catch (Exception e) {
            return null;
        }
    }

    // Stores the names of the campaign's social actions on the campaign.
    private static CampaignDetails collectSocialActionNames(CampaignDetails campaignDetails) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < campaignDetails.CampaignSocialActions.size(); i++) {
            names.add(campaignDetails.CampaignSocialActions.get(i).socialActionName);
        }
        campaignDetails.CR_SocialActions = names;
        return campaignDetails;
    }

    // Builds the share targets of a word-of-mouth campaign and makes it the current campaign.
    private static CampaignDetails prepareShareDetails(CampaignDetails campaignDetails) {
        // Color.parseColor throws for a missing or malformed OfferDescriptionColor; on the launch
        // thread that becomes a null notification.
        campaignDetails.AllSocialActions = ShareUtils.getShareTargets(campaignDetails.CampaignSocialActions, campaignDetails.CampaignId, ResponseParser.cacheDir,
                CyveriaAPI.instagramImagePath, Color.parseColor(campaignDetails.OfferDescriptionColor), appContext, campaignDetails.showCustomLink,
                CyveriaAPI.PinterestImagePath, CyveriaAPI.TwitterImagePath, CyveriaAPI.WhatsAppImagePath);
        // The top list is taken from the full list after it is built, so both describe the same
        // share targets.
        campaignDetails.TopSocialActions = ShareUtils.limitShareItems(campaignDetails.AllSocialActions);
        // The campaign is stored as current before the empty check, so it stays current even when
        // it has no share targets.
        CampaignState.currentCampaign = campaignDetails;
        // With no share targets, the campaign is flagged and gets the message from SdkUtils.
        if (campaignDetails.AllSocialActions.size() == 0) {
            campaignDetails.NoSocialActionsFound = true;
            campaignDetails.NoSocialActionsMessage = SdkUtils.noSocialActionsMessage;
        }
        preferences();
        // The user's custom share link is read from storage on every call.
        campaignDetails.UserCustomLink = PreferenceStore.getString("appcustomshareurl");
        return campaignDetails;
    }
}
