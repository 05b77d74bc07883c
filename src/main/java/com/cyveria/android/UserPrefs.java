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
    protected static String address;
    protected static String city;
    protected static String state;
    protected static String country;
    protected static String sessionToken;
    protected static String campaignList;
    protected static String userName;
    protected static String userEmail;
    protected static String userIdInStore;
    protected static String profileImage;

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
