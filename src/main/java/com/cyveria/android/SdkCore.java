/*
 * Static core of the SDK: it holds the app context, the current activity, the app key and a lazily
 * built UserDetailsStore, and every other method reads these shared fields. init stores the key,
 * loads device identifiers and asks the server for the user or its campaigns through ApiClient.
 * showLaunchBar, launchCampaign and showCampaignByType all end in showCampaign, which looks up the
 * campaign id in the stored campaign list, parses its details on a background thread, checks the
 * launch conditions, and reports through CyveriaAPI.notifyCampaignReady or notifyGrowthHackReady.
 * The conditions, impression counters and remind-later dates are kept in preferences as delimited
 * strings. appContext must be set, by init or showLaunchBar, before the first getPrefs call,
 * because the store is built from it once.
 */
package com.cyveria.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.cyveria.android.AVEnums.GH;
import com.cyveria.android.AVEnums.Premium;
import com.cyveria.android.CyveRiaUtils.ApiMethod;
import com.cyveria.android.CyveRiaUtils.ConditionOperator;
import com.cyveria.wom.Items;
import com.cyveria.wom.ReferrerDetails;
import com.cyveria.wom.ShareHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public final class SdkCore {

    /**
     * Passes the string it receives on to showCampaignByType, which hands it to showCampaign as a
     * campaign name on the non-activity path.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK defaultCampaignListener = new CyveriaAPI.CampaignReadyListnerSDK() {

        @Override
        public final void onCampaignReady(String campaignId) {
            showCampaignByType(campaignId);
        }
    };
    /**
     * Within this class this field is only ever cleared, by showCampaignByType, before a
     * non-activity campaign is shown.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK pendingCampaignListener;
    /**
     * Within this class this field is only ever cleared: by activityCampaignListener, and wherever
     * the activity path reports a null result.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK pendingListener;
    /**
     * Turns off CampaignParser.sdkEnabled and clears pendingListener before launching on
     * currentActivity. Any exception is swallowed, so a failed launch reports nothing.
     */
    protected static CyveriaAPI.CampaignReadyListnerSDK activityCampaignListener = new CyveriaAPI.CampaignReadyListnerSDK() {

        @Override
        public final void onCampaignReady(String data) {
            try {
                // Set before the launch so the parser already sees the disabled flag when
                // launchCampaign runs.
                CampaignParser.sdkEnabled = false;
                pendingListener = null;
                launchCampaign(currentActivity, data);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Overwritten with the activity by showLaunchBar and launchCampaign. The cached store from
     * getPrefs keeps the context it was first built with.
     */
    public static Context appContext;
    public static Activity currentActivity;

    /**
     * Holds the trimmed key, and is set only when the key passed in or read from assets is
     * non-empty. readAppKey checks it to decide whether a failure gets logged.
     */
    private static String appKey;
    /**
     * Built only by getPrefs. saveCampaignState, checkMaxImpressions and incrementCounter read
     * this field directly, so getPrefs must run first. Until then their own handlers catch the
     * null: checkMaxImpressions passes, and the other two do nothing.
     */
    private static UserDetailsStore sessionStore;

    protected static String lastCampaignName, lastCampaignId;

    /**
     * A null context logs and returns without setting anything. A null key is read from
     * assets/cyveria.properties. Online, the key is stored, the user fetched and a launch
     * counted. Offline, only the key is stored, so offline launches are not counted.
     */
    public static void init(Context context, String cyveria_app_key) {
        if (context == null) {
            CyveRiaUtils.printLog("CyveriaSDK", "context should not be null");
            return;
        }

        try {
            // Assigned before getPrefs so that the first store is built with this context.
            appContext = context;
            // Clears the ready flag so that showCampaign's non-activity path does not use campaign
            // details from an earlier session.
            getPrefs().setCampaignDetailsReady(false);

            // Only null falls back to the properties file. An empty string stays empty and is then
            // skipped by both isEmpty checks below.
            if (cyveria_app_key == null) {
                cyveria_app_key = readAppKey(context);
            }

            if (CyveRiaUtils.isNetworkAvailable(context)) {
                if (!TextUtils.isEmpty(cyveria_app_key)) {
                    appKey = cyveria_app_key.trim();
                    // Runs before fetchUserData because it loads the device and advertising
                    // identifiers that fetchUserData uses to pick its request.
                    saveUserDetails();
                    fetchUserData(true);
                }

                // The reward is claimed only when a listener is registered, and
                // claimReferrerReward also requires a device id.
                if (CyveriaAPI.referrerRewardListener != null) {
                    claimReferrerReward();
                }

                // sandboxMode may just have been set by readAppKey above. The isListening check
                // keeps repeated init calls from registering the detector twice.
                if (CyveRiaUtils.sandboxMode && !ShakeDetector.isListening()) {
                    ShakeDetector.register(appContext);
                }
            } else {
                if (TextUtils.isEmpty(cyveria_app_key)) {
                    return;
                }
                appKey = cyveria_app_key.trim();
                saveUserDetails();
            }
        } catch (Exception exception) {
            // Any failure is printed and init returns normally, so callers cannot tell whether the
            // key was stored.
            exception.printStackTrace();
        }
    }

    /**
     * With at least one location permission granted, LocationStatsRecorder records the stats
     * instead of the direct call.
     */
    protected static void recordUserStats() {
        // Without any location permission the stats are sent right away
        if (!CyveRiaUtils.hasPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION")
                && !CyveRiaUtils.hasPermission(appContext, "android.permission.ACCESS_FINE_LOCATION")) {
            new ApiClient(appContext).executeAction(ApiMethod.RecordAppUserStats, null);
            return;
        }
        // Reached when either the coarse or the fine location permission is held.
        new LocationStatsRecorder(appContext).record();
    }

    /**
     * Picks one request from the identifiers. With no device id but an advertising id it sends
     * GetUser, and with both it sends GetUserCampaigns. Without an advertising id it sends nothing
     * and leaves CampaignManager.enabled unchanged. showCampaign treats enabled as a fetch in
     * progress and then stays silent instead of reporting null. Only init passes updateCounts
     * true, so only init counts a launch.
     */
    private static void fetchUserData(boolean updateCounts) {
        ApiClient apiClient = new ApiClient(appContext);
        try {
            // A device id without an advertising id matches neither branch, so no request is sent.
            if (TextUtils.isEmpty(CampaignState.getDeviceId()) && !TextUtils.isEmpty(CampaignState.getAdvertisingId())) {
                CampaignManager.enabled = true;
                apiClient.executeAction(ApiMethod.GetUser, null);
            } else if (!TextUtils.isEmpty(CampaignState.getAdvertisingId()) && !TextUtils.isEmpty(CampaignState.getDeviceId())) {
                CampaignManager.enabled = true;
                apiClient.executeAction(ApiMethod.GetUserCampaigns, null);
            }

            // showCampaign calls with false so that a retry while looking up a campaign does not
            // count as an extra launch.
            if (!updateCounts) {
                return;
            }

            try {
                // Written only once, so checkDaysAfterLaunch always measures from the first
                // counted launch.
                if (getPrefs().getFirstLaunchDate() == null) {
                    getPrefs().setFirstLaunchDate(CyveRiaUtils.formatDate(new Date()));
                }

                // Increments the launches count
                int newCount = getPrefs().getLaunchesCount() + 1;
                // Read back by checkNumberOfLaunches. For example, a stored 3 becomes 4 on this
                // launch. Failures here are ignored, so the count may stay unchanged.
                getPrefs().setLaunchesCount(newCount);

            } catch (Exception e) {
            }
        } catch (Exception exception) {
        }
    }

    /**
     * When a different app key was stored before, every value in "cyveria_userdetails" is
     * cleared before the new key is written. On first run (no stored key) nothing is cleared.
     */
    private static void saveUserDetails() {
        String previousAppKey = getPrefs().getApiKey();

        // equate App key with previous
        if (previousAppKey != null && appKey != null && !appKey.equals(previousAppKey)) {
            // Application key has changed
            // Reset all preferences
            getPrefs().clearPreferences(appContext, "cyveria_userdetails");
        }

        // Store application key locally
        getPrefs().setApiKey(appKey);

        // Runs after the key is stored, so the identifiers are loaded under the current key even
        // after a key change has wiped the preferences.
        CampaignState.loadIdentifiers(appContext);

        String savedDeviceId = CampaignState.getDeviceId();

        if (savedDeviceId == null) {
            if (!TextUtils.isEmpty(null)) {
                CampaignState.setInstallId(null);
                getPrefs().setUserKey(null);
            }
        }
    }

    /**
     * Builds the store once from the appContext of the first call and returns that instance
     * afterwards. The showCampaign and loadGrowthHack threads also call it.
     */
    static UserDetailsStore getPrefs() {
        if (sessionStore == null) {
            sessionStore = new UserDetailsStore(appContext);
        }
        return sessionStore;
    }

    /**
     * Returns the stored referral code.
     */
    protected static String getUserKey() {
        return getPrefs().getReferralCode();
    }

    /**
     * Clears both the "cyveria_userdetails" preferences and the static key cached on ApiClient.
     */
    protected static void clearUserDetails(Context context) {
        getPrefs().clearPreferences(context, "cyveria_userdetails");
        ApiClient.userKey = null;
    }

    /**
     * Nothing happens for premium users. For other types than Word_of_Mouth, the campaign is shown
     * only when checkUserInactive(false) is true, meaning less than half an hour has passed since
     * the last campaign check, or no check is stored. Otherwise the campaigns are refreshed
     * instead. For example, 45 minutes gives 45/30 = 1 > 0, so checkUserInactive returns false and
     * the refresh runs, while 10 minutes shows the campaign.
     */
    protected static void showLaunchBar(Activity activity, GH growthHackType) {
        try {
            if (activity == null) {
                CyveRiaUtils.printLog("CyveriaSDK", "activity should not be null");
                return;
            }
            // Both fields point at the activity, so later ApiClient calls and showCampaign use it.
            currentActivity = activity;
            appContext = activity;

            if (CyveriaAPI.isPremiumUser.equals(Premium.No)) {
                // Get app key from the properties file.
                readAppKey(appContext);

                if (!growthHackType.equals(GH.Word_of_Mouth) && !checkUserInactive(false)) {
                    // Without a device id the refresh is skipped, and nothing is shown or
                    // reported.
                    if (!TextUtils.isEmpty(CampaignState.getDeviceId())) {
                        new ApiClient(appContext).executeAction(ApiMethod.GetUserCampaigns, null);
                    }
                    return;
                }

                showCampaignByType(growthHackType.name());
            }
        } catch (Exception exception) {
            // Any failure, including a null growthHackType, is only logged.
            CyveRiaUtils.printLog("CyveriaSDK", "Error in displaying lauch bar deatils " + exception.getMessage());
        }
    }

    /**
     * Shows the campaign on the activity path: launch conditions are skipped and the result goes
     * to notifyGrowthHackReady.
     */
    protected static void launchCampaign(Activity activity, String data) {
        currentActivity = activity;
        appContext = activity;
        showCampaign(data, true, false);
    }

    /**
     * Results go to notifyGrowthHackReady when isFromActivity is true, and otherwise to
     * notifyCampaignReady. isTab is not read here. When no campaign id is found and user data can
     * still be fetched, nothing is reported: the method starts or waits for the fetch and returns.
     */
    protected static void showCampaign(String campaignName, boolean isFromActivity, boolean isTab) {
        try {
            // With no activity the null result goes to the channel that matches the caller, and
            // nothing is parsed.
            if (currentActivity == null) {
                CyveRiaUtils.printLog("CyveriaSDK", "activity should not be null");
                if (isFromActivity) {
                    pendingListener = null;
                    CyveriaAPI.notifyGrowthHackReady(null);
                } else {
                    CyveriaAPI.notifyCampaignReady(null);
                }
                return;
            }
            // If invoked from an activity, by default show the Word of mouth

            CampaignParser.setSharingState(campaignName, isFromActivity);

            // A non-activity request for a type other than Word_of_Mouth needs campaign details
            // marked ready. While a user fetch is in progress it returns silently, and otherwise
            // it reports null.
            if (!isFromActivity && !campaignName.equalsIgnoreCase(GH.Word_of_Mouth.toString()) && !getPrefs().isCampaignDetailsReady()) {

                if (CampaignManager.enabled) {
                    return;
                }

                CyveriaAPI.notifyCampaignReady(null);
                return;
            }
            // Fetch campaign ID
            String campaignID = findCampaignId(campaignName, true);

            // The literal string "null" is also treated as a missing id.
            if (campaignID != null && !campaignID.equals("null")) {
                if (campaignName.equalsIgnoreCase(GH.Word_of_Mouth.toString())) {
                    // Cached Word_of_Mouth details are reused without re-parsing. The activity
                    // path skips the launch conditions here too.
                    if (CampaignState.campaignDetails != null) {
                        if (isFromActivity) {
                            CyveriaAPI.notifyGrowthHackReady(CampaignState.campaignDetails);
                        } else {
                            if (checkLaunchConditions(CampaignState.campaignDetails))
                                CyveriaAPI.notifyCampaignReady(CampaignState.campaignDetails); // Notify that campaign details are ready
                            else
                                CyveriaAPI.notifyCampaignReady(null);
                        }

                        return;
                    }
                }

                final String fcampaignName = campaignName;
                final String fcampaignID = campaignID;
                final boolean fisFromActivity = isFromActivity;
                // Parsing and the notify callbacks run on this new thread, not on the caller's
                // thread.
                Thread thread = new Thread() {

                    public void run() {
                        try {
                            CampaignParser.parseCampaignList(getPrefs().getListOfCampaigns(), null);
                            CampaignDetails campaignDetails = CampaignParser.parseCampaignDetails(getPrefs().getAppCampaign(fcampaignID), null,
                                    fcampaignName, appContext, true);

                            if (campaignDetails != null) {
                                campaignDetails.growthHackName = fcampaignName;
                                // GH.valueOf matches the exact constant name, although the
                                // comparisons above ignore case. A name that differs only in case
                                // throws here, and the catch below then reports null.
                                campaignDetails.growthHackType = GH.valueOf(fcampaignName);

                                if (!fisFromActivity) {
                                    if (checkLaunchConditions(campaignDetails)) {

                                        // Types other than Word_of_Mouth get only the names of
                                        // their social actions, in order, in CR_SocialActions.
                                        if (!fcampaignName.equalsIgnoreCase(GH.Word_of_Mouth.name())) {
                                            ArrayList<String> socialActions = new ArrayList<String>();
                                            for (int i = 0; i < campaignDetails.CampaignSocialActions.size(); i++) {
                                                socialActions.add(campaignDetails.CampaignSocialActions.get(i).socialActionName);
                                            }
                                            campaignDetails.CR_SocialActions = socialActions;
                                        }

                                        // Color.parseColor throws on a malformed
                                        // OfferDescriptionColor, which ends in the catch and a
                                        // null report.
                                        if (fcampaignName.equalsIgnoreCase(GH.Word_of_Mouth.name())) {
                                            // Generate the sharing list
                                            campaignDetails.AllSocialActions = ShareHelper.buildShareTargets(campaignDetails.CampaignSocialActions, campaignDetails.CampaignId,
                                                    CampaignManager.imageDirectory, CyveriaAPI.instagramImagePath, Color.parseColor(campaignDetails.OfferDescriptionColor),
                                                    appContext, campaignDetails.showCustomLink, null, CyveriaAPI.TwitterImagePath);
                                            // Take only six apps
                                            campaignDetails.TopSocialActions = ShareHelper.takeFirstSix(campaignDetails.AllSocialActions);

                                            CampaignState.setCampaignDetails(campaignDetails);
                                            // If no social action found, change HelpText to empty since we have set no apps installed message.
                                            if (campaignDetails.AllSocialActions.size() == 0) {
                                                campaignDetails.NoSocialActionsFound = true;
                                                campaignDetails.NoSocialActionsMessage = CyveRiaUtils.noAppsShareMessage;
                                            }

                                            campaignDetails.UserCustomLink = getPrefs().getAppCustomShareUrl();
                                            CampaignState.setCampaignDetails(campaignDetails);
                                        }

                                        // recordLaunch runs after the notification. It stores the
                                        // last launch date that checkTimeSince later measures
                                        // from.
                                        CyveriaAPI.notifyCampaignReady(campaignDetails); // Notify that campaign details are ready
                                        recordLaunch();
                                    } else {
                                        CyveriaAPI.notifyCampaignReady(null);
                                    }
                                } else {
                                    // Generate the sharing list
                                    campaignDetails.AllSocialActions = ShareHelper.buildShareTargets(campaignDetails.CampaignSocialActions, campaignDetails.CampaignId,
                                            CampaignManager.imageDirectory, CyveriaAPI.instagramImagePath, Color.parseColor(campaignDetails.OfferDescriptionColor),
                                            appContext, campaignDetails.showCustomLink, null, CyveriaAPI.TwitterImagePath);
                                    // Take only six apps
                                    campaignDetails.TopSocialActions = ShareHelper.takeFirstSix(campaignDetails.AllSocialActions);
                                    CampaignState.setCampaignDetails(campaignDetails);

                                    // If no social action found, change HelpText to empty since we have set no apps installed message.
                                    if (campaignDetails.AllSocialActions.size() == 0) {
                                        campaignDetails.NoSocialActionsFound = true;
                                        campaignDetails.NoSocialActionsMessage = CyveRiaUtils.noAppsShareMessage;
                                    }

                                    campaignDetails.UserCustomLink = getPrefs().getAppCustomShareUrl();

                                    CyveriaAPI.notifyGrowthHackReady(campaignDetails);
                                    recordLaunch();
                                }
                            } else {
                                // While user data is still being fetched nothing is reported
                                if (!CampaignManager.enabled) {
                                    if (fisFromActivity) {
                                        pendingListener = null;
                                        CyveriaAPI.notifyGrowthHackReady(null);
                                    } else {
                                        CyveriaAPI.notifyCampaignReady(null);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception in the thread is reported through notifyCampaignReady,
                            // whatever isFromActivity was.
                            CyveriaAPI.notifyCampaignReady(null);
                        }
                    }
                };

                thread.start();
                return;
            } else {
                // #1 If user data is empty fetch user data for the first time
                if (!CampaignManager.enabled && !TextUtils.isEmpty(CampaignState.getAdvertisingId())) {
                    fetchUserData(false);
                    return;
                } else {
                    // With no fetch possible, the caller is told that there is no campaign. While
                    // a fetch is running it returns silently.
                    if (!CampaignManager.enabled) {
                        // #2 Show message that no campaigns are active
                        if (isFromActivity) {
                            pendingListener = null;
                            CyveriaAPI.notifyGrowthHackReady(null);
                        } else {
                            CyveriaAPI.notifyCampaignReady(null);
                        }

                        CyveRiaUtils.printLog("CyveriaSDK", "you don't have any active campaigns for " + campaignName);
                        return;
                    } else {
                        return;

                    }
                }
            }
        } catch (Exception exception) {
            // Failures before the thread starts are reported through notifyCampaignReady.
            CyveriaAPI.notifyCampaignReady(null);
        }
    }


    /**
     * Preloads campaign details into CampaignState on a background thread, without launch
     * conditions and without any notification. The details are always parsed under the
     * Word_of_Mouth name, while growthHackName and growthHackType take the name passed in.
     */
    protected static void loadGrowthHack(final String growthHack) {
        Thread thread = new Thread() {

            public void run() {
                try {
                    CampaignParser.parseCampaignList(getPrefs().getListOfCampaigns(), null);

                    // Fetch campaign ID
                    String campaignID = findCampaignId(growthHack, true);
                    CampaignDetails campaignDetails = CampaignParser.parseCampaignDetails(getPrefs().getAppCampaign(campaignID), null, GH.Word_of_Mouth.toString(),
                            appContext, true);

                    // With no parsed details the method returns silently and CampaignState keeps
                    // its previous details.
                    if (campaignDetails == null) {
                        return;
                    }

                    campaignDetails.growthHackName = growthHack;
                    // Throws when growthHack is not an exact GH constant name. The catch below
                    // then prints the error and stores nothing.
                    campaignDetails.growthHackType = GH.valueOf(growthHack);

                    // Generate the sharing list
                    campaignDetails.AllSocialActions = ShareHelper.buildShareTargets(campaignDetails.CampaignSocialActions, campaignDetails.CampaignId, CampaignManager.imageDirectory,
                            CyveriaAPI.instagramImagePath, Color.parseColor(campaignDetails.OfferDescriptionColor), appContext, campaignDetails.showCustomLink, null,
                            CyveriaAPI.TwitterImagePath);
                    // Take only six apps
                    campaignDetails.TopSocialActions = ShareHelper.takeFirstSix(campaignDetails.AllSocialActions);
                    CampaignState.setCampaignDetails(campaignDetails);

                    // If no social action found, change HelpText to empty since we have set no apps installed message.
                    if (campaignDetails.AllSocialActions.size() == 0) {
                        campaignDetails.NoSocialActionsFound = true;
                        campaignDetails.NoSocialActionsMessage = CyveRiaUtils.noAppsShareMessage;
                    }

                    campaignDetails.UserCustomLink = getPrefs().getAppCustomShareUrl();
                    CampaignState.setCampaignDetails(campaignDetails);

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        };

        thread.start();
    }

    /**
     * Stores the date that checkTimeSince measures the "every N" conditions from.
     */
    protected static void recordLaunch() {
        getPrefs().setLastLaunchDate(CyveRiaUtils.formatDate(new Date()));
    }

    /**
     * Looks up the stored campaign list in both directions, ignoring case, and the first matching
     * entry wins. When isCampaignName is true, each entry is first matched by name, which returns
     * its id, and then by id, which returns its name. When it is false, only ids are matched and
     * the name is returned. An empty or unparsable list gives null, as does no match.
     */
    protected static String findCampaignId(String name, boolean isCampaignName) {
        String listOfCampaigns = getPrefs().getListOfCampaigns();
        if (TextUtils.isEmpty(listOfCampaigns)) {
            return null;
        } else {
            List<CampaignKey> campaigns = CampaignParser.parseCampaignList(listOfCampaigns, null);
            if (campaigns == null) {
                return null;
            }
            for (int i = 0; i < campaigns.size(); i++) {
                // Campaign name
                if (isCampaignName && name.equalsIgnoreCase(campaigns.get(i).name)) {
                    return campaigns.get(i).id;

                    // Campaign ID
                } else if (name.equalsIgnoreCase(campaigns.get(i).id)) {
                    return campaigns.get(i).name;
                }
            }
        }

        return null;
    }

    /**
     * Clears pendingCampaignListener first and then shows on the non-activity path. Exceptions are
     * printed, not rethrown.
     */
    protected static void showCampaignByType(String data) {
        try {
            pendingCampaignListener = null;
            showCampaign(data, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks each condition that is present, in a fixed order: days after launch, number of
     * launches, every N days, remind later, coupons per user. The first failure is logged and
     * returns false. Null condition fields are skipped. Once all present conditions pass, the
     * max-impressions check decides. A null campaignDetails throws on the first read and returns
     * false from the catch.
     */
    public static boolean checkLaunchConditions(CampaignDetails campaignDetails) {
        boolean allConditionsPassed = false;
        try {
            if (campaignDetails.daysAfterLaunch != null) {
                allConditionsPassed = true;
                if (!checkDaysAfterLaunch(campaignDetails.daysAfterLaunch)) {
                    allConditionsPassed = false;
                    CyveRiaUtils.printLog("CyveriaSDK", "DaysAfterlaunch condition failed");
                    return false;
                }
            }

            if (campaignDetails.numberOfLaunches != null) {
                allConditionsPassed = true;
                if (!checkNumberOfLaunches(campaignDetails.numberOfLaunches)) {
                    allConditionsPassed = false;
                    CyveRiaUtils.printLog("CyveriaSDK", "NumberofLaunches condition failed");
                    return false;
                }
            }

            if (campaignDetails.forEveryNDays != null) {
                allConditionsPassed = true;
                if (!checkForEveryNDays(campaignDetails.forEveryNDays)) {
                    allConditionsPassed = false;
                    CyveRiaUtils.printLog("CyveriaSDK", "ForEveryNDays condition failed");
                    return false;
                }
            }

            // An absent remindMeLater sets the flag true, but the flag matters only if a later
            // step throws.
            if (campaignDetails.remindMeLater != null) {
                allConditionsPassed = true;
                if (!checkRemindMeLater(campaignDetails.remindMeLater, campaignDetails.CampaignId)) {
                    allConditionsPassed = false;
                    CyveRiaUtils.printLog("CyveriaSDK", "OnRemindMeLater condition failed");
                    return false;
                }
            } else {
                allConditionsPassed = true;
            }

            // Coupons per user
            if (campaignDetails.couponsPerUser != null) {
                allConditionsPassed = true;
                if (!checkCouponsPerUser(campaignDetails.couponsPerUser, campaignDetails.CampaignId)) {
                    allConditionsPassed = false;
                    CyveRiaUtils.printLog("CyveriaSDK", "CouponsperUser condition failed");
                    return false;
                }
            }

            // Runs even when every earlier condition is absent, so the impression and click limits
            // always apply.
            if (checkMaxImpressions(campaignDetails.maxImpressions, campaignDetails.maxRemindLaterClicks, campaignDetails.CampaignId)) {
                return true;
            }

            CyveRiaUtils.printLog("CyveriaSDK", "Failed max impressions or max remind later clicks");
            return false;

        } catch (Exception exception) {
            return allConditionsPassed;
        }
    }

    /**
     * Linear search ignoring case. The first social action whose name matches is returned, or null
     * when none matches.
     */
    public static SocialActions findSocialAction(List<SocialActions> CampaignSocialActions, String SocialActionName) {
        for (int i = 0; i < CampaignSocialActions.size(); i++) {
            if (SocialActionName.equalsIgnoreCase(CampaignSocialActions.get(i).socialActionName)) {
                return CampaignSocialActions.get(i);
            }
        }

        return null;
    }

    /**
     * Linear search ignoring case on package name. It returns the first matching app name, or
     * null.
     */
    public static String findAppName(ArrayList<Items> items, String AppPackageName) {
        for (int i = 0; i < items.size(); i++) {
            if (AppPackageName.equalsIgnoreCase(items.get(i).packagename)) {
                return items.get(i).appname;
            }
        }

        return null;
    }

    /**
     * Used when remind later is chosen. It counts a click and records the campaign's remind-later
     * date in a list of entries separated by ';', each of the form "campaignId&period&date". An
     * existing entry for the campaign is replaced, and otherwise one is appended. Campaigns
     * without remindMeLater, and a null argument, change nothing. It reads sessionStore directly,
     * so getPrefs must have run.
     */
    public static void saveCampaignState(CampaignDetails campaignDetails) {
        try {
            if (campaignDetails != null) {
                final String campaignId = campaignDetails.CampaignId;
                String onLaunch = campaignDetails.remindMeLater;

                try {
                    if (onLaunch != null) {
                        String[] d = onLaunch.split("-");
                        // Keeps only the part before the first hyphen. For example, "7-2" is
                        // stored as period "7".
                        onLaunch = d[0];
                        // The click is counted in the impressions store before the date is
                        // written, so it is recorded even if the date update fails.
                        incrementCounter(campaignId, true);
                        // #2 Save the launch date stored against campaign ID.
                        String campaignDetailsOnRL;
                        campaignDetailsOnRL = sessionStore.getRemindLaterCampaignDetails();
                        if (campaignDetailsOnRL != null) {
                            String[] savedCampaigns = campaignDetailsOnRL.split(";");
                            for (int i = 0; i < savedCampaigns.length; i++) {
                                String campaignString = savedCampaigns[i];
                                // If the saved campaign contains the passed in campaign update it
                                String[] allCampaigns = campaignString.split("&");
                                // Only the part before the first '&' is compared. The first
                                // matching entry is replaced in place and saved, and the method
                                // returns.
                                if (allCampaigns[0] != null && allCampaigns[0].equals(campaignId)) {
                                    // REPLACEMENT: campaignID & remind later period & date
                                    String replacement = campaignId + "&" + onLaunch + "&"
                                            + CyveRiaUtils.formatDate(new Date());
                                    savedCampaigns[i] = replacement;
                                    sessionStore.setRemindLaterCampaignDetails(TextUtils.join(";", savedCampaigns));
                                    return;
                                }
                            }
                            // Not saved yet: add it
                            sessionStore.setRemindLaterCampaignDetails(campaignDetailsOnRL + ";" + campaignId + "&" + onLaunch + "&"
                                    + CyveRiaUtils.formatDate(new Date()));
                        } else { // Campaign details not present. Need to insert
                            String replacement = campaignId + "&" + onLaunch + "&" + CyveRiaUtils.formatDate(new Date());
                            sessionStore.setRemindLaterCampaignDetails(replacement);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Two formats: "x,unit" waits x of the unit after the comma, e.g. "1,hours". "N-..." with
     * N = 0 shows on every launch; any other N waits N days. Parse errors pass.
     */
    private static boolean checkForEveryNDays(String onlaunch) {
        try {
            String date = null;
            int day;
            if (onlaunch.contains(",")) {
                String[] split = onlaunch.split(",");
                // The unit is the text after the comma, with anything from its first hyphen
                // dropped. For example, "1,hours-2" gives unit "hours" and count 1.
                date = split[1].split("-")[0];
                day = Integer.parseInt(split[0]);
            } else {
                String[] split = onlaunch.split("-");
                day = Integer.parseInt(split[0]);

                // show on every launch
                if (day == 0) {
                    return true;
                }
                // A hyphen-only setting such as "3-1" is counted in days, so 3 days must pass
                // since the last launch.
                date = "days";
            }
            return checkTimeSince(date, day);
        } catch (Exception exception) {
            exception.printStackTrace();
            return true;
        }
    }

    /**
     * Finds the saved remind-later entry for this campaign and compares the whole days since its
     * saved date with the number before the hyphen in onlaunch, using the operator code after the
     * hyphen. No saved list, no entry for the campaign, or any parse error passes.
     */
    private static boolean checkRemindMeLater(String onlaunch, String campaignID) {
        try {
            String campaignDetailsOnRL;
            if (onlaunch != null) {
                campaignDetailsOnRL = getPrefs().getRemindLaterCampaignDetails();
                if (campaignDetailsOnRL != null) {
                    String[] savedCampaigns = campaignDetailsOnRL.split(";");
                    for (String aCampaignString : savedCampaigns) {
                        String[] splits = aCampaignString.split("&");
                        // Found the RemindlaterCampaignDetails for the given
                        // campaignID
                        if (splits[0].equals(campaignID)) {
                            // -1 - since this is the launch date and not a
                            // counter based condition
                            // Remind later date
                            String rldate = aCampaignString.split("&")[2];
                            String[] split = onlaunch.split("-");
                            // -1 goes in as the upper value, since a single day count has no
                            // second bound.
                            return checkCondition(rldate, false, split[0], -1, Integer.parseInt(split[1]));
                        }
                    }
                    // no save condition
                    return true;
                }
                // no saved campaigns
                return true;
            }

            // Not remindMeLater campaign
            return true;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Limits how often a coupon campaign is shown. onlaunch is a day count, and 0 always passes.
     * Distributed coupons are stored as entries separated by ';', each of the form
     * "campaignId%issueDate". The first entry for this campaign passes once that many whole days
     * have elapsed since its issue date. For example, a limit of 30 with 31 days elapsed gives 31
     * >= 30, so it passes. No list, no entry for the campaign, or any parse error passes.
     */
    private static boolean checkCouponsPerUser(String onlaunch, String campaignID) {
        try {
            int days = Integer.parseInt(onlaunch);
            if (days == 0) {
                return true;
            }

            String campaignDetailsOnCoupons = getPrefs().getCouponsDistributed();
            // No coupons are distributed yet
            if(campaignDetailsOnCoupons == null || TextUtils.isEmpty(onlaunch) )
                return true;
            String[] savedCampaigns = campaignDetailsOnCoupons.split(";");
            for (String aCampaignString : savedCampaigns) {
                String[] splits = aCampaignString.split("%");
                // Found the same campaign id with an issue date
                if (splits[0] != null &&  splits[0].equals(campaignID) && !TextUtils.isEmpty(splits[1])) {
                    // Integer division floors, so 29 days and 23 hours counts as 29.
                    return  ( ( CyveRiaUtils.getCurrentTimeMillis() - CyveRiaUtils.parseDate(splits[1]) ) / CyveRiaUtils.dayMillis >= days);
                }
            }
        } catch (Exception ex) {
            return true;
        }
        return true;
    }

    /**
     * Passes only when at least count full units have passed since the last launch date written by
     * recordLaunch. Unit names ignore case, and an unknown name falls back to days. Example:
     * "hours" and count 1 with 90 minutes elapsed gives 1 >= 1 and passes, while 50 minutes gives
     * 0 and fails.
     * A missing last launch date, a null unit or a parse error passes.
     */
    private static boolean checkTimeSince(String onlaunch, int count) {
        try {
            String date = getPrefs().getLastLaunchDate();

            // First time the user is launching this campaign
            if (TextUtils.isEmpty(date) || onlaunch == null) {
                return true;
            } else {

                // Days is the default unit, so an unknown unit name is counted in days.
                long timeUnit = CyveRiaUtils.dayMillis;

                if (onlaunch.equalsIgnoreCase("hours")) {
                    timeUnit = CyveRiaUtils.hourMillis;
                }

                if (onlaunch.equalsIgnoreCase("days")) {
                    timeUnit = CyveRiaUtils.dayMillis;
                }

                if (onlaunch.equalsIgnoreCase("weeks")) {
                    timeUnit = CyveRiaUtils.weekMillis;
                }

                if (onlaunch.equalsIgnoreCase("months")) {
                    timeUnit = CyveRiaUtils.monthMillis;
                }

                // Integer division floors, so a partly elapsed unit does not count.
                if ((CyveRiaUtils.getCurrentTimeMillis() - CyveRiaUtils.parseDate(date)) / timeUnit >= count) {
                    return true;
                }

            }

        } catch (Exception exception) {
            exception.printStackTrace();

            return true;
        }

        return false;
    }

    /**
     * Reads "value-operatorCode". Only a positive value is compared, against the whole days since
     * the first launch date that fetchUserData stored. With no first launch date or a value of 0
     * or less, the condition passes. For example, "0-1" always passes.
     */
    private static boolean checkDaysAfterLaunch(String onlaunch) {
        String date;
        try {
            date = getPrefs().getFirstLaunchDate();
            // parse onlaunch setting
            String[] split = onlaunch.split("-");

            if (date != null && Integer.parseInt(split[0]) > 0) {
                return checkCondition(date, false, split[0], -1, Integer.parseInt(split[1]));
            }
        } catch (Exception exception) {
            exception.printStackTrace();

            return true;

        }

        return true;
    }

    /**
     * Reads "value-operatorCode" or "from,to-operatorCode", and compares against the launch count
     * kept by fetchUserData. A first number below 2 passes without a check, so "1-x" holds on
     * every launch. Parse errors pass.
     */
    private static boolean checkNumberOfLaunches(String onlaunch) {
        try {
            // parse onlaunch setting
            String[] split = onlaunch.split("-");
            int days = Integer.parseInt(split[1]);
            // Default Value of lauches for every launch should be two and upwards
            if (Integer.parseInt(split[0].split(",")[0]) < 2) {
                return true;
            }

            // The stored launch count goes in as current, so a single value such as "5-x" compares
            // the count against 5.
            return checkCondition(null, true, split[0], getPrefs().getLaunchesCount(), days);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Returns true when no date is stored or when less than one full unit has elapsed since it. It
     * returns false once a full unit has passed, or on any error. useDate picks the location date
     * measured in weeks; otherwise it is the last campaign-check date measured in half hours. For
     * example, 20 minutes after a campaign check gives 20/30 = 0, which returns true, and 35
     * minutes returns false.
     */
    public static boolean checkUserInactive(boolean useDate) {
        try {
            String date = null;
            if (useDate) {
                date = getPrefs().getLocationDate();
            } else {
                date = getPrefs().getLastCampaignCheckedDate();
            }

            // First time the user is launching this campaign
            if (TextUtils.isEmpty(date)) {
                return true;
            } else {
                long timeUnit = CyveRiaUtils.weekMillis;
                if (!useDate) {
                    timeUnit = CyveRiaUtils.halfHourMillis;
                }

                if ((CyveRiaUtils.getCurrentTimeMillis() - CyveRiaUtils.parseDate(date)) / timeUnit > 0) {
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        }

        return true;
    }

    /**
     * Shared comparison for all date and launch conditions. For dates, t is whole days since the
     * date, floored: 2 days 23 hours counts as 2. For launches, t is the stored launch count. lessthan passes on t < to and greaterthan on t >
     * to. equalto passes on t >= to, so it also passes once the date is past. inbetween passes on
     * to < t < current, both ends exclusive. An operator code that is not matched passes.
     */
    private static boolean compareCount(String date, boolean launches, int to, int current, int condition) {
        try {
            ConditionOperator operator = ConditionOperator.fromCode(condition);
            long t = launches ? getPrefs().getLaunchesCount() : 0;
            if (!launches) {
                t = (CyveRiaUtils.getCurrentTimeMillis() - CyveRiaUtils.parseDate(date)) / CyveRiaUtils.dayMillis;
            }
            else if (operator == ConditionOperator.equalto) {
                if (current >= to) {
                    return true;
                } else {
                    return false;
                }
            }

            if (operator == ConditionOperator.lessthan) {
                if (t < to) {
                    return true;
                } else {
                    return false;
                }
            } else if (operator == ConditionOperator.greaterthan) {
                if (t > to) {
                    return true;
                } else {
                    return false;
                }
            } else if (operator == ConditionOperator.equalto) {
                if (t >= to) {
                    return true;
                } else {
                    return false;
                }
            }
            // to is the lower bound and current the upper. Both come from the "from,to" form in
            // checkCondition.
            if (operator == ConditionOperator.inbetween) {
                if (t > to && t < current) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Splits "from,to" into the two bounds passed to compareCount. A single value is passed with
     * the caller's current. For example, "2,6" with inbetween passes when t is 3, 4 or 5. Any
     * parse error passes.
     */
    private static boolean checkCondition(String date, boolean launches, String ob, int current, int condition) {
        try {
            if (ob.contains(",")) {
                String[] split = ob.split(",");
                int from = Integer.parseInt(split[0]);
                int to = Integer.parseInt(split[1]);
                return compareCount(date, launches, from, to, condition);
            } else {

                int complete = Integer.parseInt(ob);
                return compareCount(date, launches, complete, current, condition);
            }

        } catch (Exception exception) {
            // Do nothing
            return true;
        }
    }

    /**
     * Impressions and clicks are stored as entries separated by ':', each of the form
     * "campaignId-impressions-clicks". Each limit is the number before the first hyphen of its
     * setting, and an empty setting means 0, which is no limit. With only an impression limit of
     * 3, a stored count of 3 fails. With both limits set, reaching either one fails. No stored
     * list, or no entry for this campaign, passes. sessionStore must already be built.
     */
    private static boolean checkMaxImpressions(String onlaunch, String onmaxreminderclicks, String campaignID) {
        boolean result = true;
        try {
            String campaignDetailsOnMaxImp, splits[] = null;
            campaignDetailsOnMaxImp = sessionStore.getCampaignsPrevious(); // campaignID-IMpressions-Clicks

            int impressions = TextUtils.isEmpty(onlaunch) ? 0 : Integer.parseInt(onlaunch.split("-")[0]);
            int clicks = TextUtils.isEmpty(onmaxreminderclicks) ? 0 : Integer.parseInt(onmaxreminderclicks.split("-")[0]);
            // No impressions recorded yet
            if (campaignDetailsOnMaxImp != null) {
                String[] savedCampaigns = campaignDetailsOnMaxImp.split(":");
                for (String aCampaignString : savedCampaigns) {
                    splits = aCampaignString.split("-");
                    // Found the same campaign id
                    if (splits[0] != null && splits[0].equals(campaignID)) {
                        // max impressions and remind later clicks not
                        // specified
                        if (impressions == 0 && clicks == 0) {
                            result = true;
                            break;
                        } else {
                            // If the impressions arent specified check the
                            // clicks
                            if (impressions == 0 && clicks != 0) {

                                if (Integer.parseInt(splits[2]) < clicks) {
                                    result = true;
                                    break;
                                } else {
                                    result = false;
                                    break;
                                }
                            }
                            // Impressions is specified
                            else if (impressions != 0 && clicks == 0) {
                                if (Integer.parseInt(splits[1]) < impressions) {
                                    result = true;
                                    break;
                                } else {
                                    result = false;
                                    break;

                                }
                            }
                            // Both impressions and clicks are specified
                            else {
                                // if either impressions or clicks exceed
                                // the limit.. break
                                if (Integer.parseInt(splits[1]) >= impressions || Integer.parseInt(splits[2]) >= clicks) {
                                    result = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        continue;
                    }
                }
            } else {
                result = true;
                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
        return result;
    }

    /**
     * Adds one to the impression count, or to the click count when clicks is true, in the same
     * ':'-separated "campaignId-impressions-clicks" store that checkMaxImpressions reads. Only the
     * first matching entry changes. For example, a clicks increment for c2 turns "c1-2-0:c2-1-1"
     * into "c1-2-0:c2-1-2". A campaign with no entry is appended starting at one impression and
     * zero clicks. Failures are printed and change nothing.
     */
    protected static void incrementCounter(String campaignID, boolean clicks) {
        try {
            String campaignDetailsOnMaxImp;
            campaignDetailsOnMaxImp = sessionStore.getCampaignsPrevious(); // campaignID-IMpressions-Clicks
            // No impressions recorded yet
            if (campaignDetailsOnMaxImp != null) {
                String[] savedCampaigns = campaignDetailsOnMaxImp.split(":");
                for (int i = 0; i < savedCampaigns.length; i++) {
                    String aCampaignString = savedCampaigns[i];
                    // If the saved campaign contains the passed in campaign
                    // update it
                    String[] splits = aCampaignString.split("-");
                    // Found the same campaign id
                    if (splits[0] != null && splits[0].equals(campaignID)) {
                        if (!clicks) {
                            // A stored count that is not a number throws here, and the list stays
                            // unchanged.
                            splits[1] = String.valueOf((Integer.parseInt(splits[1])) + 1);
                        } else {
                            splits[2] = String.valueOf((Integer.parseInt(splits[2])) + 1);
                        }

                        savedCampaigns[i] = splits[0] + "-" + splits[1] + "-" + splits[2];
                        sessionStore.setCampaignsPrevious(TextUtils.join(":", savedCampaigns));
                        return;
                    } else {
                        continue;
                    }
                }
                // First impression of this campaign
                sessionStore.setCampaignsPrevious(campaignDetailsOnMaxImp + ":" + campaignID + "-" + 1 + "-" + 0);
            } else {
                // first time
                String toReplacewith = String.valueOf(campaignID) + "-" + 1 + "-" + 0;
                sessionStore.setCampaignsPrevious(toReplacewith);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the request body from the identifiers held in CampaignState. The username and share
     * message go through CampaignParser.encodeUrl. org.json drops a key that is put with a null
     * value, so those keys do not appear in the result. On an exception the partly filled object
     * is returned.
     */
    private static JSONObject buildFullJson(String SocialAction, String EmailId, String SocialMediaUserName, String CampaignId,
                                            String ShortCode, String shareMessage, String twitterHandle, String twitterToken, String twitterScreeName,
                                            String twitterFriendsSize, String twitterFollowersSize, String twitterProfilePic, String productDetails,
                                            String userKey) {
        JSONObject json = new JSONObject();
        try {
            json.put("apikey", CampaignState.getAdvertisingId());
            json.put("userkey", CampaignState.getDeviceId());
            json.put("campaignid", CampaignId);
            json.put("shortcode", ShortCode);
            json.put("socialActionId", SocialAction);
            json.put("FBAccessToken", null);
            json.put("emailid", EmailId);
            json.put("username", CampaignParser.encodeUrl(SocialMediaUserName));

            json.put("TwitterHandle", null);
            json.put("TwitterAccessToken", null);
            json.put("TwitterSecret", null);
            json.put("TwitterFriends", null);
            json.put("TwitterFollowers", null);
            json.put("TwitterProfilePicture", null);

            json.put("shareMessage", CampaignParser.encodeUrl(shareMessage));
            json.put("productdetails", CampaignParser.encodeUrl(null));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;

    }

    /**
     * Calls buildFullJson with null for every Twitter, product and user-key argument.
     */
    public static JSONObject buildSimpleJson(String SocialAction, String EmailId, String SocialMediaUserName, String CampaignId,
                                             String ShortCode, String shareMessage) {
        return buildFullJson(SocialAction, EmailId, SocialMediaUserName, CampaignId, ShortCode, shareMessage, null, null, null, null, null, null,
                null, null);
    }

    /**
     * Besides returning cyveria.appkey, this sets static fields in CyveRiaUtils from other
     * keys. cyveria.debug goes through Boolean.parseBoolean, so anything but "true" (ignoring
     * case) turns sandbox mode off. A missing file returns null, and is logged only while no key
     * is held.
     */
    private static String readAppKey(Context context) {
        String appkey = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            // A missing file throws here. The catch then returns null, since no key has been read
            // yet.
            InputStream propertiesStream = assetManager.open("cyveria.properties");

            Properties p = new Properties();

            // Keys are unique in Properties, so each recognised key sets its field at most once
            // per call.
            p.load(propertiesStream);
            propertiesStream.close();

            for (@SuppressWarnings("rawtypes")
            Map.Entry e : p.entrySet()) {
                String key = (String) e.getKey();
                String value = (String) e.getValue();
                if (key.equals("twitter.com.consumer_key")) {
                    CyveRiaUtils.appKey = value.trim();
                }

                if (key.equals("twitter.com.consumer_secret")) {
                    CyveRiaUtils.userKey = value.trim();
                }
                if (key.equals("graph.facebook.com.consumer_key")) {
                    CyveRiaUtils.referrerCode = value.trim();
                }

                if (key.equals("cyveria.appkey")) {
                    appkey = value.trim();
                }

                if (key.equals("cyveria.debug")) {
                    CyveRiaUtils.sandboxMode = Boolean.parseBoolean(value.trim());
                }
            }

        } catch (Exception ex) {
            if (appKey == null) {
                CyveRiaUtils.printLog("CyveriaSDK", "problem in getting details from cyveria.properties.");
            }

        }

        return appkey;
    }

    /*
     * Utility functions - Not be exposed outside the library
     */

    protected static void recordImpression(String campaignId) {
        // The local impression count is raised before the server call, so checkMaxImpressions sees
        // it even if the request fails.
        incrementCounter(campaignId, false);
        new ApiClient(appContext).executeAction(ApiMethod.RecordImpressionsClicks, new String[]{campaignId, "true", "false"});
    }

    /**
     * Only the server is told. The local click count is raised by saveCampaignState through
     * incrementCounter.
     */
    protected static void recordClick(String campaignId) {
        new ApiClient(appContext).executeAction(ApiMethod.RecordImpressionsClicks, new String[]{campaignId, "false", "true"});
    }

    /**
     * The request carries only the campaign id. A null details argument throws to the caller.
     */
    protected static void fetchUserPoints(CampaignDetails details) {
        CampaignDetails data = details;
        new ApiClient(appContext).executeAction(ApiMethod.GetUserPoints, new String[]{data.CampaignId});
    }

    protected static void setCustomUrl(String customUrl) {
        new ApiClient(appContext).executeAction(ApiMethod.SetCustomurl, new String[]{customUrl});
    }

    /**
     * Without a device id no request is sent.
     */
    protected static void claimReferrerReward() {
        if (TextUtils.isEmpty(CampaignState.getDeviceId())) {
            return;
        }
        new ApiClient(appContext).executeAction(ApiMethod.ClaimReferrerReward, null);
    }

    protected static void fetchCampaignTerms(String CampaignId) {
        new ApiClient(appContext).executeAction(ApiMethod.GetCampaignTerms, new String[]{CampaignId});
    }

    protected static void updateReferrerKey(String referralEmail) {
        new ApiClient(appContext).executeAction(ApiMethod.UpdateReferrerKey, new String[]{referralEmail});
    }

    protected static void registerDebug() {
        new ApiClient(appContext).executeAction(ApiMethod.debugregister, null);
    }

    /**
     * Nothing is sent without a device id or for a null or empty object. Otherwise the JSON is
     * sent as its string form.
     */
    protected static void updateRewardStatus(JSONObject rewardData) {
        try {
            if (TextUtils.isEmpty(CampaignState.getDeviceId()) || rewardData == null || rewardData.length() <= 0) {
                return;
            }
            new ApiClient(appContext).executeAction(ApiMethod.UpdateRewardStatus, new String[]{rewardData.toString()});
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * The referrer and user fields are stored in CampaignState before the request, which sends
     * only the campaign id and name.
     */
    protected static void updateAppUserInfo(String username, String name, String email, String phone, String company, String city, String website, String campaignId, String campaignName) {
        CampaignState.setReferrerEmail(email);
        CampaignState.setReferrerCode(username);
        CampaignState.setReferrerPhone(phone);
        CampaignState.setReferrerName(name);
        CampaignState.setUserInfo(null, company, city, website, null);
        new ApiClient(appContext).executeAction(ApiMethod.UpdateAppUserInfo, new String[]{campaignId, campaignName});
    }

    /**
     * Skipped until a device id is known.
     */
    protected static void fetchCoupons() {
        if (TextUtils.isEmpty(CampaignState.getDeviceId())) {
            return;
        }
        new ApiClient(appContext).executeAction(ApiMethod.getusercoupons, null);
    }

    /**
     * Skipped until a device id is known.
     */
    protected static void fetchRewardDetails() {
        if (TextUtils.isEmpty(CampaignState.getDeviceId())) {
            return;
        }
        new ApiClient(appContext).executeAction(ApiMethod.getUserRewardDetails, null);
    }

    /**
     * Shows the welcome screen only when CampaignState holds referrer details.
     */
    public static void showWelcomeScreen() {
        if (CampaignState.getReferrerDetails() != null) {
            CyveriaAPI.InvokeWelcomeScreen(CampaignState.getReferrerDetails());
        }
    }

    static {
        new CyveriaAPI.ReferrerDetailsListner() {

            @Override
            public final void onReferrerDetailsReady(ReferrerDetails details) {
                try {
                    CyveriaAPI.InvokeWelcomeScreen(details);
                } catch (Exception exception) {
                }

            }
        };
    }

    /**
     * Sends the referral key from the extras as the only argument of GetUserData.
     */
    protected static void fetchUserDataById(String extras_referral_key) {
        new ApiClient(appContext).executeAction(ApiMethod.GetUserData, new String[]{extras_referral_key});
    }

    /**
     * Closes the popup first and then the dialog, each only while it is showing. Any exception is
     * ignored.
     */
    protected static void dismissPopups() {
        try {

            PopupWindow popupWindow = CampaignState.getPopupWindow();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            Dialog dialog = CampaignState.getDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (Exception e) {
            // Do nothing
        }
    }

}
