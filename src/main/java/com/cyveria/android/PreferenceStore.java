/*
 * Wraps one SharedPreferences file, cyveria_userdetails, in static getters and setters.
 * Constructing an instance, or calling init, opens the file and its editor once. Until then,
 * getters return null, -1, 0 or false and setters do nothing. clear wipes the file and sets
 * disabled, so later constructors open nothing until init resets the flag. Setters write with
 * apply, while clear uses commit.
 */
package com.cyveria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class PreferenceStore {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static boolean disabled = false;

    /**
     * The static fields are shared by every instance and filled only when empty, so later calls
     * with another Context reuse the first preferences.
     */
    public PreferenceStore(Context context) {
        if (!disabled && prefs == null)
            prefs = context.getSharedPreferences("cyveria_userdetails", Context.MODE_PRIVATE);
        if (!disabled && editor == null)
            editor = prefs.edit();
    }

    protected static void saveCampaignList(String ListOfCampaigns) {
        Log.i("PrefHelper", "List of campaigns : " + ListOfCampaigns);
        putString("listofcampaigns", ListOfCampaigns);
    }

    /**
     * Campaign JSON is kept per id under appcampaign_ plus the id; for example id c1 uses
     * appcampaign_c1.
     */
    protected static String getCampaignKey(String Name) {
        return getString("appcampaign_" + Name);
    }

    protected static boolean isCampaignDetailsReady() {
        return prefs.getBoolean("iscampaigndetailsready", false);
    }

    protected static int getLaunchesCount() {
        return prefs != null ? prefs.getInt("launchescount", 0) : 0;
    }

    public static String getString(final String key) {
        return prefs != null ? prefs.getString(key, null) : null;
    }

    static long getLong(final String key) {
        return prefs != null ? prefs.getLong(key, -1) : -1;
    }

    public static boolean getBoolean(final String key) {
        return prefs != null && prefs.getBoolean(key, false);
    }

    static void putString(final String key, final String value) {
        if (editor != null) {
            editor.putString(key, value);
            editor.apply();
        }
    }

    static void putInt(final String key, final int value) {
        if (editor != null) {
            editor.putInt(key, value);
            editor.apply();
        }
    }

    static void putLong(final String key, final long value) {
        if (editor != null) {
            editor.putLong(key, value);
            editor.apply();
        }
    }

    static void putBoolean(final String key, final boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    static void remove(final String key) {
        if (editor != null) {
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * disabled is set first so that constructors called afterwards, such as those in
     * CampaignManager's save methods, do not reopen the file; commit makes the wipe synchronous.
     */
    protected static void clear() {
        disabled = true;
        if (editor != null) {
            editor.clear();
            editor.commit();
            prefs = null;
            editor = null;
        }
    }

    protected static void init(Context context) {
        disabled = false;
        new PreferenceStore(context);
    }
}
