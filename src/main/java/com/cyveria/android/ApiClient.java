/*
 * Builds the SDK's JSON request bodies from stored user, device and preference state, posts them
 * through postRequest, and hands the results to CyveriaAPI callbacks. postRequest retries each
 * call up to three times and, when no session token is held yet, first asks the RI endpoint for
 * registration status and a token. It can send bodies base64-wrapped in a "message" field, and
 * readResponse unwraps replies the same way. ApiTask runs one ApiEndpoint per AsyncTask:
 * runRequest does the network work off the main thread, and onPostExecute notifies listeners and
 * often starts further tasks, such as resending requests queued in preferences while offline. The
 * static registered, sessionToken, userKey and campaignStatsId fields are shared by every instance
 * and task.
 */
package com.cyveria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cyveria.android.SdkUtils.ActionType;
import com.cyveria.android.SdkUtils.ApiEndpoint;
import com.cyveria.android.SdkUtils.JsonHolder;
import com.cyveria.wom.ShareUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's requests to the Cyveria backend and dispatches the results.
 */
public final class ApiClient {

	/**
	 * Number of attempts per postRequest call. A timeout or exception on the last attempt returns
	 * null. A status other than 200, 401 or 403 also moves to the next attempt, so three such
	 * replies end with null.
	 */
	private static final int RETRYCOUNT = 3;
	/**
	 * Both timeouts are in milliseconds: 20000 ms is 20 seconds to open a connection, and another
	 * 20 seconds of silence allowed while reading.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int CONNECTION_SOCKET_TIMEOUT = 20000;

	/**
	 * Used for preferences, device details, the ResponseParser instances and the debug-mode toast;
	 * ApiTask reads it through the outer instance.
	 */
	Context context;

	/**
	 * Instantiates a new ApiClient
	 */
	public ApiClient(Context context) {
		this.context = context;
	}

	/**
	 * Holds the stats id returned for the last recorded impression. The next click sends it and
	 * then clears it, so each impression id is paired with at most one click.
	 */
	private static String campaignStatsId;
	/**
	 * Generated by registerUser when empty and reused for the rest of the process while this
	 * static holds a value.
	 */
	protected static String userKey;
	/**
	 * Overwritten by every RI status check. RecordAppUserStats and GetUserCampaigns (when a token
	 * is already held) use it to decide whether to proceed.
	 */
	protected static boolean registered = false;
	/**
	 * Header value taken from a successful RI reply and sent on every POST. While it is null,
	 * postRequest makes an RI request before posting; if it stays empty, no POST is sent on that
	 * attempt.
	 */
	protected static String sessionToken;

	/**
	 * postRequest recognises the RI URL and issues a GET, updating registered and sessionToken
	 * itself. The same reply is parsed again here to give the caller a boolean. A ResponseParser
	 * is built with the context before its static parse methods are used, as everywhere in this
	 * class.
	 */
	protected final boolean checkRegistration() {
		boolean status = false;
		String response = postRequest(SdkUtils.riUrl + "/RI/" + UserPrefs.getApiKey(), null);
		new ResponseParser(context);
		status = ResponseParser.parseSdkStatusResponse(response);
		registered = status;
		return status;
	}

	/**
	 * Registers or re-registers the device and returns "true" or "false" as a string, which
	 * GetUser hands to onPostExecute. With session details, the request goes to registeronsignup
	 * along with the extra profile fields. Without them, it goes to register with only the device
	 * fields and ReferrerKey. Any exception yields "false".
	 */
	protected final String registerUser() {
		JSONObject params = new JSONObject();
		JSONObject unqkeyJsonObject = new JSONObject();
		String responseString = null;
		try {
			// A random UUID minus its four hyphens gives a 32-character key; an existing key is
			// kept, so repeated registration reuses it.
			if (TextUtils.isEmpty(userKey)) {
				userKey = UUID.randomUUID().toString().replaceAll("-", "");
			}

			params.put("apikey", UserPrefs.getApiKey());
			params.put("userkey", userKey);
			unqkeyJsonObject.put("deviceId", SdkUtils.getAndroidId(context));
			params.put("DeviceModel", SdkUtils.getDeviceModel());
			params.put("OSVersion", SdkUtils.getOsVersion());
			params.put("DeviceOSName", SdkUtils.getOsName());
			params.put("UserAgent", SdkUtils.getUserAgent());
			// The flag is only added when true; a fresh install with no session data omits the key
			// entirely.
			if (SdkUtils.isAppUpdated(context)
					|| (SdkUtils.sessionJson != null && SdkUtils.sessionJson.optBoolean("isexistinguser"))) {
				params.put("isExistingUser", true);

			}
			if (SdkUtils.sessionJson != null) {
				// Email and referrer code are lower-cased before the checks below, so "NULL" or
				// "NA" are rejected as well. The other fields keep their case and are lower-cased
				// only for the comparison.
				String email = SdkUtils.sessionJson.optString("emailid").trim().toLowerCase();
				String referrerCode = SdkUtils.sessionJson.optString("referrercode").trim().toLowerCase();
				String city = SdkUtils.sessionJson.optString("city").trim();
				String state = SdkUtils.sessionJson.optString("state").trim();
				String country = SdkUtils.sessionJson.optString("country").trim();
				String userIdInStore = SdkUtils.sessionJson.optString("storeid").trim();

				// "", "null" and "na" are treated as absent values. For example, a city of " NA "
				// trims to "NA", lower-cases to "na" and is skipped.
				if (!email.equals("") && !email.equals("null") && !email.equals("na")) {
					unqkeyJsonObject.put("EmailId", email);
				}

				if (!referrerCode.equals("") && !referrerCode.equals("null") && !referrerCode.equals("na")) {
					params.put("ReferrerCode", referrerCode);
				}
				// City, state, country and store id go into the plain params, while only the email
				// joins deviceId inside the encrypted unqkey.
				if (!city.equals("") && !city.toLowerCase().equals("null") && !city.toLowerCase().equals("na")) {
					params.put("city", city);
				}
				if (!state.equals("") && !state.toLowerCase().equals("null") && !state.toLowerCase().equals("na")) {
					params.put("state", state);
				}
				if (!country.equals("") && !country.toLowerCase().equals("null")
						&& !country.toLowerCase().equals("na")) {
					params.put("country", country);
				}
				if (!userIdInStore.equals("") && !userIdInStore.toLowerCase().equals("null")
						&& !userIdInStore.toLowerCase().equals("na")) {
					params.put("UserIdInstore", userIdInStore);
				}
				// The click id from CyveriaAPI wins when present; otherwise the stored stats id is
				// sent as ReferrerKey.
				if (TextUtils.isEmpty(CyveriaAPI.avclkID)) {
					params.put("ReferrerKey", UserPrefs.statsId);
				} else {
					params.put("ReferrerKey", CyveriaAPI.avclkID);
				}

				// Encrypted only after all of its fields (deviceId and, if valid, EmailId) have
				// been added; moving this earlier would drop the email from the blob.
				params.put("unqkey", SdkUtils.encryptAes(unqkeyJsonObject.toString()));
				responseString = postRequest(SdkUtils.avServiceV2Url + "/registeronsignup", params);
			} else {
				if (TextUtils.isEmpty(CyveriaAPI.avclkID)) {
					params.put("ReferrerKey", UserPrefs.statsId);
				} else {
					params.put("ReferrerKey", CyveriaAPI.avclkID);
				}
				params.put("unqkey", SdkUtils.encryptAes(unqkeyJsonObject.toString()));
				responseString = postRequest(SdkUtils.avServiceV2Url + "/register", params);
			}

			// Covers both null (all attempts failed) and an empty body.
			if (TextUtils.isEmpty(responseString))
				return "false";
			new ResponseParser(context);
			// The user key is stored before the app-updated check, so an updated app still gets a
			// key even though "false" is returned.
			UserPrefs.userKey = ResponseParser.parseUserResponse(responseString);
			// An updated app returns "false" without parsing campaigns. GetUser's onPostExecute
			// then skips the install conversion but still initialises with the stored key.
			if (SdkUtils.isAppUpdated(context)) {
				SdkUtils.logIfEnabled("CyveriaSDK", "Existing user and App got updated");
				return "false";
			} else {
				return Boolean.toString(ResponseParser.parseCampaignResponse(responseString));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "false";
	}

	/**
	 * Sends device, location and version details at most once a day. The whole parameter object is
	 * AES-encrypted into a single "message" field and posted to the stats URL for the API key.
	 * lastruntime is set only when the server answers with success "true" (any case), which is
	 * what the daily check in runRequest reads.
	 */
	@SuppressLint("SimpleDateFormat")
	protected final void recordAppUserStats() {
		JSONObject params = buildBaseParams();
		JSONObject obj = new JSONObject();
		try {
			// UTC time with a text month abbreviation; Locale is not set, so the month name
			// follows the device's default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String currentDateandTime = sdf.format(new Date());
			params.put("devicename", SdkUtils.getDeviceModel());
			params.put("osversion", SdkUtils.getOsVersion());
			params.put("applicationversion", SdkUtils.getAppVersionName(context));
			params.put("address", UserPrefs.address);
			params.put("city", UserPrefs.city);
			params.put("state", UserPrefs.state);
			params.put("country", UserPrefs.country);
			params.put("devicewidth", SdkUtils.getScreenWidth(context));
			params.put("deviceheight", SdkUtils.getScreenHeight(context));
			params.put("recordeddatetime", currentDateandTime);
			params.put("maskedipaddress", SdkUtils.getIpAddress());
			params.put("sdkversion", SdkUtils.sdkVersion);
			// The advertising id is only looked up and sent while none is stored.
			String storedAdvId = new PreferenceStore(this.context).getString("adverid");
			if (storedAdvId == null)
				params.put("advid", SdkUtils.getAdvertisingId(context));
			obj.put("message", SdkUtils.encryptAes(params.toString()));
			String response = postRequest(SdkUtils.statsUrl + "/" + UserPrefs.getApiKey(), obj);
			// A null or non-JSON reply throws here and is caught. In that case neither the
			// advertising id nor lastruntime is saved, so the next run tries again.
			JSONObject json = new JSONObject(response);
			// optString falls back to the stored id, so once an id is stored, later runs keep
			// writing the same value back.
			new PreferenceStore(this.context).putString("adverid", params.optString("advid", storedAdvId));
			if (json.has("success")) {
				if (json.optString("success").equalsIgnoreCase("true")) {
					new PreferenceStore(this.context).putLong("lastruntime",
							System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends profile fields and returns "true" or "false". With usercache, an update equal to the
	 * last successfully sent snapshot returns "true" without a request. When the device is
	 * offline, the keys are missing or no reply comes back, the body is queued through
	 * CampaignManager.saveUserInfoUpdate for PostOldSocialActions to resend. A reply that is not a
	 * success is neither queued nor cached.
	 */
	protected final String updateAppUserInfo(boolean usercache, String phone, String deviceToken) {
		JSONObject params = buildBaseParams();
		String responseString = null;
		boolean status = false;
		boolean isNetworkFailed = false;
		try {
			PreferenceStore pref = new PreferenceStore(this.context);
			params.put("EmailId", UserPrefs.userEmail);
			// The name is URL-encoded before sending, and the cached snapshot stores the encoded
			// form, so later comparisons are made on encoded text.
			params.put("AppUserName", CampaignManager.encodeUrl(UserPrefs.userName));
			params.put("ProfileImage", UserPrefs.profileImage);
			params.put("UserIdInstore", UserPrefs.userIdInStore);
			params.put("city", UserPrefs.city);
			params.put("state", UserPrefs.state);
			params.put("country", UserPrefs.country);
			// The existing-user flag is sent at most once per install. Marking
			// isexistinguserbyuser right away stops later updates from setting it again, even if
			// this request is only queued.
			if (!pref.getBoolean("isexistinguser")
					&& CyveriaAPI.UserDetails.userAlreadyExists
					&& pref.getString("isexistinguserbyuser") == null){
				params.put("isExistingUser", true);
				pref.putString("isexistinguserbyuser","true");
			}
			params.put("Phone", phone);
			// A new token is stored, and a null argument falls back to the stored one, so a token
			// survives until some update succeeds.
			if (deviceToken != null)
				pref.putString("pushid", deviceToken);
			deviceToken = (deviceToken != null) ? deviceToken : pref.getString("pushid");

			params.put("pushDeviceToken", deviceToken);
			if (!SdkUtils.isNetworkConnected(context)) {
				isNetworkFailed = true;
			}
			// buildBaseParams leaves both keys out when either is unknown. Missing keys are
			// handled like an offline device: the request is queued instead of sent.
			if (params.isNull("userkey") || params.isNull("apikey")) {
				isNetworkFailed = true;
			}

			if ((!isNetworkFailed)) {
				String storedUserDetails = pref.getString("saveuserdetails");
				if (usercache) {
					if(storedUserDetails!=null){
						JSONObject storedJsonObject = new JSONObject(storedUserDetails);
							// Only a stored snapshot can short-circuit. The first cached update
							// always goes to the network.
							if(!hasUserInfoChanged(storedJsonObject,params)){
								return Boolean.toString(true);
							}
					}
				}
				responseString = postRequest(SdkUtils.avServiceV1Url
						+ "/updateappuserinfo", params);
				if (!TextUtils.isEmpty(responseString)) {
					new ResponseParser(context);
					status = ResponseParser.isSuccess(responseString);
					if (usercache && status) {
						pref.putString("saveuserdetails", params.toString());
					}
					// Clearing the stored push id after success means later updates carry no
					// token. JSONObject.put with null removes the key, and hasUserInfoChanged
					// ignores it.
					if(status)
						pref.putString("pushid",null);
				} else {
					isNetworkFailed = true;
				}
			}
			if (isNetworkFailed) {
				CampaignManager.saveUserInfoUpdate(params, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.toString(status);
	}

	/**
	 * A field counts as changed only when its new value is non-empty and differs from the stored
	 * one. Empty or missing new values never force a resend. The existing-user flag counts when
	 * this update carries it, which it does until it has been marked as sent.
	 */
	private static boolean hasUserInfoChanged(JSONObject storedJsonObject, JSONObject params) {

		// Example: if the stored Phone is "111" and the new Phone is "222", the method returns
		// true. If the new Phone is "" and nothing else differs, it returns false. isExistingUser
		// alone is enough to force a resend.
		if((!TextUtils.isEmpty(params.optString("EmailId"))&& !storedJsonObject.optString("EmailId").equals(params.optString("EmailId")))||
				(!TextUtils.isEmpty(params.optString("AppUserName"))&&!storedJsonObject.optString("AppUserName").equals(params.optString("AppUserName")))||
				(!TextUtils.isEmpty(params.optString("ProfileImage"))&&!storedJsonObject.optString("ProfileImage").equals(params.optString("ProfileImage")))||
				(!TextUtils.isEmpty(params.optString("UserIdInstore"))&&!storedJsonObject.optString("UserIdInstore").equals(params.optString("UserIdInstore")))||
				(!TextUtils.isEmpty(params.optString("city"))&&!storedJsonObject.optString("city").equals(params.optString("city")))||
				(!TextUtils.isEmpty(params.optString("state"))&&!storedJsonObject.optString("state").equals(params.optString("state")))||
				(!TextUtils.isEmpty(params.optString("country"))&&!storedJsonObject.optString("country").equals(params.optString("country")))||
				params.optBoolean("isExistingUser")||
				(!TextUtils.isEmpty(params.optString("Phone"))&&!storedJsonObject.optString("Phone").equals(params.optString("Phone")))||
				(!TextUtils.isEmpty(params.optString("pushDeviceToken"))&&!storedJsonObject.optString("pushDeviceToken").equals(params.optString("pushDeviceToken")))
				) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the parsed message text, or null for no reply or an exception. GetUserPoints'
	 * onPostExecute also ignores the literal string "null".
	 */
	protected final String getUserPoints(String campaignId) {
		JSONObject params = buildBaseParams();
		try {
			params.put("campaignid", campaignId);
			String getUserResponse = postRequest(SdkUtils.avServiceV1Url
					+ "/getuserpoints", params);
			if (!TextUtils.isEmpty(getUserResponse)) {
				new ResponseParser(context);
				return ResponseParser.parseMessage(getUserResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Has three outcomes that onPostExecute handles differently: parsed details; an empty
	 * UserRewardDetails after an exception; and null after no reply, which is reported as null.
	 */
	protected final UserRewardDetails getUserData(String campaignId) {
		JSONObject params = buildBaseParams();
		try {
			params.put("campaignid", campaignId);
			String getUserResponse = postRequest(SdkUtils.avServiceV1Url
					+ "/getuserdata", params);
			if (!TextUtils.isEmpty(getUserResponse)) {
				new ResponseParser(context);
				return ResponseParser.parseRewardDetails(getUserResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new UserRewardDetails();
		}

		return null;
	}

	/**
	 * Uses the getuserdata endpoint with showfriends "false" and returns the raw JSON for
	 * notifyReferrerReward. JSONObject.NULL.equals(null) is true, so a JSON null userpoints yields
	 * null. A missing userpoints key makes get throw, and the catch also yields null.
	 */
	protected final String claimReferrerReward() {
		JSONObject params = buildBaseParams();
		try {
			params.put("showfriends", "false");
			String getUserResponse = postRequest(SdkUtils.avServiceV1Url
					+ "/getuserdata", params);
			if (!TextUtils.isEmpty(getUserResponse)) {
				JSONObject rewardJson = new JSONObject(getUserResponse);
				if (rewardJson.get("userpoints").equals(null))
					return null;

				return getUserResponse;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * On success, the tag is written into the current campaign's UserCustomLink and persisted as
	 * appcustomshareurl so the share link picks it up. Failures and exceptions give "false".
	 */
	protected final String setCustomUrl(String custom) {
		JSONObject params = buildBaseParams();
		try {
			params.put("customUrlTag", custom);
			String setCustomUrlResponse = postRequest(SdkUtils.avServiceV1Url
					+ "/setcustomurl", params);
			if (TextUtils.isEmpty(setCustomUrlResponse))
				return "false";
			new ResponseParser(context);
			boolean success = ResponseParser.isSuccess(setCustomUrlResponse);
			if (success) {
				CampaignDetails currentCampaign = CyveriaCore.CampaignState.currentCampaign;
				currentCampaign.UserCustomLink = custom;
				CyveriaCore.CampaignState.currentCampaign = currentCampaign;
				new PreferenceStore(context).putString("appcustomshareurl", custom);
				return Boolean.toString(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "false";
	}

	/**
	 * Posts the "rewards" array from the given JSON and ignores the reply. If the key is missing,
	 * getJSONArray throws and nothing is sent. A new, empty UserRewardDetails is returned either
	 * way.
	 */
	protected final UserRewardDetails updateRewardStatus(String jsonString) {
		JSONObject params = buildBaseParams();
		JSONObject rewardsJson;
		try {
			rewardsJson = new JSONObject(jsonString);
			params.put("rewards", rewardsJson.getJSONArray("rewards"));
			postRequest(SdkUtils.avServiceV1Url + "/updaterewardstate", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new UserRewardDetails();
	}

	/**
	 * "networkfailure" separates a failed request from a campaign with no terms (null).
	 * onPostExecute reports the first as failure and passes the decoded terms, or null, as
	 * success.
	 */
	protected final String getCampaignTerms(String campaignId) {
		JSONObject params = buildBaseParams();
		try {
			params.put("campaignid", campaignId);
			String getCtermsResponse = postRequest(SdkUtils.avServiceV1Url
					+ "/campaignterms", params);
			if (TextUtils.isEmpty(getCtermsResponse))
				return "networkfailure";
			new ResponseParser(context);
			String parseCterms = ResponseParser.parseMessage(getCtermsResponse);
			if (TextUtils.isEmpty(parseCterms) || parseCterms.equals("null")) {
				return null;
			}
			return CampaignManager.decodeUrl(parseCterms);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Attaches a referrer key once. It returns null right away for existing users, for users
	 * already marked as referred, and when offline or missing keys; unlike other updates, nothing
	 * is queued. After a non-empty referrer code comes back, isreferrereduser is set, so later
	 * calls stop here, and the install reward is claimed.
	 */
	protected final String updateReferrerKey(String referrerKey) {
		JSONObject params;
		String response;
		try {
			params = buildBaseParams();
			params.put("ReferrerKey", referrerKey);
			boolean isNetworkFailed = false;
			if (!SdkUtils.isNetworkConnected(context)) {
				isNetworkFailed = true;
			}
			if (params.isNull("userkey") || params.isNull("apikey")) {
				isNetworkFailed = true;
			}
			PreferenceStore preferenceStore = new PreferenceStore(
					CyveriaCore.appContext);
			if (preferenceStore.getBoolean("isexistinguser")) {
				return null;
			}

			if (preferenceStore.getBoolean("isreferrereduser")) {
				return null;
			}

			if (!isNetworkFailed) {
				response = postRequest(SdkUtils.avServiceV1Url
						+ "/setclickid", params);
				if (TextUtils.isEmpty(response))
					return null;
				new ResponseParser(context);
				String parseUpdKey = ResponseParser.parseReferrerCode(response);
				// A missing code and the literal string "null" both count as no referral.
				if (TextUtils.isEmpty(parseUpdKey)
						|| parseUpdKey.equals("null")) {
					return null;
				} else {
					ResponseParser.parseUserResponse(response);
					preferenceStore.putBoolean("isreferrereduser",
							true);
					ShareUtils.claimInstallReward(context);
					return CampaignManager.decodeUrl(parseUpdKey);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the server's success text ("True" on success) or null. It does nothing when
	 * attribution is switched off ("0") or already confirmed. When offline, missing keys or with
	 * no reply, the request is queued through CampaignManager.queueReferralCode, and
	 * PostOldSocialActions resends it.
	 */
	protected final String submitReferralCode(String referralCode) {
		JSONObject params;
		String response;
		try {
			params = buildBaseParams();
			params.put("ReferrerCode", referralCode);
			params.put("UserAgent", SdkUtils.getUserAgent());
			boolean isNetworkFailed = false;
			if (!SdkUtils.isNetworkConnected(context)) {
				isNetworkFailed = true;
			}
			if (params.isNull("userkey") || params.isNull("apikey")) {
				isNetworkFailed = true;
			}
			new PreferenceStore(CyveriaCore.appContext);
			if (!TextUtils.isEmpty(CyveriaAPI.getAttributionSetting()) && CyveriaAPI.getAttributionSetting().equals("0")) {
				return null;
			}

			if (CyveriaAPI.isAttributionConfirmed()) {
				return null;
			}

			if (!isNetworkFailed) {
				response = postRequest(SdkUtils.avServiceV1Url + "/setreferrercode", params);
				if (TextUtils.isEmpty(response)) {
					isNetworkFailed = true;
				} else {
					new ResponseParser(context);
					String parseSuccess = ResponseParser.parseSuccess(response);
					String parseUserKey = null;
					// The returned user key replaces the current one only when success is "True"
					// in any case and the key is non-empty.
					if (!TextUtils.isEmpty(parseSuccess) && "True".equalsIgnoreCase(parseSuccess)) {
						parseUserKey = ResponseParser.parseUserResponse(response);

					}
					if (!TextUtils.isEmpty(parseUserKey)) {
						UserPrefs.userKey = parseUserKey;
					}
					// For an updated app, the code is accepted but null is returned and nothing is
					// queued, so the caller reports the submission as failed.
					if (SdkUtils.isAppUpdated(context)) {
						SdkUtils.logIfEnabled("CyveriaSDK", "Existing user and App got updated");
					} else {
						ResponseParser.parseCampaignResponse(response);
						return parseSuccess;
					}
				}
			}

			if (isNetworkFailed) {
				CampaignManager.queueReferralCode(params, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Registers this device id for debug mode; "true" makes onPostExecute log and show a toast.
	 */
	protected final String debugRegister() {
		JSONObject params = buildBaseParams();
		try {
			params.put("deviceId", SdkUtils.getAndroidId(context));
			String response = postRequest(SdkUtils.avServiceV1Url
					+ "/debugregister", params);
			if (TextUtils.isEmpty(response))
				return "false";
			new ResponseParser(context);
			boolean status = ResponseParser.isSuccess(response);
			return Boolean.toString(status);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "false";
	}

	/**
	 * Asks the backend whether this install came from a referral and returns the raw reply, or
	 * null. deviceId is AES-encrypted as unqkey, and the device model and OS fields as keydid.
	 * storeParams keeps a plain copy of everything, saved as check_attribution_request only when
	 * the reply has success true.
	 */
	protected final String checkForAttribution(String referrerString) {
		String response = null;
		JSONObject params = new JSONObject();
		JSONObject unqkeyJsonObject = new JSONObject();
		JSONObject storeParams = new JSONObject();
		JSONObject storeDeviceModelParams = new JSONObject();
		try {
			unqkeyJsonObject.put("deviceId", SdkUtils.getAndroidId(context));
			storeParams.put("deviceId", SdkUtils.getAndroidId(context));
			storeDeviceModelParams.put("DeviceModel", SdkUtils.getDeviceModel());
			storeParams.put("DeviceModel", SdkUtils.getDeviceModel());
			storeDeviceModelParams.put("OSVersion", SdkUtils.getOsVersion());
			storeParams.put("OSVersion", SdkUtils.getOsVersion());
			storeDeviceModelParams.put("DeviceOSName", SdkUtils.getOsName());
			storeParams.put("DeviceOSName", SdkUtils.getOsName());
			params.put("UserAgent", SdkUtils.getUserAgent());
			storeParams.put("UserAgent", SdkUtils.getUserAgent());
			params.put("referrerKey", new PreferenceStore(context).getString("statsid"));
			storeParams.put("referrerKey", new PreferenceStore(context).getString("statsid"));
			// An empty argument falls back to the referral code stored in preferences.
			String referrerCode = (TextUtils.isEmpty(referrerString)) ? new PreferenceStore(context)
					.getString("referralcode") : referrerString;
			params.put("referrerCode", referrerCode);
			storeParams.put("referrerCode", referrerCode);
			// JSONObject.put with a null value adds no key, so a blob is only added when at least
			// one of its fields had a value.
			if (unqkeyJsonObject.length() > 0) {
				params.put("unqkey",
						SdkUtils.encryptAes(unqkeyJsonObject.toString()));
			}
			if (storeDeviceModelParams.length() > 0) {
				params.put("keydid",
						SdkUtils.encryptAes(storeDeviceModelParams.toString()));
			}

			response = postRequest(SdkUtils.httpsSdkBaseUrl + "/checkforattribution/" + CyveriaCore.readPropertiesFile(context), params);
			JSONObject responses = new JSONObject(response);
			// getBoolean throws when success is missing; the catch still returns the response so
			// the caller can inspect it.
			if (responses.getBoolean("success")) {
				new PreferenceStore(context).putString("check_attribution_request", storeParams.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Posts the "rewards" array and returns the parsed success flag. A missing array, no reply or
	 * an exception gives false.
	 */
	protected final boolean redeemRewards(String reward) {
		JSONObject params = buildBaseParams();
		JSONObject rewardsJson;
		try {
			rewardsJson = new JSONObject(reward);
			params.put("rewards", rewardsJson.getJSONArray("rewards"));
			String response = postRequest(SdkUtils.avServiceV1Url + "/redeemrewards", params);
			if (TextUtils.isEmpty(response))
				return false;
			new ResponseParser(context);
			return ResponseParser.isSuccess(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Null (no reply) and an empty list (exception) differ downstream: notifyUserCoupons gets
	 * false with null for the first, and true with an empty list for the second.
	 */
	protected final List<CouponDetails> getUserCoupons() {

		JSONObject params = buildBaseParams();
		try {
			String getUserResponse = postRequest(SdkUtils.avServiceV1Url + "/getusercoupons", params);
			if (TextUtils.isEmpty(getUserResponse)) {
				return null;
			}
			new ResponseParser(context);
			return ResponseParser.parseCoupons(getUserResponse);
		} catch (Exception e) {
			return new ArrayList<CouponDetails>();
		}
	}

	/**
	 * Returns null for both no reply and an exception, so the listener cannot tell them apart.
	 */
	protected final JSONObject getUserRewards() {
		JSONObject params = buildBaseParams();
		try {
			String getUserResponse = postRequest(SdkUtils.avServiceV1Url + "/getuserrewards", params);
			if (TextUtils.isEmpty(getUserResponse))
				return null;
			new ResponseParser(context);
			return ResponseParser.parseRewards(getUserResponse);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adds both keys or neither. Callers use params.isNull("userkey") or isNull("apikey") to spot
	 * the empty case and queue the request instead of sending it.
	 */
	static JSONObject buildBaseParams() {
		JSONObject params = new JSONObject();
		try {
			if (UserPrefs.getApiKey() == null || UserPrefs.getUserKey() == null)
				return params;
			params.put("apikey", UserPrefs.getApiKey());
			params.put("userkey", UserPrefs.getUserKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Records a conversion and returns the raw reply only when the server reports success;
	 * otherwise it returns null. tskey records the creation time in milliseconds, so a queued copy
	 * keeps its original time. When offline, missing keys or with no reply, an install reward
	 * claim is stored as the single claimoninstall record, replacing any earlier one and carrying
	 * the user's email. Other events are appended through saveConversionInfo. A reply without
	 * success is not queued.
	 */
	protected final String saveConversionEvent(String eventName,
			String transactionval, String transactionUnit, String extra,
			boolean isRewardOnInstall) {
		JSONObject params;
		try {
			params = buildBaseParams();
			params.put("eventName", eventName);
			params.put("transactionValue", transactionval);
			params.put("transactionUnit",
					CampaignManager.encodeUrl(transactionUnit));
			params.put("extrainfo", CampaignManager.encodeUrl(extra));
			params.put("tskey", System.currentTimeMillis());
			boolean isNetworkFailed = false;
			try {
				if (eventName != null) {
					if (eventName.equals(ActionType.Install.toString())) {
						if (transactionval != null) {
							// An Install event whose value is "onlyref" in any case is flagged
							// with onlyref "1"; GetUser and the referral resend use this form.
							if (transactionval.equalsIgnoreCase("onlyref")) {
								params.put("onlyref", "1");
							}
						}
					}
				}
			} catch (Exception e) {
			}

			if (!SdkUtils.isNetworkConnected(context)) {
				isNetworkFailed = true;
			}
			if (params.isNull("userkey") || params.isNull("apikey")) {
				isNetworkFailed = true;
			}
			if (!isNetworkFailed) {
				String response = postRequest(SdkUtils.avServiceV1Url + "/saveconversionevent", params);
				if (!TextUtils.isEmpty(response)) {
					new ResponseParser(context);
					boolean status = ResponseParser.isSuccess(response);
					if (status)
						return response;
				} else {
					isNetworkFailed = true;
				}
			}
			if (isNetworkFailed) {
				if (isRewardOnInstall) {
					params.put("useremail", UserPrefs.userEmail);
					new PreferenceStore(context).putString(
							"claimoninstall", params.toString());
				} else
					CampaignManager.saveConversionInfo(params, context);
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Sends the current campaign ids and the remind-later ids, and returns whether any campaigns
	 * came back, as a string. iscampaigndetailsready is set as soon as any reply arrives, even
	 * before parsing. An unparsable stored campaign list is skipped and the rest is still sent.
	 */
	protected final String getCampaigns() {
		try {
			JSONObject params = buildBaseParams();
			if (UserPrefs.campaignList != null) {
				try {
					JSONArray jArray = new JSONArray(UserPrefs.campaignList);
					params.put("currentcampaigns", jArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// getRemindLaterCampaigns can return null, which puts no key at all.
			params.put("remindlatercampaigns", getRemindLaterCampaigns());
			String responseString = postRequest(SdkUtils.avServiceV2Url + "/getcampaign", params);
			if (TextUtils.isEmpty(responseString))
				return "false";
			PreferenceStore pref = new PreferenceStore(context);
			pref.putBoolean("iscampaigndetailsready", true);
			new ResponseParser(context);
			boolean isCampaignsPresent = ResponseParser
					.parseCurrentCampaigns(responseString);
			return Boolean.toString(isCampaignsPresent);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "false";
	}

	/**
	 * impression and click are the strings "true" or "false". Example: an impression reply
	 * carrying stats id S stores S; the next click sends CampaignStatsId S and clears it, so a
	 * second click sends none. Only JSONException is caught here.
	 */
	protected final void recordImpressionsClicks(String campaignId,
			String impression, String click) {
		try {
			CyveriaCore.getCampaignName(campaignId, false);
			JSONObject params = buildBaseParams();
			params.put("CampaignId", campaignId);
			params.put("impression", impression);
			if (Boolean.parseBoolean(click)) {
				params.put("CampaignStatsId", campaignStatsId);
				campaignStatsId = null;
			}
			params.put("click", click);
			String response = postRequest(SdkUtils.avServiceV1Url
					+ "/recordimpressionsclicks", params);
			if (!TextUtils.isEmpty(response)) {
				if (Boolean.parseBoolean(impression)) {
					new ResponseParser(context);
					String statsId = ResponseParser.parseStatsId(response);
					campaignStatsId = statsId;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one request with up to RETRYCOUNT attempts and returns the (unwrapped) body, or null.
	 * URLs containing riUrl use GET. Every other URL is POSTed as JSON with the session token
	 * header, after an RI request when no token is held. A new DefaultHttpClient is built for each
	 * attempt, and there is no delay between attempts.
	 */
	protected final String postRequest(String url, JSONObject postData) {
		boolean isReqLog = false;
		// Timeouts are logged only for registration, user and campaign requests; the "RI" match is
		// case-sensitive and anywhere in the URL.
		if (url.indexOf("RI") != -1 || url.indexOf("getuser") != -1
				|| url.indexOf("getcampaign") != -1) {
			isReqLog = true;
		}
		HttpResponse response = null;
		int statuscode = 0;
		try {
			for (int i = 0; i < RETRYCOUNT; i++) {
				HttpClient httpclient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(
						httpclient.getParams(), CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(),
						CONNECTION_SOCKET_TIMEOUT);
				try {
					if (url.contains(SdkUtils.riUrl)) {
						HttpGet httpGet = new HttpGet(url);
						response = httpclient.execute(httpGet);
						String responsePost = readResponse(response, url);
						new ResponseParser(context);
						boolean success = ResponseParser.parseSdkStatusResponse(responsePost);
						registered = success;
						if (registered)
							sessionToken = response
									.containsHeader(SdkUtils.versionHeaderName) ? response
									.getFirstHeader(
											SdkUtils.versionHeaderName)
									.getValue() : null;
						int resStatusCode = response.getStatusLine()
								.getStatusCode();
						// A non-200 RI reply falls to the shared block below. There statuscode is
						// still 0, so the attempt counts as failed and the loop retries.
						if (resStatusCode == HttpStatus.SC_OK) {
							return responsePost;
						}
					} else {
						StringEntity input = null;
						// With messageWrappingEnabled set, the JSON body is sent wrapped as
						// {"message": base64(json)}. readResponse unwraps replies the same way, so
						// both sides must agree on the flag.
						if (!SdkUtils.messageWrappingEnabled) {
							input = new StringEntity(postData.toString(), "utf-8");
						} else {
							JSONObject postObj = new JSONObject();
							// The body's UTF-8 bytes are base64-encoded with Base64.DEFAULT, which
							// inserts line breaks in long output.
							postObj.put("message", Base64.encodeToString(postData.toString().getBytes("UTF-8"), Base64.DEFAULT));
							input = new StringEntity(postObj.toString(), "utf-8");
						}

						boolean success = false;
						// Fetch a session token from the RI endpoint before posting
						if (sessionToken == null) {
							HttpGet getReq = new HttpGet(SdkUtils.riUrl
									+ "/RI/" + UserPrefs.getApiKey());
							// The RI reply is stored in response, so if no token results, the
							// check below sees a reply with statuscode 0 and retries.
							HttpResponse httpResponse = httpclient.execute(getReq);
							response = httpResponse;
							// Passes the target URL rather than the RI URL, so the
							// getusercampaigns array rule in readResponse follows the original
							// request.
							String responseStrng = readResponse(httpResponse, url);
							new ResponseParser(context);
							success = ResponseParser.parseSdkStatusResponse(responseStrng);
							registered = success;
							if (registered)
								sessionToken = response .containsHeader(SdkUtils.versionHeaderName) ? response
										.getFirstHeader(SdkUtils.versionHeaderName).getValue() : null;
						}
						if (!TextUtils.isEmpty(sessionToken)) {
							HttpPost request = new HttpPost(url);
							request.addHeader(SdkUtils.versionHeaderName,
									sessionToken);
							// The client key header is added only for the SDK host and the stats
							// URL.
							if (url.contains(SdkUtils.sdkHost)
									|| url.contains(SdkUtils.statsUrl)) {
								request.addHeader("avsdk-clientkey",
										CyveriaCore
												.readPropertiesFile(context));
							}
							input.setContentType(new BasicHeader(
									"Content-Type", "application/json"));
							request.setEntity(input);
							response = httpclient.execute(request);
							statuscode = response.getStatusLine().getStatusCode();
						}
					}

					if (response != null) {
						String content = readResponse(response, url);
						// 401 and 403 are returned like 200, so callers parse the server's error
						// body instead of retrying. Any other status tries again.
						if (statuscode == HttpStatus.SC_FORBIDDEN || statuscode == HttpStatus.SC_UNAUTHORIZED || statuscode == HttpStatus.SC_OK) {
							return content;
						} else {
							continue;
						}
					}
				} catch (ConnectTimeoutException ce) {
					if (isReqLog) {
						SdkUtils.logIfEnabled("CyveriaSDK", "Network connection Timedout");
					}
					// Earlier timeouts fall through to the next attempt; only the last one returns
					// null.
					if (i >= RETRYCOUNT - 1)
						return null;
				} catch (SocketTimeoutException e) {
					if (isReqLog) {
						SdkUtils.logIfEnabled("CyveriaSDK", "Socket connection Timedout");
					}
					if (i >= RETRYCOUNT - 1)
						return null;
				} catch (Exception e) {
					if (i >= RETRYCOUNT - 1)
						return null;
				}
			}
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole body line by line, adding "\n" after every line, so non-empty content always
	 * ends with a newline. InputStreamReader uses the platform default charset. With message
	 * wrapping, replies for URLs containing getusercampaigns are read as an array and its first
	 * object is used; otherwise the body is read as an object. A non-empty "message" is
	 * base64-decoded as UTF-8. Any failure returns whatever content had been reached, so an
	 * unparsable wrapped reply comes back as raw text.
	 */
	private static String readResponse(HttpResponse httpResponse, String url) {
		String content = "";
		try {
			if (httpResponse != null) {
				InputStream ips = httpResponse.getEntity().getContent();
				BufferedReader buf = new BufferedReader(new InputStreamReader(ips));
				StringBuilder sb = new StringBuilder();
				String s;
				while (true) {
					s = buf.readLine();
					if (s == null)
						break;
					sb.append(s + "\n");
				}
				ips.close();
				content = sb.toString();
				if (SdkUtils.messageWrappingEnabled) {
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObj = null;
						if (url.indexOf("getusercampaigns") == -1) {
							jsonObj = new JSONObject(content);
						} else {
							JSONArray jArray = new JSONArray(content);
							jsonObj = jArray.getJSONObject(0);
						}
						if (jsonObj != null && jsonObj.has("message")) {
							if (!TextUtils.isEmpty(jsonObj.getString("message"))) {
								byte[] decoded = Base64.decode(jsonObj.getString("message"), Base64.DEFAULT);
								content = new String(decoded, "UTF-8");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Runs one ApiEndpoint per task. The fields carry results and the event name from runRequest
	 * on the background thread to onPostExecute on the main thread. Each task should be executed
	 * once, as AsyncTask requires.
	 */
	final class ApiTask extends AsyncTask<String, Void, String> {
		ApiEndpoint action;
		List<CouponDetails> coupons;
		JSONObject userRewardDetails;
		UserRewardDetails rewardDetails;
		RedeemListner listener;
		ArrayList<String> savedConversions;
		String eventName;

		/**
		 * executeAction always passes a null listener, so ReedemReward only reaches a listener
		 * through a direct construction.
		 */
		ApiTask(ApiEndpoint action, RedeemListner listener) {
			this.action = action;
			this.listener = listener;
		}

		/**
		 * AsyncTask calls this on a background thread, so every network and preference step in
		 * runRequest runs off the main thread.
		 */
		@Override
		protected final String doInBackground(String... args) {
			return runRequest(args);
		}

		/**
		 * Checks the action against each endpoint in turn. Branches that return give onPostExecute
		 * its result string; the others leave results in the task's fields and fall through to
		 * return null. Any exception also gives null.
		 */
		private String runRequest(String... args) {
			try {
				// Only the status check runs here; resending queued work and recording stats
				// follow in onPostExecute.
				if (action.equals(ApiEndpoint.RI)) {
					checkRegistration();
				}
				if (action.equals(ApiEndpoint.CheckAttribution)) {
					boolean isSuccess = checkRegistration();
					if (isSuccess) {
						// The reply must have a profileImage key. Without it, getString throws and
						// the outer catch makes the task return null. A non-empty URL is
						// downloaded here, off the main thread.
						String response = checkForAttribution(args[0]);
						String imgUrl = new JSONObject(response).getString("profileImage");
						if(!imgUrl.equalsIgnoreCase(""))
							CyveriaAPI.ReferrerImage = ResponseParser.downloadBitmap(imgUrl);
						return response;
					}
				}
				if (action.equals(ApiEndpoint.GetUser)) {
					// cacheEnabled is raised before registration and lowered again when the SDK is
					// not registered; onPostExecute then reports both campaign callbacks as null.
					ResponseParser.cacheEnabled = true;
					boolean status = checkRegistration();
					if (status) {
						return registerUser();
					} else {
						ResponseParser.cacheEnabled = false;
						SdkUtils.logIfEnabled("CyveriaSDK" , "you have no active campaigns at this moment.");
					}
				}
				if (action.equals(ApiEndpoint.GetUserCampaigns)) {
					ResponseParser.cacheEnabled = true;
					boolean isSuccess;
					// With a token already held, the last registration result is reused, saving
					// another RI request.
					if (sessionToken == null)
						isSuccess = checkRegistration();
					else
						isSuccess = registered;
					if (isSuccess) {
						return getCampaigns();
					}
				}
				if (action.equals(ApiEndpoint.UpdateUserLocationInfo)) {
					if (registered) {
						buildBaseParams();
					}
				}
				if (action.equals(ApiEndpoint.RecordAppUserStats)) {
					if (registered) {
						long lastRunTime = new PreferenceStore(context).getLong("lastruntime");
						// Stats are sent at most once a day after the last success.
						if (System.currentTimeMillis() - lastRunTime > SdkUtils.oneDayMillis) {
							recordAppUserStats();
						}
					}
				}
				// args are campaign id, impression flag and click flag, in that order.
				if (action.equals(ApiEndpoint.RecordImpressionsClicks)) {
					recordImpressionsClicks(args[0], args[1], args[2]);
				}
				if (action.equals(ApiEndpoint.UpdateAppUserInfo)) {
					// args are phone and push token; the cached snapshot allows skipping unchanged
					// updates.
					return updateAppUserInfo(true, args[0], args[1]);
				}
				if (action.equals(ApiEndpoint.RecordSocialActions)) {
					if (JsonHolder.json != null) {
						if (SdkUtils.isNetworkConnected(context)) {
							// The pending social actions are posted when online, or saved for the
							// next resend when offline. onPostExecute clears JsonHolder.json only
							// when a reply came back.
							return postRequest(SdkUtils.avServiceV1Url + "/recordsocialactions", JsonHolder.json);
						} else {
							CampaignManager.saveOldSocialActions(JsonHolder.json, context);
						}
					}
				}
				if (action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
					// Pending profile details go out first, without cache, phone or token, so the
					// server knows the email before the install conversion is claimed.
					if (!TextUtils.isEmpty(UserPrefs.userEmail)) {
						updateAppUserInfo(false, null, null);
					}
					return saveConversionEvent(args[0], null, null, null, true);
				}
				if (action.equals(ApiEndpoint.GetUserPoints)) {
					return getUserPoints(args[0]);
				}
				if (action.equals(ApiEndpoint.SetCustomurl)) {
					return setCustomUrl(args[0]);
				}
				if (action.equals(ApiEndpoint.SaveConversionEvent)) {
					// Kept so onPostExecute can tell a Signup event apart when deciding the reward
					// message.
					eventName = args[0];
					return saveConversionEvent(args[0], args[1], args[2], args[3], false);
				}
				if (action.equals(ApiEndpoint.ClaimReferrerReward)) {
					return claimReferrerReward();
				}
				if (action.equals(ApiEndpoint.GetUserData)) {
					rewardDetails = getUserData(args[0]);
				}
				if (action.equals(ApiEndpoint.UpdateRewardStatus)) {
					updateRewardStatus(args[0]);
				}
				if (action.equals(ApiEndpoint.getusercoupons)) {
					coupons = getUserCoupons();
				}
				if (action.equals(ApiEndpoint.getUserRewardDetails)) {
					userRewardDetails = getUserRewards();
				}
				if (action.equals(ApiEndpoint.GetCampaignTerms)) {
					return getCampaignTerms(args[0]);
				}
				if (action.equals(ApiEndpoint.UpdateReferrerKey)) {
					return updateReferrerKey(args[0]);
				}
				if (action.equals(ApiEndpoint.SubmitReferralCode)) {
					return submitReferralCode(args[0]);
				}
				if (action.equals(ApiEndpoint.ReedemReward)) {
					return Boolean.toString(redeemRewards(args[0]));
				}
				if (action.equals(ApiEndpoint.debugregister)) {
					return debugRegister();
				}
				// Resends four preference queues in order: referral codes, social actions, user
				// info updates and conversions. Each queue is a JSON array that is read, posted
				// item by item with "id" removed, and rewritten with only the failed items, or
				// null when none failed. A missing user key returns before the referral, social or
				// user-info queues and leaves that queue and the later ones untouched.
				if (action.equals(ApiEndpoint.PostOldSocialActions)) {
					if (SdkUtils.isNetworkConnected(context)) {
						try {
							// Resend queued referral codes
							PreferenceStore preferenceStore = new PreferenceStore(context);
							String oldRefCode = preferenceStore.getString("queuedreferralcode");
							// Once attribution is confirmed, queued codes are dropped without
							// being sent.
							if (CyveriaAPI.isAttributionConfirmed()) {
								oldRefCode = null;
								preferenceStore.putString("queuedreferralcode", null);
							}

							if (oldRefCode != null) {
								if (UserPrefs.getUserKey() == null) {
									return null;
								}
								try {
									String parseUpdKey;
									String responseFailed;
									JSONArray savedReferralCodes = new JSONArray(oldRefCode);
									JSONArray failedReferralCodes = new JSONArray();
									JSONObject params;

									for (int i = 0; i < savedReferralCodes.length(); i++) {
										params = savedReferralCodes.getJSONObject(i);
										if (params.has("id")) {
											params.remove("id");
										}
										if (params.isNull("userkey")) {
											if (UserPrefs.getUserKey() != null)
												params.put("userkey", UserPrefs.getUserKey());
										}
										if (params.isNull("apikey")) {
											params.put("apikey", UserPrefs.getApiKey());
										}
										responseFailed = postRequest(SdkUtils.avServiceV1Url + "/setreferrercode", params);
										// Only items with no reply are kept for retry. A reply
										// that is not a success still removes the item from the
										// queue.
										if (responseFailed == null || responseFailed.equals("")) {
											failedReferralCodes.put(params);
										} else {
											if (TextUtils.isEmpty(responseFailed)){
												continue;
											}
											new ResponseParser(context);
											String respJson = ResponseParser.parseSuccess(responseFailed);
											if (!TextUtils.isEmpty(respJson) && "True".equalsIgnoreCase(respJson)) {
												parseUpdKey = ResponseParser.parseUserResponse(responseFailed);
											}else{
												parseUpdKey = null;
											}

											if (!TextUtils.isEmpty(parseUpdKey)) {
												UserPrefs.userKey = parseUpdKey;
											}
											// Each referral resend notifies the referral listener.
											// For an updated app it always reports false;
											// otherwise it reports true whether or not the code
											// was accepted.
											if (SdkUtils.isAppUpdated(context)) {
												CyveriaAPI.notifyReferralCodeSubmitted(false);
												SdkUtils.logIfEnabled("CyveriaSDK", "Existing user and App got updated");
											} else {
												Boolean camPresent = ResponseParser.parseCampaignResponse(responseFailed);
												if(camPresent){
													// When campaigns came back, this repeats the GetUser
													// path: an onlyref Install conversion and loading
													// the referrer details.
													CyveriaAPI.saveConversionEvent(ActionType.Install.toString(),"onlyref", null);
													ShareUtils.loadReferrerDetails(context,UserPrefs.userEmail);
												}
												CyveriaAPI.notifyInstance();
												CyveriaAPI.notifyReferralCodeSubmitted(true);
											}
										}
									}
									if (failedReferralCodes.length() > 0) {
										preferenceStore.putString("queuedreferralcode",failedReferralCodes.toString());
									} else if (failedReferralCodes.length() == 0) {
										preferenceStore.putString("queuedreferralcode", null);
									}
								} catch (Exception e) {
								}
							}
							// Social action items are sent as stored; only "id" is removed and no
							// keys are filled in.
							String oldSocialActions = new PreferenceStore(context).getString("oldsocialactions");
							if (oldSocialActions != null) {
								if (UserPrefs.getUserKey() == null) {
									return null;
								}
								try {
									JSONArray savedSocialActions = new JSONArray(oldSocialActions);
									String responseFailed;
									JSONArray failedSocialActions = new JSONArray();
									JSONObject params;
									for (int i = 0; i < savedSocialActions.length(); i++) {
										params = savedSocialActions.getJSONObject(i);
										if (params.has("id")) {
											params.remove("id");
										}
										responseFailed = postRequest(SdkUtils.avServiceV1Url + "/recordsocialactions", params);
										if (responseFailed == null || responseFailed.equals("")) {
											failedSocialActions.put(params);
										}
									}
									if (failedSocialActions.length() > 0) {
										new PreferenceStore(context)
												.putString("oldsocialactions",
														failedSocialActions.toString());
									} else if (failedSocialActions.length() == 0) {
										new PreferenceStore(context)
												.putString("oldsocialactions",
														null);
									}
								} catch (Exception e) {
								}
							}
							String failedUpdateInfo = new PreferenceStore(context)
									.getString("updateuserinfo");
							if (failedUpdateInfo != null) {
								if (UserPrefs.getUserKey() == null) {
									return null;
								}
								try {
									JSONArray savedUserUpdates = new JSONArray(failedUpdateInfo);
									JSONArray failedUserUpdates = new JSONArray();
									JSONObject params;
									for (int i = 0; i < savedUserUpdates.length(); i++) {
										params = savedUserUpdates.getJSONObject(i);
										if (params.has("id")) {
											params.remove("id");
										}
										if (params.isNull("userkey")) {
											if (UserPrefs.getUserKey() != null)
												params.put("userkey",
														UserPrefs.getUserKey());
										}
										if (params.isNull("apikey")) {
											params.put("apikey",
													UserPrefs.getApiKey());
										}
										// The snapshot is read again for each item. Example: two
										// identical queued updates, no snapshot. The first posts,
										// succeeds and saves the snapshot; the second matches it
										// and is dropped unsent.
										String userData = new PreferenceStore(
												context)
												.getString("saveuserdetails");
										if (userData == null && params != null) {
											String response = postRequest(
													SdkUtils.avServiceV1Url
															+ "/updateappuserinfo",
													params);
											if (!TextUtils.isEmpty(response)) {
												new ResponseParser(context);
												boolean status = ResponseParser
														.isSuccess(response);
												if (status) {
													new PreferenceStore(
															context)
															.putString(
																	"saveuserdetails",
																	params.toString());
												}
											} else {
												failedUserUpdates.put(params);
											}
										} else if(userData!=null){
											// Items equal to the snapshot are neither sent nor
											// kept, so they leave the queue.
											if(hasUserInfoChanged(new JSONObject(userData),params)){
												String response = postRequest(
														SdkUtils.avServiceV1Url
																+ "/updateappuserinfo",
														params);
												if (!TextUtils.isEmpty(response)) {
													new ResponseParser(context);
													boolean status = ResponseParser
															.isSuccess(response);
													if (status) {
														new PreferenceStore(
																context)
																.putString(
																		"saveuserdetails",
																		params.toString());
													}
												} else {
													failedUserUpdates.put(params);
												}
											}
										}
									}
									if (failedUserUpdates.length() > 0) {
										new PreferenceStore(context)
												.putString(
														"updateuserinfo",
														failedUserUpdates.toString());
									} else if (failedUserUpdates.length() == 0) {
										new PreferenceStore(context)
												.putString(
														"updateuserinfo",
														null);
									}
								} catch (Exception e) {
								}
							}
							String saveConverions = new PreferenceStore(context)
									.getString("saveconversininfo");
							if (saveConverions != null) {
								// Conversions are only resent with a user key, but unlike the
								// earlier queues, a missing key does not end the task.
								if (UserPrefs.getUserKey() != null) {
									try {
										JSONArray savedConversionInfo = new JSONArray(
												saveConverions);
										JSONArray failedConversionInfo = new JSONArray();
										savedConversions = new ArrayList<String>();
										JSONObject params = null;
										for (int i = 0; i < savedConversionInfo
												.length(); i++) {
											params = savedConversionInfo
													.getJSONObject(i);
											if (params.has("id")) {
												params.remove("id");
											}
											if (params.isNull("userkey")) {
												if (UserPrefs.getUserKey() != null)
													params.put("userkey",
															UserPrefs.getUserKey());
											}
											if (params.isNull("apikey")) {
												params.put("apikey",
														UserPrefs.getApiKey());
											}
											String response = postRequest(
													SdkUtils.avServiceV1Url
															+ "/saveconversionevent",
													params);
											if (response == null
													|| response.equals("")) {
												failedConversionInfo.put(params);
											} else {
												// Every non-empty reply is collected, success or
												// not; onPostExecute replays each through
												// InvokeSaveConversionEvent and the friend reward
												// check.
												savedConversions.add(response);
											}
										}
										if (failedConversionInfo.length() > 0) {
											new PreferenceStore(context)
													.putString(
															"saveconversininfo",
															failedConversionInfo
																	.toString());
										} else if (failedConversionInfo
												.length() == 0) {
											new PreferenceStore(context)
													.putString(
															"saveconversininfo",
															null);
										}
									} catch (Exception e) {
									}
								}
							}
						} catch (Exception e) {
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;

		}

		/**
		 * Runs on the main thread with the result of runRequest. It notifies the matching
		 * CyveriaAPI listener and often starts more tasks; any exception is swallowed.
		 */
		@Override
		protected final void onPostExecute(String result) {
			
			try{

			if (action.equals(ApiEndpoint.RI)) {
				// After a successful registration while online, this resends queued work, replays
				// a stored install reward claim and records stats.
				if (SdkUtils.isNetworkConnected(context) && registered) {
					executeAction(ApiEndpoint.PostOldSocialActions, null);
					try {
						PreferenceStore pref = new PreferenceStore(context);
						String strng = pref.getString("claimoninstall");
						if (strng != null) {
							JSONObject jsonObject = new JSONObject(strng);
							if (jsonObject.has("useremail")) {
								// The saved email is restored into UserPrefs before the replay, so
								// ClaimRewardOnInstall sends profile details first. A malformed
								// record is cleared in the catch instead of being retried forever.
								UserPrefs.setUserEmail(jsonObject.getString("useremail"));
								jsonObject.remove("useremail");
							}
							String temp[] = {jsonObject.getString("eventName"),null,null};
							executeAction(ApiEndpoint.ClaimRewardOnInstall,temp);
						}
					} catch (Exception ea) {
						new PreferenceStore(context).putString("claimoninstall",null);
					}
					executeAction(ApiEndpoint.RecordAppUserStats, null);
				}
			}

			if (action.equals(ApiEndpoint.CheckAttribution)) {
				JSONObject jsonObj = null; 
				if(result!=null){
					// A null result skips all of this and reports attribution from a null object.
					jsonObj = new JSONObject(result);
					PreferenceStore pref = new PreferenceStore(context);
					if(pref.getBoolean("isexistinguser")){
						jsonObj.put("isExistingUser", true);
					}
					// An empty referrerCode in the reply is replaced by the code stored in
					// preferences.
					if(jsonObj.optString("referrerCode").equals("")){
						pref = new PreferenceStore(context);
						if(!TextUtils.isEmpty(pref.getString("referralcode"))){
							pref = new PreferenceStore(context);
							jsonObj.put("referrerCode", pref.getString("referralcode"));
						}
					}
					// The reply must have welcomeMessage. Without it, getString throws and the
					// outer catch ends the method before the response is saved or the listener is
					// called.
					jsonObj.put("welcomeMessage", URLDecoder.decode(jsonObj.getString("welcomeMessage"),"UTF-8"));

					pref = new PreferenceStore(context);

					pref.putString("check_attribution_response", jsonObj.toString());
					CyveriaAPI.notifyCheckAttribution(CyveriaCore.parseReferrerDetails(jsonObj));
				}else{
					CyveriaAPI.notifyCheckAttribution(CyveriaCore.parseReferrerDetails(jsonObj));
				}
			}	

			if (action.equals(ApiEndpoint.GetUser)) {
				// "true" comes from registerUser when campaigns are present; a null result (SDK
				// not registered) parses as false.
				if(result!=null&&Boolean.parseBoolean(result)){
					CyveriaAPI.saveConversionEvent(ActionType.Install.toString(),"onlyref", null);
					ShareUtils.loadReferrerDetails(context,UserPrefs.userEmail);
				}
				// A known user key reports a successful init and chains GetUserCampaigns. Without
				// one, init fails and caching is switched off.
				if (!TextUtils.isEmpty(UserPrefs.getUserKey())) {
					CyveriaAPI.notifyInit(true,new JSONObject().put("userkey",UserPrefs.getUserKey()));
					SdkUtils.logIfEnabled("CyveriaSDK" ,"getting campaigns.");
					executeAction(ApiEndpoint.GetUserCampaigns, new String[]{"true"});
				} else {
					ResponseParser.cacheEnabled = false;
					CyveriaAPI.notifyInit(false,null);
				}
				if(!ResponseParser.cacheEnabled){
					CyveriaAPI.notifyGrowthHackCampaignReady(null);
					CyveriaAPI.notifyCampaignReady(null);
				}
				CyveriaAPI.notifyInstance();
			}

			if (action.equals(ApiEndpoint.GetUserCampaigns)) {
				// Pending listeners are released, and the word-of-mouth growth hack is launched
				// with flags true, false. Otherwise both campaign callbacks receive null.
				if(result!=null&&Boolean.parseBoolean(result)){
					ResponseParser.notifyPendingCampaignReady();
					ResponseParser.notifyPendingGrowthHackReady();
					String type = AVEnums.GH.Word_of_Mouth.toString();
					CyveriaCore.launchCampaignWithFlags(type,true,false);
				}else{
					CyveriaAPI.notifyGrowthHackCampaignReady(null);
					CyveriaAPI.notifyCampaignReady(null);
				}
				// Caching stays on only for the GetUser/GetUserCampaigns sequence.
				ResponseParser.cacheEnabled = false;
				if (SdkUtils.isNetworkConnected(context)){
					executeAction(ApiEndpoint.PostOldSocialActions, null);
					try{
						PreferenceStore pref = new PreferenceStore(context);
						String strng = pref.getString("claimoninstall");

						if(strng != null){
							JSONObject jsonObject = new JSONObject(strng);
							if(jsonObject.has("useremail")){ 
								UserPrefs.setUserEmail(jsonObject.getString("useremail"));
								jsonObject.remove("useremail");
							}
							String temp[] = {jsonObject.getString("eventName"),null,null};
							executeAction(ApiEndpoint.ClaimRewardOnInstall,temp);		
						}}catch (Exception e){
							new PreferenceStore(context).putString("claimoninstall",null);
						}
				}
				// Runs even offline; runRequest then applies the registration and once-a-day
				// checks.
				executeAction(ApiEndpoint.RecordAppUserStats, null);
			}

			if (action.equals(ApiEndpoint.UpdateAppUserInfo)) {
				if (!TextUtils.isEmpty(result) || !result.equals("networkfailure")) {
					// updateAppUserInfo returns "true" or "false", so parseBoolean decides which
					// callback fires.
					if (Boolean.parseBoolean(result)) {
						CyveriaAPI.notifyUserDetailsUpdated(true);
					} else
						CyveriaAPI.notifyUserDetailsUpdated(false);
				}
			}
			if (action.equals(ApiEndpoint.GetUserPoints)) {
				if (!TextUtils.isEmpty(result) && !result.equals("null")) {
					CyveriaAPI.notifyUserEarnings(CampaignManager.decodeUrl(result));
				}
			}

			if (action.equals(ApiEndpoint.SetCustomurl)) {
				CyveriaAPI.notifyCustomLinkSaved(Boolean.parseBoolean(result));
			}

			if (action.equals(ApiEndpoint.SaveConversionEvent) || action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
				boolean rewardsAlreadyClaimed = false;
				if (action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
					PreferenceStore pref = new PreferenceStore(context);
					// Read after runRequest has finished. On a claim with no reply,
					// saveConversionEvent stores a record, giving false and the
					// network-unavailable message. A server refusal stores nothing, giving true
					// and the not-eligible message.
					rewardsAlreadyClaimed = pref.getString(
							"claimoninstall") == null;
					ShareUtils.rewardClaimed = false;
				}
				boolean icgValidated = false;
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					CyveriaAPI.InvokeSaveConversionEvent(jsonObject);
					// A friend reward counts only when "friend" exists and neither it nor its
					// rewarddtlid is JSON null.
					if (jsonObject.has("friend")&& !jsonObject.get("friend").equals(null)&& !jsonObject.getJSONObject("friend").get("rewarddtlid").equals(null)) {
						CyveriaAPI.notifyFriendReward(jsonObject.getJSONObject("friend"));
						icgValidated = true;
						if (action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
                            CyveriaAPI.notifyRewardClaimed(true, SdkUtils.rewardShortlyMessage);
						}
					} else {
						if (action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
                            CyveriaAPI.notifyRewardClaimed(false, SdkUtils.notEligibleMessage);
						}
					}
					// A claim that got a reply clears the stored record and returns early,
					// skipping the queue resend at the end.
					if (action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
						new PreferenceStore(context).putString("claimoninstall",null);
						return;
					}
				} else {
					if (action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
						if (rewardsAlreadyClaimed) {
                            CyveriaAPI.notifyRewardClaimed(false, SdkUtils.notEligibleMessage);
						} else {
                            CyveriaAPI.notifyRewardClaimed(false, SdkUtils.networkUnavailableRewardMessage);
						}
					}
				}
				if (action.equals(ApiEndpoint.SaveConversionEvent)) {
					// Only a Signup event with a pending sign-up reward gets a reward message: the
					// network message with no reply, otherwise rewardShortly or notEligible
					// depending on the friend check.
					if (CyveriaAPI.signUpRewardPending) {
						if (eventName.equals(ActionType.Signup.toString())) {
							String message = SdkUtils.networkUnavailableRewardMessage;
							if (result != null) {
								message = (icgValidated) ? SdkUtils.rewardShortlyMessage : SdkUtils.notEligibleMessage;
							}
							CyveriaAPI.notifyRewardClaimed(icgValidated, message);
						}
					}
				}
			}

			if (action.equals(ApiEndpoint.ClaimReferrerReward)) {
				if (result != null) {
					CyveriaAPI.notifyReferrerReward(new JSONObject(result));
				}
			}

			if (action.equals(ApiEndpoint.ReedemReward)) {
				if (listener != null) {
					boolean status = Boolean.parseBoolean(result);
					listener.onRedeemResponse(status);
				}
			}

			if (action.equals(ApiEndpoint.RecordSocialActions)) {
				if (result != null) {
					JsonHolder.json = null;
				}
			}
			if (action.equals(ApiEndpoint.GetUserData)) {
				if (rewardDetails != null) {
					// Empty or literal "null" totals become "0", and the reward type becomes "". A
					// PendingToRedeem of "0" also becomes null, so nothing is shown as pending.
					if (TextUtils.isEmpty(rewardDetails.TotalRewarded) || rewardDetails.TotalRewarded.equals("null")) {
						rewardDetails.TotalRewarded = "0";
					}
					if (TextUtils.isEmpty(rewardDetails.TotalPending) || rewardDetails.TotalPending.equals("null")) {
						rewardDetails.TotalPending = "0";
					}

					if (TextUtils.isEmpty(rewardDetails.TotalClaimed) || rewardDetails.TotalClaimed.equals("null")) {
						rewardDetails.TotalClaimed = "0";
					}
					if (TextUtils.isEmpty(rewardDetails.RewardType) || rewardDetails.RewardType.equals("null")) {
						rewardDetails.RewardType = "";
					}
					if (TextUtils.isEmpty(rewardDetails.PendingToRedeem) || rewardDetails.PendingToRedeem.equals("null") || rewardDetails.PendingToRedeem.equals("0")) {
						rewardDetails.PendingToRedeem = null;
					}

					CyveriaAPI.notifyRewardedDetails(rewardDetails);
				} else {
					CyveriaAPI.notifyRewardedDetails(null);
				}


			}
			if (action.equals(ApiEndpoint.GetCampaignTerms)) {
				// Only the "networkfailure" sentinel is reported as failure; null terms are
				// reported as success with null.
				if (!TextUtils.isEmpty(result) && result.equals("networkfailure")) {
					CyveriaAPI.notifyCampaignTerms(false, result);
				} else {
					CyveriaAPI.notifyCampaignTerms(true, result);

				}
			}
			if (action.equals(ApiEndpoint.UpdateReferrerKey)) {
				// Any non-empty decoded referrer code counts as updated.
				if (result != null && !TextUtils.isEmpty(result)) {
					CyveriaAPI.notifyReferrerKeyUpdated(true);
				} else {
					CyveriaAPI.notifyReferrerKeyUpdated(false);
				}
			}
			if (action.equals(ApiEndpoint.SubmitReferralCode)) {
				if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("true")) {
					CyveriaAPI.notifyReferralCodeSubmitted(true);

				} else {
					CyveriaAPI.notifyReferralCodeSubmitted(false);
				}
			}
			// savedConversions is set only when the conversion queue was resent during this task.
			if (action.equals(ApiEndpoint.PostOldSocialActions) && savedConversions != null) {

				for (int i = 0; i < savedConversions.size(); i++) {
					JSONObject jsonObjectFrnd = new JSONObject(savedConversions.get(i));
					CyveriaAPI.InvokeSaveConversionEvent(jsonObjectFrnd);
					if (jsonObjectFrnd.has("friend")
							&& !jsonObjectFrnd.get("friend").equals(null)
							&& !jsonObjectFrnd.getJSONObject("friend").get("rewarddtlid").equals(null))
						CyveriaAPI.notifyFriendReward(jsonObjectFrnd.getJSONObject("friend"));
				}
			}

			if (action.equals(ApiEndpoint.debugregister)) {
				if (Boolean.parseBoolean(result)) {
					Log.i("CyveriaSDK", "your device started in debug mode.");
					Toast.makeText(context, "your device started in debug mode.",
							Toast.LENGTH_LONG).show();
				}
			}
			if (action.equals(ApiEndpoint.getusercoupons)) {
				CyveriaAPI.notifyUserCoupons((coupons != null),
						coupons);
			}
			
			if (action.equals(ApiEndpoint.getUserRewardDetails)) {
				CyveriaAPI.notifyRewardDetails(userRewardDetails);
			}
			
			// These three actions already handle the resend or chain another task; without this
			// return, PostOldSocialActions would start itself again on every completion.
			if (action.equals(ApiEndpoint.PostOldSocialActions)
					|| action.equals(ApiEndpoint.GetUserCampaigns) || action.equals(ApiEndpoint.GetUser))
				return;
			
			// Every other finished action starts a resend of the queues while online.
			if (SdkUtils.isNetworkConnected(context)) {
				executeAction(ApiEndpoint.PostOldSocialActions, null);
			}
			}catch(Exception ea){

			}
		}
	}

	/**
	 * Entry point for all requests: it starts a new ApiTask unless the SDK has been disabled.
	 * While disabled, only RI gets through, and only when shouldReenableSdk agrees. Every other
	 * call resets initialisation and caching and reports a failed or null result to each listener,
	 * so callers waiting on any endpoint still get an answer.
	 */
	public final void executeAction(ApiEndpoint action, String[] args) {
		if (new PreferenceStore(context).getBoolean("is_sdk_disabled") && !(action.equals(ApiEndpoint.RI) && SdkUtils.shouldReenableSdk(context))) {
			CampaignManager.isInitialized = false;
			ResponseParser.cacheEnabled = false;
			CyveriaAPI.notifyCampaignReady(null);
			CyveriaAPI.notifyGrowthHackCampaignReady(null);
			CyveriaAPI.notifyUserEarnings(null);
			CyveriaAPI.InvokeSaveConversionEvent(null);
			CyveriaAPI.notifyCustomLinkSaved(false);
			CyveriaAPI.notifyReferrerReward(null);
			CyveriaAPI.notifyRewardedDetails(null);
			CyveriaAPI.InvokeWelcomeScreen(null);
			CyveriaAPI.notifyFriendReward(null);
			CyveriaAPI.notifyCampaignTerms(false,null);
			CyveriaAPI.notifyInit(false,null);
			CyveriaAPI.notifyReferrerKeyUpdated(false);
			CyveriaAPI.notifyReferralCodeSubmitted(false);
			CyveriaAPI.notifyUserDetailsUpdated(false);
			CyveriaAPI.notifyCheckAttribution(null);
			CyveriaAPI.notifyRewardClaimed(false,null);
			CyveriaAPI.notifyUserCoupons(false,null);
			CyveriaAPI.notifyRewardDetails(null);
			CyveriaAPI.notifyInstance();
			return;
		}
		new ApiTask(action, null).execute(args);
	}

	/**
	 * Reads ";"-separated entries and keeps each entry's first "&"-separated part when it parses
	 * to a positive integer. Example: "12&x;0&y" gives ["12"], with ids kept as strings. A missing
	 * preference returns null. One non-numeric id throws NumberFormatException, so the catch
	 * returns null for the whole list.
	 */
	private JSONArray getRemindLaterCampaigns() {
		JSONArray jArray = new JSONArray();
		try {
			PreferenceStore pref = new PreferenceStore(context);
			String campDetails = pref
					.getString("remindlatercampaigndetails");
			if (campDetails == null)
				return null;
			String campaignDetail[] = campDetails.split(";");
			for (int i = 0; i < campaignDetail.length; i++) {
				String camp[] = campaignDetail[i].split("&");
				if (camp[0] != null) {
					if (Integer.parseInt(camp[0]) > 0) {
						jArray.put(camp[0]);
					}
				}
			}
			return jArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
