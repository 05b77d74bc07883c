/*
 * Turns the server's JSON responses into stored preferences, static bitmaps on CyveriaAPI and
 * cached image files. Most parse methods read one response, copy fields into PreferenceStore and
 * return a flag, key or object, falling back to null, false or an empty result on any parse error.
 * parseCurrentCampaigns is the central path: it saves each campaign's data, fetches its images
 * through downloadBitmap and saveBitmap, and removes stale campaigns through clearOldCampaigns.
 * Every static method that touches the network or files reads the static context and cacheDir,
 * which only the constructor sets, so an instance built with a non-null Context has to exist
 * first.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
	private PreferenceStore storage;
	/**
	 * Shared by all static methods; each new instance with a non-null Context replaces it.
	 */
	private static Context context;
	protected static boolean cacheEnabled = false;
	/**
	 * Folder under the app's files directory that saveBitmap writes into; null until the
	 * constructor runs.
	 */
	protected static String cacheDir;

	/**
	 * A null Context leaves context, storage and cacheDir exactly as they were.
	 */
	public ResponseParser(Context context) {
		if (context != null) {
			ResponseParser.context = context;
			storage = new PreferenceStore(context);
			cacheDir = ResponseParser.context.getFilesDir().getAbsolutePath()
					+ "/.androidlav";
		}
	}

	/**
	 * Returns the user key and stores the account state that comes with it, or returns null when
	 * the key is empty, is the text "null", or the JSON cannot be read. A missing ReferrerCode
	 * field throws before anything is stored.
	 */
	protected static String parseUserResponse(String response) {
		try {
			JSONObject jsonobject = new JSONObject(response);
			String userKey = jsonobject.getString("userkey");
			String referrerCode = jsonobject.getString("ReferrerCode");

			// The literal text "null" is treated the same as an empty value, here and in the
			// checks below.
			if (!TextUtils.isEmpty(userKey) && !userKey.equals("null")) {
				PreferenceStore.putString("userkey", userKey);

				// When we get the userkey we remove the stored statsid & store
				// the current date
				PreferenceStore.remove("statsid");
				// If hasReferrer, attributionSetting or isReferrerConfirmed is missing, the
				// exception lands in the catch after userkey, statsid and locationdate were
				// already changed, so null is returned but those writes stay.
				PreferenceStore.putString("locationdate",
						SdkUtils.formatDate(new Date()));

				// store has referreruser status
				PreferenceStore
						.putBoolean(
								"isreferrereduser",
								jsonobject.getString("hasReferrer")
										.equalsIgnoreCase("True"));

				PreferenceStore.putString("attributionsetting",
						jsonobject.getString("attributionSetting"));

				PreferenceStore.putBoolean("isattributionconfirmed",
						jsonobject.getString("isReferrerConfirmed")
								.equalsIgnoreCase("True"));

				// store refferal code if not already stored
				if (!TextUtils.isEmpty(referrerCode)
						&& !referrerCode.equals("null")) {
					// The first referral code seen is kept; later responses never overwrite it.
					if (TextUtils.isEmpty(PreferenceStore
							.getString("referralcode"))) {
						PreferenceStore.putString("referralcode", referrerCode);
					}
				}
			} else {
				userKey = null;
			}

			return userKey;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Stores the success flag. When it is false, every saved campaign is wiped and the disable
	 * state with its time is recorded. When it is true, an earlier disable is lifted. Any
	 * exception returns the previously stored ristatus instead.
	 */
	protected static boolean parseSdkStatusResponse(String response) {
		try {
			JSONObject jsonobject = new JSONObject(response);

			boolean status = jsonobject.getBoolean("success");

			PreferenceStore.putBoolean("ristatus", status);

			if (!status) {
				// An empty current list with cleanAll true makes clearOldCampaigns treat every
				// saved campaign as stale and also clear the saved list.
				clearOldCampaigns(
						PreferenceStore.getString("listofcampaigns"),
						new ArrayList<CampaignEntry>(), true);

				boolean sdkDisable = jsonobject.getBoolean("disablesdk");
				PreferenceStore.putBoolean("is_sdk_disabled", sdkDisable);
				PreferenceStore.putLong("sdk_disable_date",
						(sdkDisable) ? System.currentTimeMillis() : 0L);
			} else if (PreferenceStore.getBoolean("is_sdk_disabled")) {
				PreferenceStore.putBoolean("is_sdk_disabled", false);
				PreferenceStore.putLong("sdk_disable_date", 0L);
			}

			return status;
		} catch (Exception e) {
			return PreferenceStore.getBoolean("ristatus");
		}
	}

	/**
	 * Stores the referral offer shown to a new user and returns true only when a ReferrerCode is
	 * present and isExistingUser is not "true". An empty or "null" ReferrerCode returns false
	 * right after the custom URL and existing-user flag are stored.
	 */
	protected static boolean parseCampaignResponse(String response) {
		try {
			boolean isExistingUser = false, isReferred = false;
			JSONObject jsonobject = new JSONObject(response);
			String customUrl = jsonobject.getString("customurl");

			if (!TextUtils.isEmpty(customUrl) && !customUrl.equals("null"))
				PreferenceStore.putString("appcustomshareurl", customUrl);

			// isNull is true both for a missing key and for a JSON null, and in either case the
			// stored flag is left unchanged.
			if (!jsonobject.isNull("isExistingUser")) {
				isExistingUser = jsonobject.getString("isExistingUser")
						.equalsIgnoreCase("true");
				PreferenceStore.putBoolean("isexistinguser", isExistingUser);
			}

			if (TextUtils.isEmpty(jsonobject.getString("ReferrerCode"))
					|| jsonobject.getString("ReferrerCode").equals("null")) {
				return false;
			} else {
				String imgUrl = jsonobject.getString("ProfileImage");
				String referrerName = jsonobject.getString("ReferrerName");

				if (!TextUtils.isEmpty(referrerName)
						&& !referrerName.equals("null"))
					PreferenceStore.putString("referrertitle",
							CampaignManager.decodeUrl(jsonobject
									.getString("ReferrerName")));

				// These fields are required: a missing one throws, and the method returns false
				// with the earlier writes kept.
				PreferenceStore.putString("referrerdesc",
						CampaignManager.decodeUrl(jsonobject
								.getString("UserMessage")));
				PreferenceStore.putString("rewardtype",
						jsonobject.getString("RewardType"));
				PreferenceStore.putString("friendreward",
						jsonobject.getString("FriendReward"));
				PreferenceStore.putString("friendrewardunit",
						jsonobject.getString("FriendRewardUnit"));
				PreferenceStore.putString("friendincentivedesc",
						CampaignManager.decodeUrl(jsonobject
								.getString("FriendIncentiveDesc")));
				PreferenceStore.putString("referrercode",
						jsonobject.getString("ReferrerCode"));
				PreferenceStore.putString("friendrewardevent",
						jsonobject.getString("FriendRewardEvent"));
				PreferenceStore.putString("welcomemessage",
						CampaignManager.decodeUrl(jsonobject
								.getString("WelcomeMessage")));

				String offerTitleColor = jsonobject
						.getString("OfferTitleColor");
				if (!TextUtils.isEmpty(offerTitleColor)
						&& !offerTitleColor.equals("null"))
					PreferenceStore.putString("offertitlecolor",
							offerTitleColor);

				String offerDescColor = jsonobject
						.getString("OfferDescriptionColor");
				if (!TextUtils.isEmpty(offerDescColor)
						&& !offerDescColor.equals("null"))
					PreferenceStore.putString("offerdescriptioncolor",
							offerDescColor);

				String campBGcolor = jsonobject.getString("CampaignBGColor");
				if (!TextUtils.isEmpty(campBGcolor)
						&& !campBGcolor.equals("null"))
					PreferenceStore.putString("campaignbgcolor", campBGcolor);

				if (!TextUtils.isEmpty(imgUrl) && !imgUrl.equals("null")) {
					PreferenceStore.putString("referrerimageurl", imgUrl);

					// Runs the download on the calling thread, so this call blocks for up to three
					// attempts.
					CyveriaAPI.ReferrerImage = downloadBitmap(imgUrl);

				}
			}

			// Reads the field again with getString, so a missing isExistingUser throws here and
			// the method returns false even after all the referrer data was saved.
			if (jsonobject.getString("isExistingUser")
					.equalsIgnoreCase("true")) {
				isReferred = false;
			} else {
				isReferred = true;
			}

			return isReferred;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns the message field, or null when the JSON is bad or has no such key.
	 */
	protected static String parseMessage(String response) {
		try {
			JSONObject jsonobject = new JSONObject(response);
			return jsonobject.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected static String parseReferrerCode(String response) {
		try {
			JSONObject jsonobject = new JSONObject(response);
			return jsonobject.getString("ReferrerCode");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the success field as its text form, unlike isSuccess, which converts it to a
	 * boolean.
	 */
	protected static String parseSuccess(String response) {
		try {
			JSONObject jsonobject = new JSONObject(response);
			return jsonobject.getString("success");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Never returns null: on any failure the object comes back with only the fields filled before
	 * the error.
	 */
	protected static UserRewardDetails parseRewardDetails(String response) {
		UserRewardDetails rewardDetails = new UserRewardDetails();
		JSONObject jsonobject = null;

		try {
			jsonobject = new JSONObject(response);

			// In org.json, JSONObject.NULL.equals(null) is true, so a JSON null is skipped here,
			// while a missing key throws into the catch.
			if (!jsonobject.get("userpoints").equals(null)) {
				JSONArray jsonUserPoints = jsonobject
						.getJSONArray("userpoints");

				// Only the first element of userpoints is read; any others are ignored.
				if (jsonUserPoints.length() > 0) {
					rewardDetails.TotalRewarded = jsonUserPoints
							.getJSONObject(0).getString("total");
					rewardDetails.TotalPending = jsonUserPoints
							.getJSONObject(0).getString("pending");
					rewardDetails.TotalClaimed = jsonUserPoints
							.getJSONObject(0).getString("claimed");
					rewardDetails.PendingToRedeem = jsonUserPoints
							.getJSONObject(0).getString("toredeem");

					if (!jsonUserPoints.getJSONObject(0).get("rewardtype")
							.equals(null))
						rewardDetails.RewardType = CampaignManager
								.decodeUrl(jsonUserPoints.getJSONObject(0)
										.getString("rewardtype"));
				}
			}

			if (!jsonobject.get("referredusers").equals(null))
				rewardDetails.ReferredUsers = parseReferredUsers(jsonobject
						.getJSONArray("referredusers"));

			if (rewardDetails.ReferredUsers != null
					&& rewardDetails.ReferredUsers.size() > 0) {
			}

			return rewardDetails;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rewardDetails;
	}

	/**
	 * Returns whatever coupons were built before a failure, so one bad entry drops itself and
	 * every coupon after it.
	 */
	protected static List<CouponDetails> parseCoupons(String response) {
		JSONObject jsonobject = null;
		List<CouponDetails> coupons = new ArrayList<CouponDetails>();

		try {
			jsonobject = new JSONObject(response);

			if (!jsonobject.get("coupons").equals(null)) {
				JSONArray arrCoupons = jsonobject.getJSONArray("coupons");

				for (int i = 0; i < arrCoupons.length(); i++) {
					CouponDetails details = new CouponDetails();

					details.campaignID = arrCoupons.getJSONObject(i)
							.getString("campaignID");
					details.campaignName = arrCoupons.getJSONObject(i)
							.getString("campaignName");
					details.couponCode = arrCoupons.getJSONObject(i)
							.getString("couponCode");
					details.couponUnit = arrCoupons.getJSONObject(i)
							.getString("couponUnit");
					details.couponExpiry = arrCoupons.getJSONObject(i)
							.getString("couponExpiry");
					details.couponValue = arrCoupons.getJSONObject(i)
							.getString("couponValue");

					coupons.add(details);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return coupons;
	}

	/**
	 * Returns the whole response object when rewards is present and not JSON null, and null
	 * otherwise.
	 */
	protected static JSONObject parseRewards(String response) {
		JSONObject jsonobject = null;
		JSONObject rewardData = null;

		try {
			jsonobject = new JSONObject(response);

			if (!jsonobject.get("rewards").equals(null)) {
				rewardData = jsonobject;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rewardData;
	}

	/**
	 * Builds one ReferredUser per array element. The name is URL-decoded, and name and email are
	 * skipped when empty or "null". Any failure discards the whole list and returns null.
	 */
	private static List<ReferredUser> parseReferredUsers(JSONArray jsonArray) {
		try {
			List<ReferredUser> referredUsers = new ArrayList<ReferredUser>();

			if (jsonArray.equals(null))
				return null;

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				ReferredUser user = new ReferredUser();

				if (!TextUtils.isEmpty(obj.getString("name"))
						&& !obj.getString("name").equals("null"))
					user.UserName = CampaignManager.decodeUrl(obj
							.getString("name"));

				if (!TextUtils.isEmpty(obj.getString("emailid"))
						&& !obj.getString("emailid").equals("null"))
					user.UserEmailID = obj.getString("emailid");

				// profileimage and regdate are required and are copied without decoding.
				user.ProfileImage = obj.getString("profileimage");
				user.RegDate = obj.getString("regdate");

				referredUsers.add(user);
			}

			return referredUsers;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns whether campaign data is ready to show. When currentcampaigns is non-empty and
	 * campaigndata is present, each listed campaign's data is saved, its images are loaded from
	 * cache or downloaded, stale campaigns are cleared, the new list is saved and the
	 * word-of-mouth campaign is launched. When campaigndata is JSON null, the cached campaigns are
	 * used instead.
	 */
	protected static boolean parseCurrentCampaigns(String response) {
		boolean campaignsReady = false;
		try {
			JSONObject jsonobject = new JSONObject(response);
			JSONArray currentCampaigns = jsonobject
					.getJSONArray("currentcampaigns");
			String listOfCampaigns = UserPrefs.campaignList;

			List<CampaignEntry> listOfCurrentCampaigns = CampaignManager
					.parseCampaignList(null, currentCampaigns);

			if (currentCampaigns.length() > 0) {
				if (listOfCurrentCampaigns.size() > 0
						&& !jsonobject.get("campaigndata").equals(null)) {

					JSONArray campaignData = jsonobject
							.getJSONArray("campaigndata");

					// fetch data for each campaign
					for (int i = 0; i < listOfCurrentCampaigns.size(); i++) {
						// A campaign missing from campaigndata gives -1 and is skipped entirely,
						// with no data saved and no images loaded.
						int index = CampaignManager.indexOfCampaign(
								listOfCurrentCampaigns.get(i).campaignId,
								campaignData);

						if (index != -1) {
							// save campaign details to preferences
							String key = listOfCurrentCampaigns.get(i).campaignId;
							String data = campaignData.getJSONObject(index)
									.toString();
							// Stored under appcampaign_ plus the id, which is the key
							// clearOldCampaigns later removes.
							PreferenceStore.putString("appcampaign_" + key,
									data);

							// build campaign object from details
							CampaignDetails camDetails = CampaignManager
									.buildCampaignDetails(null,
											campaignData.getJSONObject(index),
											null, null, false);

							if (camDetails != null) {
								camDetails.growthHackTypeName = listOfCurrentCampaigns
										.get(i).growthHackType;

								// Word-of-mouth bitmaps are reset so that earlier images are not
								// shown; the download methods set them again when they succeed.
								if (camDetails.growthHackTypeName
										.equals(AVEnums.GH.Word_of_Mouth
												.name())) {
									CyveriaAPI.WOM_CampaignBGImage = null;
									CyveriaAPI.WOM_CampaignImage = null;
								}

								if (camDetails.isCustomTemplete) {
									campaignsReady = true;
								} else {
									// A campaign with neither image URL is ready at once.
									campaignsReady = TextUtils
											.isEmpty(camDetails.CampaignImageUrl)
											&& TextUtils
													.isEmpty(camDetails.CampaignBGImageUrl) ? true
											: false;

									// No-Image.png is treated as a placeholder and never fetched.
									if (!TextUtils
											.isEmpty(camDetails.CampaignImageUrl)
											&& (!camDetails.CampaignImageUrl
													.equalsIgnoreCase("No-Image.png"))) {
										// The cache is checked first, so the foreground image is
										// downloaded only on a cache miss.
										Bitmap bitmap = CampaignManager
												.loadCachedImage("CampaignImage",
														camDetails.CampaignImageUrl,
														camDetails.CampaignId,
														context);

										if (bitmap == null)
											campaignsReady = downloadCampaignImage(
													camDetails.resourcePath,
													camDetails.CampaignImageUrl,
													camDetails.CampaignId
															+ "-"
															+ camDetails.CampaignImageUrl,
													camDetails.growthHackTypeName);
									}

									if (!TextUtils
											.isEmpty(camDetails.CampaignBGImageUrl)
											&& (!camDetails.CampaignBGImageUrl
													.equalsIgnoreCase("No-Image.png"))) {
										// The background image has no cache check and is
										// downloaded every time it is set.
										campaignsReady = downloadCampaignBGImage(
												camDetails.resourcePath,
												camDetails.CampaignBGImageUrl,
												camDetails.CampaignId
														+ "-"
														+ camDetails.CampaignBGImageUrl,
												camDetails.growthHackTypeName);
									}

									campaignsReady = true;
								}

								// download social sharing images
								downloadSocialImages(camDetails, true);
							}
						}
					}

					// Stale campaigns are cleared only when a previous list exists and is not the
					// empty array "[]".
					if (listOfCampaigns != null && !listOfCampaigns.equals("[]")) {
						// clear old campaigns from preferences
						clearOldCampaigns(listOfCampaigns,
								listOfCurrentCampaigns, false);
					}

					// save new list of campaigns
					PreferenceStore.saveCampaignList(currentCampaigns
							.toString());
					removeExpiredRemindLater();

					CyveriaCore
							.launchCampaignInThread(AVEnums.GH.Word_of_Mouth
									.toString());
				} else if (listOfCurrentCampaigns.size() > 0) {
					// campaigndata is JSON null, so readiness relies on the campaigns already
					// cached.
					campaignsReady = true;
					CampaignManager.cacheCampaigns(context);
				}

				PreferenceStore.putString("lastcampaigncheckeddate",
						SdkUtils.formatDate(new Date()));
				// A missing whitelabel field throws here after the lists were already saved; the
				// catch then returns the flag as it stood.
				PreferenceStore.putBoolean("image", jsonobject.getString(
						"whitelabel").equalsIgnoreCase("False"));
			} else {
				// No current campaigns: every saved one is stale, but cleanAll false keeps the
				// saved list itself.
				if (listOfCampaigns != null && !listOfCampaigns.equals("[]")) {
					// clear old campaigns from preferences
					clearOldCampaigns(listOfCampaigns, listOfCurrentCampaigns,
							false);

					SdkUtils.logIfEnabled("CyveriaSDK",
							"you don't have any active campaigns.");
				}
			}
		} catch (Exception e) {
			SdkUtils.logIfEnabled("CyveriaSDK",
					"Sorry, problem occured while getting campaigns.");
		}

		return campaignsReady;
	}

	/**
	 * Removes the preferences and cached image files of saved campaigns that are not in the
	 * current list, and with cleanAll also clears the saved list. removeAll drops every saved
	 * entry that equals a current one, as CampaignEntry.equals decides.
	 */
	private static void clearOldCampaigns(String listOfCampaigns,
			List<CampaignEntry> listOfCurrentCampaigns, boolean cleanAll) {

		/** Removing stored conversion info & user info if any */
		PreferenceStore.putString("saveconversininfo", null);
		PreferenceStore.putString("updateuserinfo", null);

		List<CampaignEntry> savedCampaignList = CampaignManager
				.parseCampaignList(listOfCampaigns, null);
		savedCampaignList.removeAll(listOfCurrentCampaigns);

		try {
			// Two slots per stale campaign: slot i*2 holds the image name and i*2+1 the background
			// name. For example, 3 stale campaigns give 6 slots, and campaign 1 uses slots 2 and
			// 3.
			String filesToDelete[] = new String[savedCampaignList.size() * 2];
			CampaignDetails details = null;

			// build list of images
			for (int i = 0; i < savedCampaignList.size(); i++) {
				details = CampaignManager.buildCampaignDetails(
						PreferenceStore.getCampaignKey(savedCampaignList.get(i).campaignId),
						null, null, null, false);

				if (details != null) {
					if (details.CampaignImageUrl != null)
						filesToDelete[i * 2] = details.CampaignId + "-"
								+ details.CampaignImageUrl;

					if (details.CampaignBGImageUrl != null)
						filesToDelete[i * 2 + 1] = details.CampaignId + "-"
								+ details.CampaignBGImageUrl;
				}
			}

			for (int i = 0; i < filesToDelete.length; i++) {
				if (filesToDelete[i] != null) {
					File folder = new File(context.getFilesDir()
							.getAbsolutePath() + "/.androidlav");
					File file = new File(context.getFilesDir()
							.getAbsolutePath()
							+ "/.androidlav/" + filesToDelete[i]);

					// Deletes only files whose canonical path stays inside the cache folder and
					// that exist.
					if (isInsideFolder(folder, file) && file.exists())
						file.delete();
				}
			}
		} catch (Exception ex) {
		}

		// Runs outside the try, so the preferences are removed even when file deletion throws.
		for (int i = 0; i < savedCampaignList.size(); i++) {
			String id = savedCampaignList.get(i).campaignId;
			PreferenceStore.remove("appcampaign_" + id);
		}

		// Removing campaign list from preference
		if (cleanAll) {
			PreferenceStore.saveCampaignList((String) null);
		}
	}

	/**
	 * Fetches resourcePath plus /campaignimages/ plus imageUrl; for example, R and a.png give
	 * R/campaignimages/a.png. It is saved under filename, which callers build as the campaign id,
	 * a dash and imageUrl, such as 42-a.png. Returns false when no bitmap was obtained.
	 */
	protected static boolean downloadCampaignImage(String resourcePath,
			String imageUrl, String filename, String growthHackType) {
		Bitmap image = downloadBitmap(resourcePath + "/campaignimages/"
				+ imageUrl);

		if (image != null) {
			saveBitmap(image, filename);

			if (growthHackType.equals(AVEnums.GH.Word_of_Mouth.name())) {
				CyveriaAPI.WOM_CampaignImage = image;
			}

			return true;
		}

		return false;
	}

	/**
	 * Same as downloadCampaignImage but reads from the GrowthHacksImages path and sets the
	 * word-of-mouth background bitmap.
	 */
	protected static boolean downloadCampaignBGImage(String resourcePath,
			String imageUrl, String filename, String growthHackType) {
		Bitmap image = downloadBitmap(resourcePath + "/GrowthHacksImages/"
				+ imageUrl);

		if (image != null) {
			saveBitmap(image, filename);

			if (growthHackType.equals(AVEnums.GH.Word_of_Mouth.name())) {
				CyveriaAPI.WOM_CampaignBGImage = image;
			}

			return true;
		}

		return false;
	}

	protected static boolean downloadAndSaveImage(String imageUrl,
			String filename) {
		Bitmap image = downloadBitmap(imageUrl);

		if (image != null) {
			saveBitmap(image, filename);
			return true;
		}

		return false;
	}

	/**
	 * Starts one thread that handles the Instagram, Pinterest, Twitter and WhatsApp images in
	 * turn. Each non-empty URL is downloaded unless it is cached and forceDownloadImage is false,
	 * then saved as the campaign id plus a suffix such as -instagram.png. saveBitmap writes JPEG
	 * data under that .png name.
	 */
	protected static void downloadSocialImages(final CampaignDetails details,
			final boolean forceDownloadImage) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(details.instagramImageUrl)) {
					if (forceDownloadImage
							|| !CampaignManager.isImageCached(cacheDir,
									CyveriaAPI.instagramImagePath,
									details.CampaignId, "instagram"))
						downloadAndSaveImage(details.instagramImageUrl,
								details.CampaignId + "-instagram.png");
				}

				if (!TextUtils.isEmpty(details.pinterestImageUrl)) {
					if (forceDownloadImage
							|| !CampaignManager.isImageCached(cacheDir,
									CyveriaAPI.PinterestImagePath,
									details.CampaignId, "pinterest"))
						downloadAndSaveImage(details.pinterestImageUrl,
								details.CampaignId + "-pinterest.png");
				}

				if (!TextUtils.isEmpty(details.twitterImageUrl)) {
					if (forceDownloadImage
							|| !CampaignManager.isImageCached(cacheDir,
									CyveriaAPI.TwitterImagePath,
									details.CampaignId, "twitter"))
						downloadAndSaveImage(details.twitterImageUrl,
								details.CampaignId + "-twitter.png");
				}

				if (!TextUtils.isEmpty(details.whatsappImageUrl)) {
					if (forceDownloadImage
							|| !CampaignManager.isImageCached(cacheDir,
									CyveriaAPI.WhatsAppImagePath,
									details.CampaignId, "whatsapp"))
						downloadAndSaveImage(details.whatsappImageUrl,
								details.CampaignId + "-whatsapp.png");
				}
			}
		}).start();
	}

	/**
	 * Boolean.parseBoolean ignores case, so "True" gives true and any other text, an empty result
	 * or bad JSON gives false.
	 */
	protected static boolean isSuccess(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				return false;
			}

			JSONObject jsonObject = new JSONObject(result);
			return Boolean.parseBoolean(jsonObject.getString("success"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns the statsid text, or null when the JSON is bad or the field is missing.
	 */
	protected static String parseStatsId(String response) {
		JSONObject jsonobject;
		String statsId = "";

		try {
			jsonobject = new JSONObject(response);
			statsId = jsonobject.getString("statsid");

			return statsId;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Tries up to three times while the network is connected. Only a connection timeout leads to
	 * another attempt; success or any other exception ends the loop. For example, two timeouts and
	 * then a success take three attempts. Returns null when every attempt fails, when there is no
	 * network, or when the data cannot be decoded as an image.
	 */
	protected static Bitmap downloadBitmap(String imageUrl) {
		Bitmap bitmap = null;
		boolean takenInputStream = false;
		int requestRetryCount = 0;

		while (SdkUtils.isNetworkConnected(context)
				&& (requestRetryCount < 3 && !takenInputStream)) {
			InputStream is = null;
			try {
				URL url = new URL(imageUrl);
				is = url.openStream(); // throws an IOException
				bitmap = BitmapFactory.decodeStream(is);

				is.close();
				takenInputStream = true;
			} catch (ConnectTimeoutException e) {
				// timed out, try again
			} catch (Exception e) {
				takenInputStream = true;
			}
			requestRetryCount++;
		}

		return bitmap;
	}

	/**
	 * Writes the bitmap into cacheDir as JPEG at quality 100, creating the folder first. A null
	 * filename or a path that resolves outside the folder writes nothing, and errors are only
	 * printed.
	 */
	private static void saveBitmap(Bitmap bitmap, String filename) {
		try {
			File folder = new File(cacheDir);
			FileOutputStream out = null;

			if (!folder.exists()) {
				folder.mkdirs();
			}

			if (filename != null) {
				File imagePath = new File(folder, filename);
				if (isInsideFolder(folder, imagePath)) {
					out = new FileOutputStream(imagePath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
			}

			if (out != null) {
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths so that parts such as .. are resolved first. The separator is
	 * appended so that a sibling folder whose name only begins with the same text does not count
	 * as inside.
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Called when campaign details are ready to use
	 */
	public static void notifyPendingCampaignReady() {
		// The listener is called at most once and then cleared, so later calls do nothing until a
		// new one is set.
		if (CyveriaCore.campaignListener != null) {
			CyveriaCore.campaignListener
					.onCampaignReady(CyveriaCore.campaignName);
			CyveriaCore.campaignListener = null;
		}
	}

	/**
	 * Called when campaign details are ready to use
	 */
	public static void notifyPendingGrowthHackReady() {
		if (CyveriaCore.pendingListener != null) {
			CyveriaCore.pendingListener
					.onCampaignReady(CyveriaCore.pendingCampaign);
			CyveriaCore.pendingListener = null;
		}
	}

	/**
	 * Remove expired "remind me later" data
	 */
	private static void removeExpiredRemindLater() {
		// Entries are separated by ";" and each holds id&days&date. An entry whose whole days
		// elapsed since its date exceed days is dropped. For example, days 3 and a date 5 days ago
		// give 5 > 3, so it is removed. If every entry is dropped, null is stored. An entry with
		// fewer than three fields throws, and the stored value is left unchanged.
		try {
			String campaignDetails = PreferenceStore
					.getString("remindlatercampaigndetails");

			String strRemindLaterCampignDeatils = null;
			String[] arrRemindLaterCampaignDetails;
			String[] arrExpiredIds;

			if (campaignDetails != null) {
				arrRemindLaterCampaignDetails = campaignDetails.split(";");
				arrExpiredIds = new String[arrRemindLaterCampaignDetails.length];
				long day;
				int displayAfter;
				int index = 0;
				for (String data : arrRemindLaterCampaignDetails) {
					String[] split = data.split("&");
					String showAfter = "" + split[1];
					day = (SdkUtils.currentTimeMillis() - SdkUtils
							.parseDate(split[2])) / SdkUtils.oneDayMillis;

					displayAfter = Integer.parseInt(showAfter);
					if (day > displayAfter) {
						arrExpiredIds[index++] = split[0];
					}
				}

				for (int i = 0; i < arrRemindLaterCampaignDetails.length; i++) {
					String data = arrRemindLaterCampaignDetails[i];
					String[] split = data.split("&");
					if (!Arrays.asList(arrExpiredIds).contains(split[0])) {
						if (strRemindLaterCampignDeatils == null)
							strRemindLaterCampignDeatils = arrRemindLaterCampaignDetails[i];
						else
							strRemindLaterCampignDeatils = strRemindLaterCampignDeatils
									+ ";"
									+ arrRemindLaterCampaignDetails[i];
					}
				}

				PreferenceStore.putString("remindlatercampaigndetails",
						strRemindLaterCampignDeatils);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
