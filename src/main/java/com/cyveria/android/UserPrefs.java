package com.cyveria.android;

import android.content.Context;

/**
 * The current user's session in memory. userKey, statsId and campaignList are reloaded from the
 * stored "userkey", "statsid" and "listofcampaigns"; the other fields carry the details that
 * CyveriaCore.updateAppUserInfo hands on to ApiClient. logOut clears every field.
 */
final class UserPrefs {
    protected static String userKey;
    protected static String statsId;
    protected static String referrerKey;
    protected static String deviceModel;
    protected static String campaignId;
    protected static String offerId;
    protected static String sessionToken;
    protected static String campaignList;
    protected static String appKey;
    protected static String userEmail;
    protected static String rewardId;
    protected static String couponCode;

    protected static String getUserKey() {
        return userKey;
    }

    protected static String getApiKey() {
        return PreferenceStore.getString("apikey");
    }

    protected static void setUserEmail(String email) {
        userEmail = email;
        PreferenceStore.putString("useremailid", email);
    }

    protected static void loadSessionPrefs(Context context) {
        new PreferenceStore(context);
        userKey = PreferenceStore.getString("userkey");
        statsId = PreferenceStore.getString("statsid");
        campaignList = PreferenceStore.getString("listofcampaigns");
    }
}
