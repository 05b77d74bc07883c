/*
 * Turns campaign JSON held in PreferenceStore into CampaignDetails objects and keeps their images
 * on disk. cacheCampaigns reads the stored list through parseCampaignList and loads each
 * campaign's JSON by id. It builds a light object with buildCampaignDetails (saveImages false) and
 * starts downloads for images whose files are missing. With saveImages true, buildCampaignDetails
 * fills every display field, derives the share base URL, parses social actions and targeting
 * rules, and loads cached bitmaps. The other helpers decode and encode text, fill #...#
 * placeholders, and append queued records to JSON arrays kept in preferences. Most methods catch
 * every exception and return what they have so far or a default.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("TryWithIdenticalCatches")
public final class CampaignManager {
    protected static boolean isInitialized = false;

    /**
     * A parsed array wins; the string is parsed only when the array is null, and with both null
     * the result is an empty list. Each element needs campaignid and growthhacktype, and a failure
     * partway returns the entries collected before it.
     */
    protected static List<CampaignEntry> parseCampaignList(String ListofCampaigns, JSONArray jsonArray) {
        List<CampaignEntry> campaigns = new ArrayList<>();
        try {
            if (jsonArray == null && ListofCampaigns != null) {
                jsonArray = new JSONArray(ListofCampaigns);
            } else if (jsonArray == null) {
                return campaigns;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                CampaignEntry entry = new CampaignEntry();
                entry.campaignId = jsonArray.getJSONObject(i).getString("campaignid");
                entry.growthHackType = jsonArray.getJSONObject(i).getString("growthhacktype");
                campaigns.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return campaigns;
    }

    /**
     * Returns the first position whose CampaignId equals campaignID exactly (case-sensitive), or
     * -1 when the array is null, nothing matches or an element cannot be read.
     */
    protected static int indexOfCampaign(String campaignID, JSONArray jsonArray) {
        try {
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (campaignID.equals(jsonArray.getJSONObject(i).getString("CampaignId")))
                        return i;
                }
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    /**
     * A non-null campaignJson is parsed and replaces jsonObject. Returns null when no JSON is
     * given or a required key is missing: getString throws for an absent key and the catch turns
     * every failure into null. Android's org.json reads a JSON null as the text "null", hence the
     * string checks below.
     */
    protected static CampaignDetails buildCampaignDetails(String campaignJson, JSONObject jsonObject, String growthHackType, Context appContext, boolean saveImages) {
        try {
            if (campaignJson != null) {
                jsonObject = new JSONObject(campaignJson);
            }
            // The campaignsocialactions key is only required to be present; the actions themselves
            // are read later from the socialactions array.
            if (jsonObject != null && jsonObject.getString("CampaignId") != null && jsonObject.getString("campaignsocialactions") != null) {
                CampaignDetails campaign = new CampaignDetails();
                campaign.CampaignId = jsonObject.getString("CampaignId");
                campaign.resourcePath = jsonObject.getString("resourcepath");
                String CampaignImageUrl = jsonObject.getString("CampaignImage");
                String CampaignBGImageUrl = jsonObject.getString("CampaignBGImage");
                // File names that mark a missing image become null, so no bitmap is loaded or
                // downloaded for them. The background URL is cleared only for No-Image.png; an
                // empty name stays empty, and the later TextUtils.isEmpty checks skip it anyway.
                if (TextUtils.isEmpty(CampaignImageUrl) || CampaignImageUrl.equals("No-Image.png") || CampaignImageUrl.equals("app-poster.png"))
                    CampaignImageUrl = null;
                if (CampaignBGImageUrl == null || CampaignBGImageUrl.equals("No-Image.png")) CampaignBGImageUrl = null;
                campaign.CampaignImageUrl = CampaignImageUrl;
                campaign.CampaignBGImageUrl = CampaignBGImageUrl;
                // Only the text "1" marks a custom template; a missing key leaves the default
                // false.
                if (jsonObject.has("iscustom"))
                    campaign.isCustomTemplete = jsonObject.getString("iscustom").equals("1");
                // Light mode, used by cacheCampaigns. Only the per-network image URLs are read, so
                // appContext and growthHackType may be null here.
                if (!saveImages) {
                    campaign.instagramImageUrl = getSocialActionImageUrl(jsonObject.getJSONArray("socialactions"), SdkUtils.ShareTarget.Instagram.toString());
                    campaign.pinterestImageUrl = getSocialActionImageUrl(jsonObject.getJSONArray("socialactions"), SdkUtils.ShareTarget.Pinterest.toString());
                    campaign.twitterImageUrl = getSocialActionImageUrl(jsonObject.getJSONArray("socialactions"), SdkUtils.ShareTarget.Twitter.toString());
                    campaign.whatsappImageUrl = getSocialActionImageUrl(jsonObject.getJSONArray("socialactions"), SdkUtils.ShareTarget.WhatsApp.toString());
                } else {
                    // Full mode. growthHackType must be non-null here, or the build returns
                    // null.
                    campaign.CampaignName = decodeUrl(jsonObject.getString("CampaignName"));
                    // Decoding runs before placeholder filling, so the placeholder markers are
                    // matched in plain text; for example "Shop+now" decodes to "Shop now".
                    campaign.OfferTitle = replacePlaceholders(decodeUrl(jsonObject.getString("OfferTitle")), appContext);
                    campaign.OfferDescription = replacePlaceholders(decodeUrl(jsonObject.getString("OfferDescription")), appContext);
                    campaign.OfferDescriptionColor = jsonObject.getString("OfferDescriptionColor");
                    campaign.OfferTitleColor = jsonObject.getString("OfferTitleColor");
                    campaign.LaunchMessage = replacePlaceholders(decodeUrl(jsonObject.getString("LaunchMessage")), appContext);
                    // Values 1 to 5 are kept, and any other number or unparsable text gives 1.
                    campaign.LaunchIconId = parseLaunchIconId(jsonObject.getString("LaunchIconId"));
                    campaign.LaunchBGColor = jsonObject.getString("LaunchBGColor");
                    campaign.LaunchMsgColor = jsonObject.getString("LaunchMsgColor");
                    campaign.LaunchButtonBGColor = jsonObject.getString("LaunchButtonBGColor");
                    String LaunchButtonText = decodeUrl(jsonObject.getString("LaunchButtonText"));
                    // An empty label or the literal text "null" is stored as null, so a null field
                    // means no label was configured.
                    if (TextUtils.isEmpty(LaunchButtonText) || LaunchButtonText.equals("null"))
                        LaunchButtonText = null;
                    campaign.LaunchButtonText = LaunchButtonText;
                    campaign.LaunchButtonTextColor = jsonObject.getString("LaunchButtonTextColor");
                    campaign.CampaignBGColor = jsonObject.getString("CampaignBGColor");
                    campaign.CampaignTerms = decodeUrl(jsonObject.getString("CampaignTerms"));
                    // Anonymous sharing is on only for the exact text "1".
                    campaign.anonymousSharing = !(jsonObject.getString("anonymoussharing") == null) && jsonObject.getString("anonymoussharing").equals("1");
                    campaign.CustomDomin = jsonObject.getString("customdomain");
                    String RemindButtonText = decodeUrl(jsonObject.getString("RemindButtonText"));
                    if (TextUtils.isEmpty(RemindButtonText) || RemindButtonText.equals("null"))
                        RemindButtonText = null;
                    campaign.RemindButtonText = RemindButtonText;
                    // The normalised domain lives only in this local; the CustomDomin field keeps
                    // the raw text, including a literal "null".
                    String customDomain = campaign.CustomDomin;
                    if (TextUtils.isEmpty(customDomain) || customDomain.equals("null"))
                        customDomain = null;
                    // Compared ignoring case, so "true" and "TRUE" both enable it, and any other
                    // text disables it.
                    campaign.EnableLaunchBar = jsonObject.getString("EnableMini").equalsIgnoreCase("True");
                    campaign.EnablePopup = jsonObject.getString("EnablePopup").equalsIgnoreCase("True");
                    String baseUrl;
                    if (customDomain == null) baseUrl = SdkUtils.redirectUrl;
                    else {
                        baseUrl = customDomain.trim();
                        if (!baseUrl.startsWith("http")) baseUrl = "http://" + baseUrl;
                        // Keep only scheme and host, ending with a slash
                        if (baseUrl.length() > 9 && baseUrl.indexOf("/", 8) != -1)
                            baseUrl = baseUrl.substring(0, baseUrl.indexOf("/", 8)) + "/";
                        else if (!baseUrl.endsWith("/")) baseUrl = baseUrl + "/";
                    }
                    // Each action's share URL is built from the same base URL plus the shortcode
                    // and the action id.
                    campaign.CampaignSocialActions = parseSocialActions(jsonObject.getJSONArray("socialactions"), jsonObject.getString("shortcode"), appContext, baseUrl);
                    campaign.lastModifiedDate = jsonObject.getString("lastmodifieddate");
                    campaign.CampaignTerms = decodeUrl(jsonObject.getString("CampaignTerms"));
                    campaign.couponsPerUser = jsonObject.getString("couponsperuser");
                    campaign.showCampaignAfter = jsonObject.getString("showcampaignafter");
                    campaign.Shortcode = jsonObject.getString("shortcode");
                    campaign.ReferralCode = jsonObject.getString("referralcode");
                    // The && stops at a type other than Word_of_Mouth, so only Word_of_Mouth
                    // campaigns need the campaignusertargettingdetails key; if it is missing for
                    // them, get throws and the whole build returns null.
                    if (growthHackType.equals(AVEnums.GH.Word_of_Mouth.toString()) && SdkUtils.isValidValue(jsonObject.get("campaignusertargettingdetails"))) {
                        campaign = parseTargetingDetails(jsonObject.getJSONArray("campaignusertargettingdetails"), campaign);
                    }
                    String CustomLink = getCustomLinkId(campaign.CampaignSocialActions);
                    campaign.ShareUrl = baseUrl + campaign.Shortcode;
                    // showCustomLink turns on when any social action is named CustomLink, ignoring
                    // case.
                    if (CustomLink != null) {
                        campaign.showCustomLink = true;
                    }
                    Bitmap theBitmapImage = null, theBGBitmap = null;
                    if (!TextUtils.isEmpty(CampaignImageUrl)) {
                        theBitmapImage = loadCachedImage("CampaignImage", CampaignImageUrl, campaign.CampaignId, appContext);
                    }
                    if (!TextUtils.isEmpty(CampaignBGImageUrl)) {
                        theBGBitmap = loadCachedImage("CampaignBGImage", CampaignBGImageUrl, campaign.CampaignId, appContext);
                    }
                    // In both branches the field ends null when no bitmap was found; the test only
                    // decides whether to log.
                    if (!TextUtils.isEmpty(CampaignImageUrl) && theBitmapImage == null) {
                        SdkUtils.logIfEnabled("CyveriaSDK", "Sorry, campaign images are not available.");
                    } else {
                        campaign.CampaignImage = theBitmapImage;
                    }
                    if (!TextUtils.isEmpty(CampaignBGImageUrl) && theBGBitmap == null) {
                        SdkUtils.logIfEnabled("CyveriaSDK", "Sorry, campaign images are not available.");
                    } else {
                        campaign.CampaignBGImage = theBGBitmap;
                    }
                    String RewardType = jsonObject.getString("RewardType");
                    // A reward exists for any type other than empty, "null" or "0"; for example
                    // "2" gives true.
                    campaign.isRewardExists = !TextUtils.isEmpty(RewardType) && !RewardType.equals("null") && !RewardType.equals("0");
                }
                return campaign;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs PreferenceStore to be open first; otherwise the campaign list reads as null and
     * nothing is cached. An exception outside buildCampaignDetails silently ends the pass for the
     * remaining campaigns.
     */
    protected static void cacheCampaigns(Context ctx) {
        try {
            String CampaignList = PreferenceStore.getString("listofcampaigns");
            List<CampaignEntry> campaigns = parseCampaignList(CampaignList, null);
            for (int i = 0; i < campaigns.size(); i++) {
                // Each campaign's JSON is stored under its own key built from its id.
                String CampaignDetails = PreferenceStore.getCampaignKey(campaigns.get(i).campaignId);
                // Light mode needs neither a context nor a type; it only collects image URLs.
                CampaignDetails campaign = buildCampaignDetails(CampaignDetails, null, null, null, false);
                if (campaign != null) {
                    // The light build does not read the type, so it is taken from the list entry
                    // and passed on to the downloads.
                    campaign.growthHackTypeName = campaigns.get(i).growthHackType;
                    if (!TextUtils.isEmpty(campaign.CampaignImageUrl)) {
                        // loadCachedImage returns a fallback bitmap from CyveriaAPI when the file
                        // is missing, so a set fallback also suppresses this download.
                        if (loadCachedImage("CampaignImage", campaign.CampaignImageUrl, campaign.CampaignId, ctx) == null) {
                            // The file name campaignId-imageName matches the name loadCachedImage
                            // looks for.
                            ResponseParser.downloadCampaignImage(campaign.resourcePath, campaign.CampaignImageUrl,
                                    campaign.CampaignId + "-" + campaign.CampaignImageUrl, campaign.growthHackTypeName);
                        }
                    }
                    if (!TextUtils.isEmpty(campaign.CampaignBGImageUrl)) {
                        if (loadCachedImage("CampaignBGImage", campaign.CampaignBGImageUrl, campaign.CampaignId, ctx) == null) {
                            ResponseParser.downloadCampaignBGImage(campaign.resourcePath, campaign.CampaignBGImageUrl,
                                    campaign.CampaignId + "-" + campaign.CampaignBGImageUrl, campaign.growthHackTypeName);
                        }
                    }
                    if (!TextUtils.isEmpty(campaign.instagramImageUrl)) {
                        // The saved name campaignId-instagram.png matches the default path
                        // isImageCached builds when no configured path is set.
                        if (!isImageCached(ResponseParser.cacheDir, CyveriaAPI.instagramImagePath, campaign.CampaignId, "instagram")) {
                            ResponseParser.downloadAndSaveImage(campaign.instagramImageUrl, campaign.CampaignId + "-instagram.png");
                        }
                    }
                    if (!TextUtils.isEmpty(campaign.pinterestImageUrl)) {
                        if (!isImageCached(ResponseParser.cacheDir, CyveriaAPI.PinterestImagePath, campaign.CampaignId, "pinterest")) {
                            ResponseParser.downloadAndSaveImage(campaign.pinterestImageUrl, campaign.CampaignId + "-pinterest.png");
                        }
                    }
                    if (!TextUtils.isEmpty(campaign.twitterImageUrl)) {
                        if (!isImageCached(ResponseParser.cacheDir, CyveriaAPI.TwitterImagePath, campaign.CampaignId, "twitter")) {
                            ResponseParser.downloadAndSaveImage(campaign.twitterImageUrl, campaign.CampaignId + "-twitter.png");
                        }
                    }
                    if (!TextUtils.isEmpty(campaign.whatsappImageUrl)) {
                        if (!isImageCached(ResponseParser.cacheDir, CyveriaAPI.WhatsAppImagePath, campaign.CampaignId, "whatsapp")) {
                            ResponseParser.downloadAndSaveImage(campaign.whatsappImageUrl, campaign.CampaignId + "-whatsapp.png");
                        }
                    }
                    ResponseParser.downloadSocialImages(campaign, false);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * For a regular launch, the campaign-ready handler becomes the listener for this campaign. For
     * a growth hack, a retry is queued only when caching is on; otherwise nothing is recorded.
     */
    protected static void setCampaignFlag(String growthHackType, boolean isGrowthHack) {
        if (!isGrowthHack) {
            CyveriaCore.campaignListener = CyveriaCore.campaignReadyListener;
            CyveriaCore.campaignName = growthHackType;
        } else {
            if (ResponseParser.cacheEnabled) {
                CyveriaCore.pendingListener = CyveriaCore.growthHackReadyListener;
                CyveriaCore.pendingCampaign = growthHackType;
            }
        }
    }

    /**
     * Each entry is stored as TargetValue, a dash and TargetvalueCondition; for example "7" and
     * "c" give "7-c". Names match ignoring case, unknown names are ignored, and a later entry with
     * the same name overwrites an earlier one. A failing entry stops the loop but keeps the fields
     * already set.
     */
    private static CampaignDetails parseTargetingDetails(JSONArray jsonArray, CampaignDetails campaign) {
        try {
            for (int m = 0; m < jsonArray.length(); m++) {
                JSONObject TargetDetail = jsonArray.getJSONObject(m);
                String TargetName = TargetDetail.getString("targetName");
                String TargetValue = TargetDetail.getString("TargetValue") + "-" + TargetDetail.getString("TargetvalueCondition");
                if (TargetName.equalsIgnoreCase("Days_After_launch")) {
                    campaign.daysAfterLaunch = TargetValue;
                }
                if (TargetName.equalsIgnoreCase("Number_of_Launches")) {
                    campaign.numberOfLaunches = TargetValue;
                }
                if (TargetName.equalsIgnoreCase("For_Every_NDays")) {
                    campaign.forEveryNDays = TargetValue;
                }
                if (TargetName.equalsIgnoreCase("On_RemindMeLater")) {
                    campaign.onRemindMeLater = TargetValue;
                }
                if (TargetName.equalsIgnoreCase("Show_Campaign_For")) {
                    campaign.showCampaignFor = TargetValue;
                }
                if (TargetName.equalsIgnoreCase("Limit_for_RemindMeLater")) {
                    campaign.limitForRemindMeLater = TargetValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return campaign;

    }

    private static List<SocialActions> parseSocialActions(JSONArray SocialActionsJson, String Shortcode, Context appcontext, String CustomDomain) {
        List<SocialActions> socialActions = new ArrayList<>();
        try {
            for (int m = 0; m < SocialActionsJson.length(); m++) {
                JSONObject socialAction = SocialActionsJson.getJSONObject(m);
                SocialActions action = new SocialActions();
                action.socialActionId = socialAction.getString("socialActionId");
                action.shareMessage = replacePlaceholders(decodeUrl(socialAction.getString("shareMessage")), appcontext);
                action.socialActionName = socialAction.getString("socialActionName");
                action.shareTitle = replacePlaceholders(decodeUrl(socialAction.getString("shareTitle")), appcontext);
                action.shareImageUrl = socialAction.getString("shareImageUrl");
                action.displayOrder = Integer.parseInt(socialAction.getString("displayOrder"));
                action.shareUrl = CustomDomain + Shortcode + "/" + action.socialActionId;
                action.isActionConfirmRequired = socialAction.getString("isActionConfirmedReqired").equalsIgnoreCase("true");
                // The text "null" and the missing-image name both become a real null.
                if (action.shareImageUrl == null || action.shareImageUrl.equals("null") || action.shareImageUrl.equals("No-Image.png"))
                    action.shareImageUrl = null;
                socialActions.add(action);
            }
            // A Mail action is also offered as GMail
            SocialActions emailShare = CyveriaCore.findSocialAction(socialActions, SdkUtils.ShareTarget.Mail.toString());
            if (emailShare != null) {
                // The copy keeps every field of the Mail entry, including id, URL and order; only
                // the name differs.
                SocialActions gmail = new SocialActions();
                gmail.socialActionName = SdkUtils.ShareTarget.GMail.toString();
                gmail.socialActionId = emailShare.socialActionId;
                gmail.shareMessage = emailShare.shareMessage;
                gmail.shareTitle = emailShare.shareTitle;
                gmail.shareImageUrl = emailShare.shareImageUrl;
                gmail.displayOrder = emailShare.displayOrder;
                gmail.shareUrl = emailShare.shareUrl;
                gmail.isActionConfirmRequired = emailShare.isActionConfirmRequired;
                socialActions.add(gmail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socialActions;
    }

    /**
     * Returns the first entry with a matching name (ignoring case) whose image is not
     * No-Image.png. A match with that name does not end the search, so later entries with the same
     * name are still checked; the result is null when none qualifies or reading fails.
     */
    private static String getSocialActionImageUrl(JSONArray SocialActionsJson, String SocialActionName) {
        try {
            for (int m = 0; m < SocialActionsJson.length(); m++) {
                if (SocialActionsJson.getJSONObject(m).getString("socialActionName").equalsIgnoreCase(SocialActionName)) {
                    if (!SocialActionsJson.getJSONObject(m).getString("shareImageUrl").equalsIgnoreCase("No-Image.png")) {
                        return SocialActionsJson.getJSONObject(m).getString("shareImageUrl");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches against the enum's name() and returns the first matching id, or null when there is
     * none.
     */
    public static String getCustomLinkId(List<SocialActions> _socialActions) {
        for (int m = 0; m < _socialActions.size(); m++) {
            if (_socialActions.get(m).socialActionName.equalsIgnoreCase(SdkUtils.ShareTarget.CustomLink.name())) {
                return _socialActions.get(m).socialActionId;
            }
        }
        return null;
    }

    /**
     * The package is mapped to a ShareTarget on each pass; 1000 is returned when no action matches
     * or the mapping throws.
     */
    public static int getSocialActionDisplayOrder(List<SocialActions> _socialActions, String packageName) {
        try {
            for (int m = 0; m < _socialActions.size(); m++) {
                if (_socialActions.get(m).socialActionName.equalsIgnoreCase(SdkUtils.ShareTarget.fromPackageName(packageName).name())) {
                    return _socialActions.get(m).displayOrder;
                }
            }
        } catch (Exception e) {
            return 1000;
        }
        return 1000;
    }

    /**
     * An empty Url is replaced by the default cacheDir/CampaignId-SocialAction.png; for example
     * "c1" and "twitter" give cacheDir/c1-twitter.png. For instagram the resolved path is recorded
     * even when the file does not exist yet.
     */
    public static boolean isImageCached(String cacheDir, String Url, String CampaignId, String SocialAction) {
        try {
            if (TextUtils.isEmpty(Url))
                Url = cacheDir + "/" + CampaignId + "-" + SocialAction + ".png";
            File imgFile = new File(Url);
            if (SocialAction.equals("instagram"))
                CyveriaAPI.setInstagramImagePath(Url);
            return imgFile.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A plus sign becomes a space; a malformed escape such as a lone % throws, and the input is
     * then returned unchanged.
     */
    protected static String decodeUrl(String encodedUrl) {
        try {
            return URLDecoder.decode(encodedUrl, "UTF-8");
        } catch (Exception e) {
            return encodedUrl;
        }
    }

    /**
     * Null passes through unchanged; otherwise spaces become plus signs and reserved characters
     * are %-escaped in UTF-8.
     */
    protected static String encodeUrl(String normalUrl) {
        try {
            if (normalUrl == null) {
                return normalUrl;
            } else {
                return URLEncoder.encode(normalUrl, "UTF-8");
            }
        } catch (Exception e) {
            return normalUrl;
        }
    }

    private static int parseLaunchIconId(String ResponseString) {
        try {

            switch (Integer.parseInt(ResponseString)) {
                case 1:
                    return 1;

                case 2:
                    return 2;

                case 3:
                    return 3;

                case 4:
                    return 4;

                case 5:
                    return 5;

                default:
                    return 1;
            }
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Empty text or the literal "null" is returned as is. Each marker is "#", a NameSource
     * constant and "#", and every occurrence is replaced. A null product or store name is replaced
     * by an empty string, and a failure returns the text with the replacements done so far.
     */
    private static String replacePlaceholders(String RawMessage, Context appContext) {
        try {
            if (TextUtils.isEmpty(RawMessage) || RawMessage.equals("null")) {
                return RawMessage;
            }
            if (RawMessage.contains("#" + SdkUtils.NameSource.ProductName + "#")) {
                String ProductName = CyveriaAPI.productName != null ? CyveriaAPI.productName : "";
                RawMessage = RawMessage.replace("#" + SdkUtils.NameSource.ProductName + "#", ProductName);
            }
            if (RawMessage.contains("#" + SdkUtils.NameSource.StoreName + "#")) {
                String StoreName = CyveriaAPI.storeName != null ? CyveriaAPI.storeName : "";
                RawMessage = RawMessage.replace("#" + SdkUtils.NameSource.StoreName + "#", StoreName);
            }
            if (RawMessage.contains("#" + SdkUtils.NameSource.AppName + "#")) {
                RawMessage = RawMessage.replace("#" + SdkUtils.NameSource.AppName + "#", SdkUtils.getAppName(appContext));
            }
        } catch (Exception ignored) {
        }
        return RawMessage;
    }


    /**
     * Looks for filesDir/.androidlav/ followed by CampaignID-imgName. An existing file is decoded,
     * and decodeFile gives null for an unreadable image. A missing file falls back to the bitmap
     * set on CyveriaAPI for the two known types; any other type gives null.
     */
    protected static Bitmap loadCachedImage(String imageType, String imgName, String CampaignID, Context context) {
        String loc = context.getFilesDir().getAbsolutePath() + "/.androidlav/";
        Bitmap bmp = null;
        File file = new File(loc + CampaignID + "-" + imgName);
        if (file.exists()) {
            try {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (Exception ignored) {
            }
        } else {
            if (imageType.equals("CampaignImage")) {
                if (CyveriaAPI.WOM_CampaignImage != null) return CyveriaAPI.WOM_CampaignImage;
            } else if (imageType.equals("CampaignBGImage")) {
                if (CyveriaAPI.WOM_CampaignBGImage != null)
                    return CyveriaAPI.WOM_CampaignBGImage;
            }
        }
        return bmp;
    }

    /**
     * The same append pattern is used by the next three methods. Constructing PreferenceStore
     * opens the store if needed. The first record gets id "" and later records get the array
     * length before appending, giving "", 1, 2 and so on. The caller's jsonObject is changed by
     * put.
     */
    protected static void saveOldSocialActions(JSONObject jsonObject, Context context) {
        try {
            new PreferenceStore(context);
            String OldSocialActions = PreferenceStore.getString("oldsocialactions");
            if (OldSocialActions == null) {
                JSONArray jsonArray = new JSONArray();
                PreferenceStore.putString("oldsocialactions", jsonArray.put(jsonObject.put("id", "")).toString());
            } else {
                JSONArray jsonArray = new JSONArray(OldSocialActions);
                PreferenceStore.putString("oldsocialactions", jsonArray.put(jsonObject.put("id", jsonArray.length())).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same append pattern as saveOldSocialActions, under the saveconversininfo key.
     */
    protected static void saveConversionInfo(JSONObject jsonObject, Context context) {
        try {
            new PreferenceStore(context);
            String SaveConversionInfo = PreferenceStore.getString("saveconversininfo");
            if (SaveConversionInfo == null) {
                JSONArray jsonArray = new JSONArray();
                PreferenceStore.putString("saveconversininfo", jsonArray.put(jsonObject.put("id", "")).toString());
            } else {
                JSONArray jsonArray = new JSONArray(SaveConversionInfo);
                PreferenceStore.putString("saveconversininfo", jsonArray.put(jsonObject.put("id", jsonArray.length())).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same append pattern as saveOldSocialActions, under the updateuserinfo key.
     */
    protected static void saveUserInfoUpdate(JSONObject jsonObject, Context context) {
        try {
            new PreferenceStore(context);
            String UserInfoUpdate = PreferenceStore.getString("updateuserinfo");
            if (UserInfoUpdate == null) {
                JSONArray jsonArray = new JSONArray();
                PreferenceStore.putString("updateuserinfo", jsonArray.put(jsonObject.put("id", "")).toString());
            } else {
                JSONArray jsonArray = new JSONArray(UserInfoUpdate);
                PreferenceStore.putString("updateuserinfo", jsonArray.put(jsonObject.put("id", jsonArray.length())).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when nothing is queued yet, then as a one-element array with id ""; a call made
     * while a code is queued leaves the stored one unchanged.
     */
    protected static void queueReferralCode(JSONObject jsonObject, Context context) {
        try {
            new PreferenceStore(context);
            String QueuedRefCode = PreferenceStore.getString("queuedreferralcode");
            if (QueuedRefCode == null) {
                JSONArray jsonArray = new JSONArray();
                PreferenceStore.putString("queuedreferralcode", jsonArray.put(jsonObject.put("id", "")).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
