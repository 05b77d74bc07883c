/*
 * Holds the SDK's shared constants, service URLs, switches and static holders, plus enums that
 * name API endpoints, share targets and rule operators. The rest is a set of stateless helpers
 * that read device, app, account, network and display facts from Android system services, and a
 * few that read stored values through PreferenceStore. Many helpers wrap their work in a try block
 * and return a fallback on any exception (null, "", false, 0 or portrait), so callers must expect
 * these values instead of errors. All fields are static and public or protected, so a value set
 * anywhere in the process is seen everywhere.
 */
package com.cyveria.android;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.PopupWindow;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SdkUtils {
    public static String sdkVersion = "V1.1.17";
    /**
     * sdkHost ends in a slash, so the derived URLs below append path names without adding one.
     * They are built once, when the class is initialised, so later assigning sdkHost or
     * httpsSdkBaseUrl does not change the other URLs.
     */
    public static String sdkHost = "api.referralsdk.example/";
    public static String httpsSdkBaseUrl = "https://" + sdkHost;
    public static String avServiceV1Url = httpsSdkBaseUrl + "AVService.svc/v1_1_1";
    public static String avServiceV2Url = httpsSdkBaseUrl + "AVService.svc/v2";
    public static String statsUrl = httpsSdkBaseUrl + "StatsService.svc/recordappuserstats";
    public static String riUrl = "https://ri.referralsdk.example/RI.svc/v1";
    public static String campaignImageUrl = httpsSdkBaseUrl + "Images/CampaignImage/";
    public static String growthHacksImageUrl = httpsSdkBaseUrl + "Images/GrowthHacksImages/";
    public static String redirectUrl = "http://r.referralsdk.example/";
    protected static String rewardShortlyMessage = "Hurray..! you will receive the reward shortly.";
    protected static String notEligibleMessage = "Sorry..! you are not eligible for this reward";
    protected static String networkUnavailableRewardMessage = "Network Unavailable - You will receive your reward shortly";
    public static String utmSourceUrl = "https://www.referralsdk.example/?utm_source=";
    public static String noSocialActionsMessage = "you doesn't have any apps to share this message. \nplease copy this message and share in any social medias.";
    public static boolean messageWrappingEnabled = false;
    protected static String twitterConsumerKey;
    protected static String twitterConsumerSecret;
    public static String facebookConsumerKey;
    /**
     * Gates logIfEnabled; while false, every message passed to it is discarded.
     */
    public static boolean loggingEnabled = false;
    public static boolean debugMode = false;
    public static boolean debugEnabled = false;
    public static JSONObject sessionJson;
    private static final byte[] aesKey = "cyveria-sdk-key1".getBytes();
    public static String versionHeaderName = "x-version-av1.1";
    /**
     * The int product 1000*60*60 is 3,600,000, and the long literal 24l makes the final multiply
     * long, giving 86,400,000 ms.
     */
    public static long oneDayMillis = 1000 * 60 * 60 * 24l;
    public static long oneWeekMillis = oneDayMillis * 7;
    /**
     * 30 days is 2,592,000,000 ms, above the int maximum, so this relies on oneDayMillis being long.
     */
    public static long oneMonthMillis = oneDayMillis * 30;
    /**
     * 3,600,000 ms; this fits in an int, so no long literal is needed here.
     */
    public static long oneHourMillis = 1000 * 60 * 60;
    /**
     * 30 minutes, 1,800,000 ms.
     */
    public static long campaignCheckIntervalMillis = 1000 * 60 * 30;

    /**
     * Carries the social-action JSON to the RecordSocialActions task, which receives no arguments.
     */
    public static final class JsonHolder {
        public static JSONObject json;
    }

    /**
     * The popup and dialog that the app shows a launch in, dismissed by CyveriaAPI.onStop.
     */
    public static final class WindowHolder {
        public static PopupWindow popupWindow;
        public static Dialog dialog;
    }

    public static enum NameSource {
        ProductName,
        StoreName,
        AppName

    }

    public static enum ApiEndpoint {
        RI,
        GetUser,
        GetUserCampaigns,
        UpdateUserLocationInfo,
        RecordImpressionsClicks,
        RecordSocialActions,
        ClaimRewardOnInstall,
        UpdateAppUserInfo,
        GetUserPoints,
        GetUserData,
        SetCustomurl,
        SaveConversionEvent,
        ClaimReferrerReward,
        UpdateRewardStatus,
        RecordAppUserStats,
        PostOldSocialActions,
        GetCampaignTerms,
        ReedemReward,
        debugregister,
        getusercoupons,
        getUserRewardDetails,
        UpdateReferrerKey,
        CheckAttribution,
        SubmitReferralCode
    }

    public static enum ShareTarget {
        CustomLink("CustomLink"),
        Facebook("com.facebook.katana"),
        Twitter("com.twitter.android"),
        WhatsApp("com.whatsapp"),
        Messaging("com.android.mms"),
        Mail("com.android.email"),
        Instagram("com.instagram.android"),
        WeChat("com.tencent.mm"),
        GooglePlus("com.google.android.apps.plus"),
        GMail("com.google.android.gm"),
        Pinterest("com.pinterest"),
        HangOuts("com.google.android.talk"),
        Messenger("com.facebook.orca"),
        Line("jp.naver.line.android"),
        AppInvite("com.facebook.invite"),
        InviteContacts("com.android.contacts");

        /**
         * The Android package of the app for this target; CustomLink holds its own name instead of
         * a package.
         */
        public String packageName;

        ShareTarget(String packageName) {
            this.packageName = packageName;
        }

        public final String getPackageName() {
            return packageName;
        }

        /**
         * Matches on the constant's name, ignoring case, so "facebook" gives Facebook. Unknown
         * names return null, and name must be non-null because equalsIgnoreCase is called on it.
         */
        public static ShareTarget fromName(String name) {
            for (ShareTarget platform : values()) {
                if (name.equalsIgnoreCase(platform.name()))
                    return platform;
            }

            return null;
        }

        /**
         * Matches on packageName, ignoring case, so "com.whatsapp" gives WhatsApp. A package not
         * listed returns null.
         */
        public static ShareTarget fromPackageName(String name) {
            for (ShareTarget platform : values()) {
                if (name.equalsIgnoreCase(platform.packageName))
                    return platform;
            }

            return null;
        }
    }

    public static enum ActionType {
        Install,
        Signup,
        Transaction
    }

    public static enum ConditionOperator {
        equals(1),
        doesnotequal(2),
        contains(3),
        doesnotcontain(4),
        Is(5),
        isnot(6),
        inbetween(7),
        equalto(8),
        lessthan(9),
        greaterthan(10),
        True(11),
        False(12),
        waslessthan(13),
        wasgreaterthan(14),
        willoccurwithin(15),;

        /**
         * The numeric code for each operator, 1 to 15 in declaration order; fromCode reverses the
         * mapping.
         */
        private int code;

        ConditionOperator(int code) {
            this.code = code;
        }

        /**
         * Linear search over the 15 constants; a code outside 1 to 15, such as 0, returns null.
         */
        public static ConditionOperator fromCode(int code) {
            for (ConditionOperator operator : values()) {
                if (operator.code == code)
                    return operator;
            }

            return null;
        }
    }

    public static void logIfEnabled(String tag, String message) {
        // Messages are dropped unless loggingEnabled is set.
        if (loggingEnabled)
            Log.i(tag, message);
    }

    /**
     * Scans every network the ConnectivityManager reports and returns true on the first in the
     * CONNECTED state. A missing manager or empty list gives false, but any exception gives true.
     */
    public static boolean isNetworkConnected(Context context) {

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            return true;
        }

        return false;
    }

    /**
     * AES of the UTF-8 text with the SDK's key, as Base64 without line breaks; null on failure.
     */
    protected static String encryptAes(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * True once a whole day has passed since the backend disabled the SDK.
     */
    protected static boolean shouldReenableSdk(Context context) {
        // The store is constructed with this context before its static getter is read.
        new PreferenceStore(context);
        // If the SDK was disabled at time T, this turns true once the clock reaches T + 86,400,000
        // ms.
        return currentTimeMillis() - PreferenceStore.getLong("sdk_disable_date") >= oneDayMillis;
    }

    /**
     * True when no successful check is stored, or its referrer code or key no longer match the
     * current ones. An empty referrerString stands for the stored referral code.
     */
    protected static boolean hasAttributionChanged(String referrerString, Context context) {
        try {
            // The store is constructed with this context before the static getters below are read.
            new PreferenceStore(context);
            String stored = PreferenceStore.getString("check_attribution_request");
            if (stored == null)
                return true;
            JSONObject request = new JSONObject(stored);
            // Example: with referrerString "" and a stored referral code "R1", the check compares
            // against "R1"; a stored request holding "R1" and the current stats id returns false.
            String referrerCode = TextUtils.isEmpty(referrerString) ? PreferenceStore.getString("referralcode") : referrerString;
            // optString with a null fallback makes a missing key compare as null, so a request
            // without referrerCode counts as changed unless the current code is also null.
            return !TextUtils.equals(request.optString("referrerCode", null), referrerCode)
                    || !TextUtils.equals(request.optString("referrerKey", null), PreferenceStore.getString("statsid"));
        } catch (Exception exception) {
            return true;
        }
    }

    /**
     * False for null, JSON null, "" and "null".
     */
    protected static boolean isValidValue(Object value) {
        return value != null && !JSONObject.NULL.equals(value) && !TextUtils.isEmpty(value.toString())
                && !value.toString().equals("null");
    }

    /**
     * Width in pixels of the default display in its current rotation, as text; "" if the service
     * or display can't be read.
     */
    public static String getScreenWidth(Context context) {
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            return String.valueOf(display.getWidth());
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Height in pixels of the default display in its current rotation, as text; "" on failure.
     */
    public static String getScreenHeight(Context context) {
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            return String.valueOf(display.getHeight());
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Example: manufacturer "maker" with model "M1" gives "Maker M1", and model "maker M1" already
     * starts with the manufacturer, so only its first letter is raised, also giving "Maker M1". A
     * null model gives "".
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null)
            return "";

        // startsWith is case sensitive, so a model beginning "Maker" does not match manufacturer
        // "maker" and the manufacturer is prefixed again.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * versionName from this app's own PackageInfo; null if the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionName;
        } catch (Exception exception) {
            return null;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName() {
        return "Android";
    }

    /**
     * The JVM's http.agent property, which may be null if unset.
     */
    public static String getUserAgent() {
        return System.getProperties().getProperty("http.agent");
    }

    /**
     * Uses the TelephonyManager network type as an index into networkTypeNames, so type 13 gives
     * "LTE". A code past the end of the table or a missing service throws, and the catch answers
     * "UNKNOWN".
     */
    public static String getNetworkType(Context ctx) {
        try {
            int nt;
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            nt = tm.getNetworkType();

            return networkTypeNames[nt];
        } catch (Exception exception) {
            return networkTypeNames[0];
        }
    }

    /**
     * Strings shorter than two characters and strings already starting with an uppercase letter
     * are returned unchanged, so "a" stays "a" and "x1" becomes "X1".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() < 2)
            return s;

        char first = s.charAt(0);
        if (Character.isUpperCase(first))
            return s;

        return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * Wall-clock milliseconds from Date; 0 if that throws, which callers comparing times would
     * read as the epoch.
     */
    protected static long currentTimeMillis() {
        long _currentTime = 0;
        try {
            _currentTime = new Date().getTime();
        } catch (Exception ex) {
            return 0;
        }
        return _currentTime;
    }

    /**
     * Formats with the "yyyy-MMM-dd HH:mm:ss" pattern in the default locale and time zone; returns
     * null on failure, for example a null date.
     */
    public static String formatDate(Date date) {
        try {
            SimpleDateFormat dateFormat = getDateFormat();
            return dateFormat.format(date);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Inverse of formatDate; text that does not fit the pattern, or null, returns 0 instead of
     * throwing.
     */
    protected static long parseDate(String value) {
        try {
            SimpleDateFormat dateFormat = getDateFormat();
            return dateFormat.parse(value).getTime();
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * A fresh SimpleDateFormat per call, because that class keeps mutable state and is not safe to
     * share between threads. MMM is a month abbreviation in the default locale, so text written
     * under one locale may not parse under another.
     */
    private static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
    }

    /**
     * The label the package manager shows for this app; "" on failure.
     */
    public static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Indexed by TelephonyManager network type codes 0 to 15; getNetworkType relies on each name
     * sitting at its code's position.
     */
    private static final String[] networkTypeNames = new String[]{
            "UNKNOWN",
            "GPRS",
            "EDGE",
            "UMTS",
            "CDMA",
            "EVDO_0",
            "EVDO_A",
            "1xRTT",
            "HSDPA",
            "HSUPA",
            "HSPA",
            "IDEN",
            "EVDO_B", // 12
            "LTE", // 13
            "EHRPD", // 14
            "HSPAP", // 15
    };

    /**
     * The Play services advertising-id classes are reached by reflection, so this compiles and
     * runs without them; if they are absent, Class.forName throws and null is returned.
     */
    public static String getAdvertisingId(Context context) {
        try {
            Class clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Class infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Method getInfoMethod = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
            // getAdvertisingIdInfo is static, so the receiver passed to invoke is ignored. The
            // library rejects calls on the main thread, which this catch also turns into null.
            Object adInfo = getInfoMethod.invoke(clientClass, context);
            Method getIdMethod = infoClass.getMethod("getId");
           return (String) getIdMethod.invoke(adInfo);
        } catch (Exception exception) {
           return null;
        }
    }

    /**
     * Single-address mode with preferGoogle set, though getAccountEmail does not read
     * preferGoogle.
     */
    public static String getUserEmail(Context context) {
        return getAccountEmail(context, false, true);
    }

    /**
     * Without the GET_ACCOUNTS permission this returns null. Only account names that match the
     * platform e-mail pattern are considered.
     */
    public static String getAccountEmail(Context context, boolean multiEmail, boolean preferGoogle) {

        String defaultEmail = null;
        String primaryEmail = null;

        if (hasPermission(context, "android.permission.GET_ACCOUNTS")) {
            AccountManager manager = AccountManager.get(context);
            Account[] accounts = manager.getAccounts();
            // Multi mode joins each distinct matching name with ", " in account order, or leaves
            // null if none match.
            if (multiEmail) {
                List<String> possibleEmails = new ArrayList<String>();

                for (Account account : accounts) {
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                        if (!possibleEmails.contains(account.name)) {
                            possibleEmails.add(account.name);
                        }
                    }
                }

                if (possibleEmails.size() > 0)
                    defaultEmail = TextUtils.join(", ", possibleEmails);
            } else {
                // Single mode remembers the first matching name and stops at the first whose type
                // contains "com.google". With accounts A (other type) then B (Google type), B is
                // returned; with no Google account, A is.
                for (Account account : accounts) {
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                        if (primaryEmail == null) {
                            primaryEmail = account.name;
                        }

                        if (account.type.contains("com.google")) {
                            defaultEmail = account.name;
                            break;
                        }
                    }
                }

                if (defaultEmail == null)
                    defaultEmail = primaryEmail;
            }
        }

        return defaultEmail;
    }

    /**
     * True only when external storage is mounted and WRITE_EXTERNAL_STORAGE is granted; read-only
     * media and any exception give false.
     */
    public static boolean isExternalStorageWritable(Context context) {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return true;
                } else
                    return false;
            } else
                return false;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * The first account of the given Twitter login type, or null when there is none, the
     * permission is missing, or the lookup throws.
     */
    public static String getTwitterUsername(Context context) {
        try {
            String twitterUserName = null;

            if (hasPermission(context, "android.permission.GET_ACCOUNTS")) {

                AccountManager manager = AccountManager.get(context);
                Account[] accounts = manager.getAccountsByType("com.twitter.android.auth.login");
                if (accounts.length > 0) {
                    twitterUserName = accounts[0].name;
                }
            }

            return twitterUserName;
        } catch (Exception _e) {
            return null;
        }
    }

    public static boolean hasPermission(Context context, String permissionName) {
        // The check passes if either the calling process or this app holds the permission.
        if (context.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The secure-settings ANDROID_ID; null if the read throws.
     */
    protected static String getAndroidId(Context ctx) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Null if the telephony service is absent or the call throws, for example without the
     * phone-state permission.
     */
    protected static String getTelephonyDeviceId(Context ctx) {
        try {

            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * The line-1 number the SIM reports, which may itself be null or empty; null on exception.
     */
    protected static String getPhoneNumber(Context ctx) {
        try {
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * firstInstallTime and lastUpdateTime arrived in API 9, so older devices always report false.
     * The two are equal until the app is first updated.
     */
    public static boolean isAppUpdated(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (packageInfo.lastUpdateTime != packageInfo.firstInstallTime) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }

        return false;
    }

    /**
     * Returns the first non-loopback address in interface order, which may be IPv4 or IPv6. Null
     * if none is found or enumeration throws.
     */
    protected static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }


    // Returns the device's natural orientation as an ActivityInfo screen orientation; large screens are inverted.
    protected static int getDisplayOrientation(Activity activity) {
        // Portrait is both the starting value and the answer on any exception.
        int defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        try {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // The display is in its natural orientation when it is taller than wide at rotation 0
            // or 180, or wider than tall at 90 or 270. Example: 1080x1920 pixels at rotation 0
            // takes this branch and gives portrait.
            if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                        defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    default:
                        defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                }
            } else {
                // Otherwise the rotation is read the other way. Example: 1920x1200 at rotation 0
                // lands here and gives landscape.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    default:
                        defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }
            }

            // SCREENLAYOUT_SIZE_MASK isolates the size class. LARGE and XLARGE pass the check
            // below, so the 1920x1200 example becomes portrait.
            int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            boolean isTabletDevice = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);

            if (isTabletDevice) {
                if (defalutOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else
                    defalutOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

        } catch (Exception ex) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        return defalutOrientation;
    }

}
