/*
 * Turns campaign JSON from the server into CampaignKey, CampaignDetails and SocialActions objects,
 * and keeps local image caches and event queues in step with it. parseCampaignList yields the
 * campaign ids. parseCampaignDetails builds each campaign, calling parseSocialActions,
 * parseTargetingDetails, replaceTemplateTokens and loadCachedBitmap along the way.
 * downloadCampaignImages runs the light mode of that parse to decide which images still need
 * fetching. Cached files are named campaignId + "-" + url or a platform suffix, the names
 * loadCachedBitmap and isImageCached look up. Most methods catch every exception and fall back to
 * an empty list, null, -1 or a default value rather than throwing.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  A helper class for parsing JSON data received from the server.
 *  In particular, it builds campaigns' objects from the received data.
 */
@SuppressWarnings({ "unchecked", "unused"  })
public final class CampaignParser {

	protected static boolean sdkEnabled = false;
	
	/**
	 * Parses the list of campaigns received from the server.
	 */
	protected static List<CampaignKey> parseCampaignList(String response_JSON, JSONArray campaignsJson) {
		// Uses campaignsJson when it is given and parses response_JSON only as a fallback; each
		// element must carry lowercase campaignid and growthhacktype keys.
		List<CampaignKey> campaignKeys = new ArrayList<CampaignKey>();
		try {
			// Both sources null yields an empty list, never null.
			if (campaignsJson == null && response_JSON == null) {
				return campaignKeys;
			}

			if (campaignsJson == null) {
				campaignsJson = new JSONArray(response_JSON);
			}
			for (int i = 0; i < campaignsJson.length(); i++) {
				CampaignKey campaignKey = new CampaignKey();
				campaignKey.campaignId = campaignsJson.getJSONObject(i).getString("campaignid");
				campaignKey.growthHackType = campaignsJson.getJSONObject(i).getString("growthhacktype");
				
				campaignKeys.add(campaignKey);
			}
		} catch (Exception ex) {
			// A parse failure or missing key ends the loop, so keys read before the bad element
			// are still returned.
			ex.printStackTrace();
		}
		return campaignKeys;
	}

	/**
	 * Finds index of the campaign in the campaigns' array
	 */
	protected static int findCampaignIndex(String campaignId, JSONArray campaignJsons) {
		// Matches on the capitalised CampaignId key, unlike the lowercase campaignid read by
		// parseCampaignList; -1 means not found, a null array, or an exception before a match.
		int index = -1;
		try {
			if (campaignJsons != null) {
				for (int i = 0; i < campaignJsons.length(); i++) {
					JSONObject jsonObject = campaignJsons.getJSONObject(i);
					if (campaignId.equals(jsonObject.getString("CampaignId"))) {
						index = i;
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return index;
	}

	/**
	 * Builds campaign details; when loadNew is false only the share image urls are read.
	 */
	protected static CampaignDetails parseCampaignDetails(String campaignJson, JSONObject temp, String growthHackType, Context context, boolean loadNew) {
		// When campaignJson is not null, its parsed object replaces the temp argument; otherwise
		// temp is used as given.
		try {
			if (campaignJson != null) {
				temp = new JSONObject(campaignJson);
			}
			// Check if campaign is empty
			if (temp == null || temp.getString("CampaignId") == null || temp.getString("campaignsocialactions") == null) {
				// A missing CampaignId or campaignsocialactions key makes getString throw rather
				// than return null, and the catch below then returns null as well.
				return null;
			}

			CampaignDetails cdetails = new CampaignDetails();
			cdetails.CampaignId = temp.getString("CampaignId");

			String imageUrl = temp.getString("CampaignImage");
			String bgUrl = temp.getString("CampaignBGImage");
			// The literal No-Image.png is treated like a missing URL, so later steps skip loading
			// and caching that image.
			if (imageUrl == null || imageUrl.equals("No-Image.png")) {
				imageUrl = null;
			}
			if (bgUrl == null || bgUrl.equals("No-Image.png")) {
				bgUrl = null;
			}

			cdetails.CampaignImageUrl = imageUrl;
			cdetails.CampaignBGImageUrl = bgUrl;

			// iscustom is optional; when it is absent, isCustomTemplete keeps its default.
			if (temp.has("iscustom")) {
				cdetails.isCustomTemplete = temp.getString("iscustom").equals("1");
			}
			// Light mode, used by downloadCampaignImages: only the Instagram, Pinterest and
			// Twitter share image URLs are read, into termsUrl, supportEmail and
			// campaignTemplateName. Nothing in this branch uses context, so it may be null.
			if (!loadNew) {
				cdetails.termsUrl = findShareImageUrl(temp.getJSONArray("socialactions"), CyveRiaUtils.SharePlatform.Instagram.toString());
				cdetails.supportEmail = findShareImageUrl(temp.getJSONArray("socialactions"), CyveRiaUtils.SharePlatform.Pinterest.toString());
				cdetails.campaignTemplateName = findShareImageUrl(temp.getJSONArray("socialactions"), CyveRiaUtils.SharePlatform.Twitter.toString());
			} else {
				// Text fields arrive URL-encoded, so they are decoded before the #name# tokens are
				// substituted.
				cdetails.CampaignName = decodeUrl(temp.getString("CampaignName"));
				cdetails.OfferTitle = replaceTemplateTokens(decodeUrl(temp.getString("OfferTitle")), context);
				cdetails.OfferDescription = replaceTemplateTokens(decodeUrl(temp.getString("OfferDescription")), context);
				cdetails.OfferDescriptionColor = temp.getString("OfferDescriptionColor");
				cdetails.OfferTitleColor = temp.getString("OfferTitleColor");
				cdetails.LaunchMessage = replaceTemplateTokens(decodeUrl(temp.getString("LaunchMessage")), context);
				cdetails.LaunchIconId = parseLaunchIconId(temp.getString("LaunchIconId"));
				cdetails.LaunchBGColor = temp.getString("LaunchBGColor");
				cdetails.LaunchMsgColor = temp.getString("LaunchMsgColor");
				cdetails.LaunchButtonBGColor = temp.getString("LaunchButtonBGColor");
				String launchButtonText = decodeUrl(temp.getString("LaunchButtonText"));
				// An empty value or the literal text null leaves the button text null.
				cdetails.LaunchButtonText = (!TextUtils.isEmpty(launchButtonText) && !launchButtonText.equals("null")) ? launchButtonText : null;
				cdetails.LaunchButtonTextColor = temp.getString("LaunchButtonTextColor");
				cdetails.CampaignBGColor = temp.getString("CampaignBGColor");
				cdetails.CampaignTerms = decodeUrl(temp.getString("CampaignTerms"));
				cdetails.isLaunchable = (temp.getString("anonymoussharing") == null ? false : temp.getString("anonymoussharing").equals("1"));
				cdetails.CustomDomin = temp.getString("customdomain");

				String remindButtonText = decodeUrl(temp.getString("RemindButtonText"));
				cdetails.RemindButtonText = (!TextUtils.isEmpty(remindButtonText) && !remindButtonText.equals("null")) ? remindButtonText : null;

				// Follows the same empty or null-text rule; a null domain selects
				// CyveRiaUtils.cyveriaUrl below.
				String domain = (!TextUtils.isEmpty(cdetails.CustomDomin) && !cdetails.CustomDomin.equals("null")) ? cdetails.CustomDomin : null;
				// Only a case-insensitive True enables these flags; any other value, including 1,
				// gives false.
				cdetails.EnableLaunchBar = temp.getString("EnableMini").equalsIgnoreCase("True") ? true : false;
				cdetails.EnablePopup = temp.getString("EnablePopup").equalsIgnoreCase("True") ? true : false;
				String batchDomain = "";
				if (domain == null) {
					batchDomain = CyveRiaUtils.cyveriaUrl;
				} else {
					domain = domain.trim();
					if (!domain.startsWith("http")) {
						domain = "http://" + domain;
					}
					if (domain.length() > 9 && domain.indexOf("/", 8) != -1) {
						batchDomain = domain.substring(0, domain.indexOf("/", 8)) + "/";
					} else if (domain.endsWith("/")) {
						batchDomain = domain;
					} else {
						batchDomain = domain + "/";
					}
				}

				// Each social action's shareUrl is built from batchDomain, the shortcode and its
				// own id.
				cdetails.CampaignSocialActions = parseSocialActions(temp.getJSONArray("socialactions"), temp.getString("shortcode"), context, batchDomain);
				// shareImageUrl holds the lastmodifieddate value exactly as read.
				cdetails.shareImageUrl = temp.getString("lastmodifieddate");

				cdetails.CampaignTerms = decodeUrl(temp.getString("CampaignTerms"));
				cdetails.referrerCode = temp.getString("couponsperuser");
				cdetails.referralLink = temp.getString("showcampaignafter");
				cdetails.Shortcode = temp.getString("shortcode");
				// get throws when campaignusertargettingdetails is missing, so for Word_of_Mouth
				// campaigns that key must exist or the whole parse returns null. growthHackType
				// must be non-null on this branch.
				if (growthHackType.equals(AVEnums.GH.Word_of_Mouth.toString()) && temp.get("campaignusertargettingdetails") != null) {
					cdetails = parseTargetingDetails(temp.getJSONArray("campaignusertargettingdetails"), cdetails);
				}

				// showCustomLink is set when any action is named CustomLink; the id itself is not
				// kept.
				String actionId = getCustomLinkActionId(cdetails.CampaignSocialActions);
				cdetails.ShareUrl = batchDomain + cdetails.Shortcode;

				if (actionId != null) {
					cdetails.showCustomLink = true;
				}

				Bitmap waterMarkImage = null;
				Bitmap waterMarkBGImage = null;
				if (!TextUtils.isEmpty(imageUrl)) {
					waterMarkImage = loadCachedBitmap("CampaignImage", imageUrl, cdetails.CampaignId, context);
				}
				if (!TextUtils.isEmpty(bgUrl)) {
					waterMarkBGImage = loadCachedBitmap("CampaignBGImage", bgUrl, cdetails.CampaignId, context);
				}

				// The bitmap is stored when it loaded or when no URL was given. When a URL's image
				// is neither on disk nor in the in-memory fallback, only a log line is written and
				// the field stays unset.
				if (TextUtils.isEmpty(imageUrl) || waterMarkImage != null) {
					cdetails.CampaignImage = waterMarkImage;
				} else {
					CyveRiaUtils.log("CyveriaSDK", "Sorry, campaign images are not available.");
				}
				if (TextUtils.isEmpty(bgUrl) || waterMarkBGImage != null) {
					cdetails.CampaignBGImage = waterMarkBGImage;
				} else {
					CyveRiaUtils.log("CyveriaSDK", "Sorry, campaign images are not available.");
				}

				String rewardType = temp.getString("RewardType");
				// A reward counts as existing unless RewardType is empty, the text null or 0.
				cdetails.isRewardExists = (!TextUtils.isEmpty(rewardType) && !rewardType.equals("null") && !rewardType.equals("0")) ? true : false;
			}

			return cdetails;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception.
		return null;
	}

	/***
	 * Download campaign images associated with the App
	 */
	protected static void downloadCampaignImages(UserDetailsStore userDetailsStore, Context context) {

		try {
			// The campaign list and each campaign's JSON come from UserDetailsStore. The light
			// parse reads only image URLs, so null context and growthHackType are accepted.
			List<CampaignKey> campaignKeys = parseCampaignList(userDetailsStore.getListOfCampaigns(), null);
			for (int i = 0; i < campaignKeys.size(); i++) {
				CampaignDetails cdetails = parseCampaignDetails(userDetailsStore.getAppCampaign(campaignKeys.get(i).campaignId), null, null, null, false);

				if (cdetails == null) {
					continue;
				}
				// customLinkText carries the growth hack type here and goes to the CampaignManager
				// download calls.
				cdetails.customLinkText = campaignKeys.get(i).growthHackType;
				// Campaign Image
				if (!TextUtils.isEmpty(cdetails.CampaignImageUrl)) {
					// The download key campaignId-url matches the file name loadCachedBitmap
					// reads. An in-memory fallback bitmap also counts as present and suppresses
					// the download.
					Bitmap bitmap = loadCachedBitmap("CampaignImage", cdetails.CampaignImageUrl, cdetails.CampaignId, context);
					if (bitmap == null) {
						CampaignManager.downloadCampaignImage(cdetails.CampaignImageUrl, cdetails.CampaignId + "-" + cdetails.CampaignImageUrl, cdetails.customLinkText);
					}
				}

				// Campaign Background Image
				if (!TextUtils.isEmpty(cdetails.CampaignBGImageUrl)) {
					Bitmap bitmap_bg = loadCachedBitmap("CampaignBGImage", cdetails.CampaignBGImageUrl, cdetails.CampaignId, context);
					if (bitmap_bg == null) {
						CampaignManager.downloadCampaignBgImage(cdetails.CampaignBGImageUrl, cdetails.CampaignId + "-" + cdetails.CampaignBGImageUrl, cdetails.customLinkText);
					}
				}

				// Share images are fetched only while external storage is writable and no file
				// exists. The file looked for is imageDirectory/campaignId-instagram, -pinterest
				// or -twitter.jpg, or the configured Instagram or Twitter path when one is set.
				if (CyveRiaUtils.isExternalStorageWritable(context)) {
					if (!TextUtils.isEmpty(cdetails.termsUrl) && !isImageCached(CampaignManager.imageDirectory, context, CyveriaAPI.instagramImagePath, cdetails.CampaignId, "instagram")) {
						CampaignManager.downloadImage(cdetails.termsUrl, cdetails.CampaignId + "-" + "instagram");
					}
					if (!TextUtils.isEmpty(cdetails.supportEmail) && !isImageCached(CampaignManager.imageDirectory, context, null, cdetails.CampaignId, "pinterest")) {
						CampaignManager.downloadImage(cdetails.supportEmail, cdetails.CampaignId + "-" + "pinterest");
					}
					if (!TextUtils.isEmpty(cdetails.campaignTemplateName) && !isImageCached(CampaignManager.imageDirectory, context, CyveriaAPI.TwitterImagePath, cdetails.CampaignId, "twitter.jpg")) {
						CampaignManager.downloadImage(cdetails.campaignTemplateName, cdetails.CampaignId + "-" + "twitter.jpg");
					}
				}

			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Stores the pending campaign listener and campaign name
	 */
	protected static void setSharingState(String campaignName, boolean isFromActivity) {
		// Outside an activity, the default listener and lastCampaignId are set unconditionally.
		// From an activity, the activity listener and lastCampaignName are set only while
		// CampaignManager.enabled is true; otherwise nothing changes.
		if (!isFromActivity) {
			SdkCore.pendingCampaignListener = SdkCore.defaultCampaignListener;
			SdkCore.lastCampaignId = campaignName;
		} else if (CampaignManager.enabled) {
			SdkCore.pendingListener = SdkCore.activityCampaignListener;
			SdkCore.lastCampaignName = campaignName;
		}
	}

	// Copies each known targeting rule into a CampaignDetails field as
	// TargetValue-TargetvalueCondition; for example, TargetValue 7 with condition eq gives 7-eq.
	// Rule names match case-insensitively, unknown names are ignored, and a later duplicate
	// overwrites an earlier one. An exception ends the loop, but the partly filled cdetails is
	// still returned.
	private static CampaignDetails parseTargetingDetails(JSONArray targetDetails, CampaignDetails cdetails) {
		try {
			for (int i = 0; i < targetDetails.length(); i++) {
				JSONObject targetObject = targetDetails.getJSONObject(i);
				String targetName = targetObject.getString("targetName");

				String value = targetObject.getString("TargetValue") + "-" + targetObject.getString("TargetvalueCondition");

				// Rules go to fields with unrelated names: Days_After_launch to
				// backgroundImageUrl, Number_of_Launches to launchButtonLabel, and likewise below.
				if (targetName.equalsIgnoreCase("Days_After_launch")) {
					cdetails.backgroundImageUrl = value;
				}

				if (targetName.equalsIgnoreCase("Number_of_Launches")) {
					cdetails.launchButtonLabel = value;
				}

				if (targetName.equalsIgnoreCase("For_Every_NDays")) {
					cdetails.launchTitle = value;
				}

				if (targetName.equalsIgnoreCase("On_RemindMeLater")) {
					cdetails.popupTitle = value;
				}

				if (targetName.equalsIgnoreCase("Show_Campaign_For")) {
					cdetails.popupMessage = value;
				}

				if (targetName.equalsIgnoreCase("Limit_for_RemindMeLater")) {
					cdetails.popupButtonText = value;
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cdetails;
	}

	private static List<SocialActions> parseSocialActions(JSONArray socialActionsJson, String shortCode, Context context, String batchDomain) {
		List<SocialActions> socialActions = new ArrayList<SocialActions>();
		try {
			for (int i = 0; i < socialActionsJson.length(); i++) {
				SocialActions socialAction = new SocialActions();
				JSONObject temp = socialActionsJson.getJSONObject(i);
				socialAction.socialActionId = temp.getString("socialActionId");
				socialAction.shareMessage = replaceTemplateTokens(decodeUrl(temp.getString("shareMessage")), context);
				socialAction.socialActionName = temp.getString("socialActionName");
				socialAction.shareTitle = replaceTemplateTokens(decodeUrl(temp.getString("shareTitle")), context);
				socialAction.shareImageUrl = temp.getString("shareImageUrl");
				socialAction.displayOrder = Integer.parseInt(temp.getString("displayOrder"));
				socialAction.shareUrl = batchDomain + shortCode + "/" + socialAction.socialActionId;
				// The key is read with this exact spelling; only true, in any case, sets the flag.
				socialAction.isActionConfirmedRequired = temp.getString("isActionConfirmedReqired").equalsIgnoreCase("true") ? true : false;

				if (socialAction.shareImageUrl == null || socialAction.shareImageUrl.equals("null") || socialAction.shareImageUrl.equals("No-Image.png")) {
					socialAction.shareImageUrl = null;
				}
				socialActions.add(socialAction);
			}

			// Gmail configration
			SocialActions emailAction = SdkCore.findSocialAction(socialActions, CyveRiaUtils.SharePlatform.Mail.toString());
			if (emailAction != null) {
				SocialActions gmailAction = new SocialActions();
				gmailAction.socialActionName = CyveRiaUtils.SharePlatform.GMail.toString();
				gmailAction.socialActionId = emailAction.socialActionId;
				gmailAction.shareMessage = emailAction.shareMessage;
				gmailAction.shareTitle = emailAction.shareTitle;
				gmailAction.shareImageUrl = emailAction.shareImageUrl;
				gmailAction.displayOrder = emailAction.displayOrder;
				gmailAction.shareUrl = emailAction.shareUrl;
				gmailAction.isActionConfirmedRequired = emailAction.isActionConfirmedRequired;

				socialActions.add(gmailAction);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return socialActions;
	}

	// Returns the shareImageUrl of the first action whose name matches case-insensitively and
	// whose URL is not No-Image.png, otherwise null. An entry lacking either key throws, which
	// also yields null.
	private static String findShareImageUrl(JSONArray socialActions, String socialActionName) {
		try {
			for (int i = 0; i < socialActions.length(); i++) {
				if (socialActions.getJSONObject(i).getString("socialActionName").equalsIgnoreCase(socialActionName) && !socialActions.getJSONObject(i).getString("shareImageUrl").equalsIgnoreCase("No-Image.png")) {
					return socialActions.getJSONObject(i).getString("shareImageUrl");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Compares against the enum constant's name() and returns the first match's id, or null when
	// none matches.
	public static String getCustomLinkActionId(List<SocialActions> socialActions) {
		for (int i = 0; i < socialActions.size(); i++) {
			if (socialActions.get(i).socialActionName.equalsIgnoreCase(CyveRiaUtils.SharePlatform.CustomLink.name()))
				return socialActions.get(i).socialActionId;
		}
		return null;
	}

	// Maps the package name to a platform through fromPackageName and returns that action's
	// displayOrder; no match or any exception gives 1000.
	public static int getActionDisplayOrder(List<SocialActions> socialActions, String packageName) {
		try {
			for (int i = 0; i < socialActions.size(); i++) {
				if (socialActions.get(i).socialActionName.equalsIgnoreCase(CyveRiaUtils.SharePlatform.fromPackageName(packageName).name()))
					return socialActions.get(i).displayOrder;
			}
		} catch (Exception ex) {
		}
		return 1000;
	}

	// url is the directory. When path is empty, the file checked is url/campaignId-url2; otherwise
	// it is path itself. Returns false when external storage is not writable or any step throws.
	public static boolean isImageCached(String url, Context context, String path, String campaignId, String url2) {
		boolean result = false;
		try {
			if (CyveRiaUtils.isExternalStorageWritable(context)) {
				File file = null;
				String fUrl = TextUtils.isEmpty(path) ? url + "/" + campaignId + "-" + url2 : path;

				file = new File(fUrl);
				// Only the Instagram check stores its path through setInstagramImagePath.
				if (url2.equals("instagram"))
					CyveriaAPI.setInstagramImagePath(fUrl);
				result = file.exists();
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	// URLDecoder turns + into a space and %XX sequences into UTF-8 characters. On any exception,
	// such as a malformed % escape, value comes back unchanged.
	protected static String decodeUrl(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception ex) {
		}
		return value;
	}

	// null is returned as is; otherwise spaces become + and reserved characters become %XX.
	protected static String encodeUrl(String string) {
		String result = string;

		try {
			if (result == null) {
				return result;
			}
			return URLEncoder.encode(result, "UTF-8");

		} catch (Exception ex) {
		}

		return result;
	}

	// Values 1 to 5 pass through; any other number, non-numeric text or null gives 1, so 7 becomes
	// 1.
	private static int parseLaunchIconId(String val) {
		try {
			int id = Integer.parseInt(val);
			switch (id) {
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
		}
		return 1;
	}

	// The tokens and their replacements are taken literally, so a product, store or app name may
	// contain "$" or "\".
	private static String replaceTemplateTokens(String message, Context context) {
		// Empty text or the literal null is returned untouched. Each token is #name#, where name
		// is the ShareNameSource constant's text, and every occurrence is replaced; a null product
		// or store name becomes an empty string.
		try {
			if (TextUtils.isEmpty(message) || message.equals("null")) {
				return message;
			}

			// Replace Product name variable
			if (message.contains("#" + CyveRiaUtils.ShareNameSource.ProductName + "#")) {
				message = message.replace("#" + CyveRiaUtils.ShareNameSource.ProductName + "#", CyveriaAPI.productName != null ? CyveriaAPI.productName : "");
			}

			// Replace Store name variable
			if (message.contains("#" + CyveRiaUtils.ShareNameSource.StoreName + "#")) {
				message = message.replace("#" + CyveRiaUtils.ShareNameSource.StoreName + "#", CyveriaAPI.storeName != null ? CyveriaAPI.storeName : "");
			}

			// Replace App name variable
			if (message.contains("#" + CyveRiaUtils.ShareNameSource.AppName + "#")) {
				message = message.replace("#" + CyveRiaUtils.ShareNameSource.AppName + "#", CyveRiaUtils.getAppName(context));
			}
		} catch (Exception e) {
		}
		return message;
	}

	// Reads the campaignId-imageUrl file under the androidlav folder of external storage;
	// decodeFile gives null for an unreadable image. Only when storage is not writable or the file
	// is absent does it fall back to the in-memory WOM_CampaignImage or WOM_CampaignBGImage,
	// chosen by pictureType; any other type gives null.
	private static Bitmap loadCachedBitmap(String pictureType, String imageUrl, String campId, Context context) {
		File file = new File(Environment.getExternalStorageDirectory() + "/androidlav/" + campId + "-" + imageUrl);

		if (CyveRiaUtils.isExternalStorageWritable(context) && file.exists()) {
			try {
				Bitmap Bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				return Bitmap;
			} catch (Exception ex) {
				return null;
			}

		} else if (pictureType.equals("CampaignImage")) {
			if (CyveriaAPI.WOM_CampaignImage != null) {
				return CyveriaAPI.WOM_CampaignImage;
			}
		} else if (pictureType.equals("CampaignBGImage")) {
			if (CyveriaAPI.WOM_CampaignBGImage != null) {
				return CyveriaAPI.WOM_CampaignBGImage;
			}
		}

		return null;
	}

	/**
	 * Appends the event to the stored list, using its position as id.
	 */
	protected static void addPendingEvent(JSONObject jsonData, Context context) {
		// The caller's jsonData itself receives the id field. With nothing stored, the new
		// one-element array gets an empty id. Otherwise the id is the count before appending, so
		// an array of 2 gives id 2, and the whole array is written back.
		try {
			UserDetailsStore userDetailsStore = new UserDetailsStore(context);
			String actionsJson = userDetailsStore.getOldSocialActions();
			if (actionsJson == null) {
				JSONArray actionsJsonArray = new JSONArray();
				actionsJsonArray.put(jsonData.put("id", ""));
				userDetailsStore.setOldSocialActions(actionsJsonArray.toString());
			} else {
				JSONArray actionsJsonArray = new JSONArray(actionsJson);
				userDetailsStore.setOldSocialActions(actionsJsonArray.put(jsonData.put("id", actionsJsonArray.length())).toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Appends the event to the stored list, using its position as id.
	 */
	protected static void addSavedEvent(JSONObject jsonData, Context context) {
		// Uses the same append scheme as addPendingEvent, on the SaveConversionInfo slot of
		// UserDetailsStore.
		try {
			UserDetailsStore userDetailsStore = new UserDetailsStore(context);
			String actionsJson = userDetailsStore.getSaveConversionInfo();
			if (actionsJson == null) {
				JSONArray actionsJsonArray = new JSONArray();
				actionsJsonArray.put(jsonData.put("id", ""));
				userDetailsStore.setSaveConversionInfo(actionsJsonArray.toString());
			} else {
				JSONArray actionsJsonArray = new JSONArray(actionsJson);
				userDetailsStore.setSaveConversionInfo(actionsJsonArray.put(jsonData.put("id", actionsJsonArray.length())).toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Appends the event to the stored list, using its position as id.
	 */
	protected static void addQueuedEvent(JSONObject jsonData, Context context) {
		// Uses the same append scheme as addPendingEvent, on the UpdateUserInfo slot of
		// UserDetailsStore.
		try {
			UserDetailsStore userDetailsStore = new UserDetailsStore(context);
			String actionsJson = userDetailsStore.getUpdateUserInfo();
			if (actionsJson == null) {
				JSONArray actionsJsonArray = new JSONArray();
				actionsJsonArray.put(jsonData.put("id", ""));
				userDetailsStore.setUpdateUserInfo(actionsJsonArray.toString());
			} else {
				JSONArray actionsJsonArray = new JSONArray(actionsJson);
				userDetailsStore.setUpdateUserInfo(actionsJsonArray.put(jsonData.put("id", actionsJsonArray.length())).toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Appends the event to the stored list, using its position as id.
	 */
	protected static void addFailedEvent(JSONObject jsonData, Context context) {
		// Uses the same append scheme as addPendingEvent, on the QueuedReferrerKey slot. A stored
		// value that is not a JSON array throws, and nothing is written.
		try {
			UserDetailsStore userDetailsStore = new UserDetailsStore(context);
			String actionsJson = userDetailsStore.getQueuedReferrerKey();
			if (actionsJson == null) {
				JSONArray actionsJsonArray = new JSONArray();
				actionsJsonArray.put(jsonData.put("id", ""));
				userDetailsStore.setQueuedReferrerKey(actionsJsonArray.toString());
			} else {
				JSONArray actionsJsonArray = new JSONArray(actionsJson);
				userDetailsStore.setQueuedReferrerKey(actionsJsonArray.put(jsonData.put("id", actionsJsonArray.length())).toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
