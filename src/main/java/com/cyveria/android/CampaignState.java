/*
 * Keeps the current campaign, referrer, UI handles and user identity in static fields shared
 * across the process, behind plain getters and setters. trackConversion and redeemReward hand
 * requests to ApiClient with SdkCore.appContext, so that context must be set before they run.
 * getDeviceId and getAdvertisingId call loadIdentifiers to fill identifiers from UserDetailsStore
 * while they are null. setReferrerCode also writes the code through to UserDetailsStore.
 */
package com.cyveria.android;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.cyveria.wom.ReferrerDetails;

import org.json.JSONObject;

/**
 * Holds the current campaign, referrer and user state.
 */
public class CampaignState
{
  /**
   * Package-private, unlike the other fields, so classes in this package can read it directly.
   */
  static CampaignDetails campaignDetails;
  private static ReferrerDetails referrerDetails;
  private static PopupWindow popupWindow;
  private static String userName;
  private static String email;
  private static String phone;
  private static String company;
  private static String city;
  private static Dialog dialog;
  private static JSONObject jsonData;
  /**
   * installId, deviceId, advertisingId and referralCode are filled together by loadIdentifiers.
   */
  private static String installId;
  private static String deviceId;
  private static String advertisingId;
  private static String referralCode;
  private static String referrerName;
  private static String referrerCode;
  private static String referrerEmail;
  private static String referrerPhone;
  
  protected static void trackConversion(String campaignKey, String campaignEventName, String relatedValue, JSONObject eventProperties)
  {
    // Null or empty properties are sent as null rather than as an empty JSON object.
    String jsonData = (eventProperties != null) && (eventProperties.length() != 0) ? eventProperties.toString() : null;
    new ApiClient(SdkCore.appContext).executeAction(CyveRiaUtils.ApiMethod.SaveConversionEvent, new String[] { campaignKey, campaignEventName, relatedValue, jsonData });
  }
  
  protected static void redeemReward(JSONObject userDetails, RedeemListner redeemListner)
  {
    // userDetails must be non-null; its JSON text is the only argument, and redeemListner is
    // passed along with the request.
    new ApiClient(SdkCore.appContext).executeActionWithListener(CyveRiaUtils.ApiMethod.ReedemReward, new String[] { userDetails.toString() }, redeemListner);
  }
  
  public static void setCampaignDetails(CampaignDetails campaignInfo)
  {
    campaignDetails = campaignInfo;
  }
  
  public static CampaignDetails getCampaignDetails()
  {
    return campaignDetails;
  }
  
  public static void setReferrerDetails(ReferrerDetails referrerInfo)
  {
    referrerDetails = referrerInfo;
  }
  
  public static ReferrerDetails getReferrerDetails()
  {
    return referrerDetails;
  }
  
  public static void setPopupWindow(PopupWindow popupWindowInstance)
  {
    popupWindow = popupWindowInstance;
  }
  
  public static PopupWindow getPopupWindow()
  {
    return popupWindow;
  }
  
  public static void setDialog(Dialog dialogInstance)
  {
    dialog = dialogInstance;
  }
  
  public static Dialog getDialog()
  {
    return dialog;
  }
  
  public static void setJsonData(JSONObject jsonDataInstance)
  {
    jsonData = jsonDataInstance;
  }
  
  public static JSONObject getJsonData()
  {
    return jsonData;
  }
  
  protected static void loadIdentifiers(Context context)
  {
    try
    {
      // Every field is overwritten from the store, including an installId set earlier by
      // setInstallId. A failure leaves earlier assignments in place.
      UserDetailsStore userDetailsStore = new UserDetailsStore(context);
      installId = userDetailsStore.getUserKey();
      deviceId = userDetailsStore.getApiKey();
      advertisingId = userDetailsStore.getStatsId();
      referralCode = userDetailsStore.getListOfCampaigns();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  protected static void setInstallId(String id)
  {
    installId = id;
  }
  
  protected static void setUserInfo(String name, String emailId, String phoneNumber, String companyName, String cityName)
  {
    userName = name;
    email = emailId;
    phone = phoneNumber;
    company = companyName;
    city = cityName;
  }
  
  public static String getDeviceId()
  {
    // Returns installId, which comes from getUserKey; while the store has none, each call reloads.
    if (installId == null)
    {
      loadIdentifiers(SdkCore.appContext);
    }
    return installId;
  }
  
  public static String getAdvertisingId()
  {
    if (deviceId == null)
    {
      // Returns deviceId, which loadIdentifiers fills from getApiKey.
      loadIdentifiers(SdkCore.appContext);
    }
    return deviceId;
  }
  
  public static String getUserName()
  {
    return userName;
  }
  
  public static String getReferralCode()
  {
    // Filled by loadIdentifiers from getListOfCampaigns; this getter does not trigger loading.
    return referralCode;
  }
  
  public static String getEmail()
  {
    return email;
  }
  
  public static String getCity()
  {
    return city;
  }
  
  public static String getEmail2()
  {
    // Returns the same email field as getEmail.
    return email;
  }
  
  public static String getPhone()
  {
    return phone;
  }
  
  public static String getCompany()
  {
    return company;
  }
  
  // Empty values keep the previously stored one
  public static void setReferrerCode(String code)
  {
    referrerCode = TextUtils.isEmpty(code) ? referrerCode : code;
    // When the resulting code is non-empty and appContext is set, it is persisted through
    // setUserEmailId, so an empty argument re-persists the previous code.
    if ((!TextUtils.isEmpty(referrerCode)) && (SdkCore.appContext != null)) {
      new UserDetailsStore(SdkCore.appContext).setUserEmailId(referrerCode);
    }
  }
  
  public static void setReferrerName(String name)
  {
    // The remaining referrer setters keep their values in memory only.
    referrerName = TextUtils.isEmpty(name) ? referrerName : name;
  }
  
  public static void setReferrerEmail(String emailId)
  {
    referrerEmail = TextUtils.isEmpty(emailId) ? referrerEmail : emailId;
  }
  
  public static void setReferrerPhone(String phoneNumber)
  {
    referrerPhone = TextUtils.isEmpty(phoneNumber) ? referrerPhone : phoneNumber;
  }
  
  public static String getReferrerCode()
  {
    return referrerCode;
  }
  
  public static String getReferrerName()
  {
    return referrerName;
  }
  
  public static String getReferrerEmail()
  {
    return referrerEmail;
  }
  
  public static String getReferrerPhone()
  {
    return referrerPhone;
  }
}
