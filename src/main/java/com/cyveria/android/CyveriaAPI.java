package com.cyveria.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.PopupWindow;

import com.cyveria.wom.ReferrerDetails;
import com.cyveria.wom.ShareUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/**
 * This is a public class expsed for use by the developer.
 *
 */
public class CyveriaAPI extends AVEnums {

    public static String productID = null;
    public static String productName = null;
    public static String productURL = null;
    public static String productImageURL = null;
    public static String storeName;
    public static Premium isPremiumUser = Premium.No;

    //This will hold the actual Campaign Images.
    public static Bitmap CR_CampaignImage = null;
    public static Bitmap CR_CampaignBGImage = null;
    public static Bitmap WOM_CampaignImage = null;
    public static Bitmap WOM_CampaignBGImage = null;
    public static Bitmap ReferrerImage = null;
    public static String PinterestImagePath;
    public static String TwitterImagePath;
    public static String WhatsAppImagePath;
    public static String avclkID = null;
    public static String referralCode_From_InstallReferrer = null;
    public static long Campaign_Launch_Delay = 100;
    protected static String instagramImagePath = null, launchMessage = null;

    protected static CyveriaAPI instance = new CyveriaAPI();

    //Listeners
    public static CampaignReadyListner
        growthHackReadyListner,
        campaignListner_Banner,
        campaignListner_Popup;

    protected static UserInstance userInstanceListener;
    protected static UserEarningsListner userEarningsListner = null;
    protected static UserCouponsListener userCouponsListener = null;
    protected static ConversionEventListner conversionEventListner = null;
    private static CustomLinkListner customLinkListner;
    protected static ReferrerDetailsListner referrerDetailsListner = null;
    protected static ReferrerRewardListner referrerRewardListner = null;
    protected static RewardedDetailsListner rewardedDetailsListner = null;
    protected static FriendRewardListner friendRewardListner = null;
    protected static UserRewardDetailsListener userRewardDetailsListener = null;
    public static CampaignTermsListner campaignTermsListner;
    public static InitListner initListner = null;
    public static UpdateReferrerKeyListner udpateReferrerKeyListner = null;
    public static SubmitReferralCodeListner submitReferralCodeListner;
    public static UpdateUserDetailsListner udpateUserDetailsListner = null;
    private static CheckAttributionListener checkAttributionListener = null;

    /**
     *  This interface provides you a callback with the Referral reward in JSON Format.
     */
    public interface ReferrerRewardListner{void onReferrerReward(JSONObject referrerRewardDetails);}

    /**
     * This Interface captures the results of the operations to get user rewarded details.
     */
    public interface UserRewardDetailsListener{void onRewardDetails(JSONObject response);}

    /**
     * This Interface captures coupons generated in the campaign.
     */
    public interface UserCouponsListener{void onResponse(boolean success, List<CouponDetails> couponsList);}

    /**
     * This interface captures the success or failure of saving the custom URL.
     */
    public interface CustomLinkListner{void onCustomLinkSaved(boolean isSaved);}

    /**
     *  This interface provides you a callback with the Referrer Details, you can use this details to show a
     *  personalized Welcome Screen.
     */
    public interface ReferrerDetailsListner{void onReferrerDetailsReady(ReferrerDetails referrerDetails);}

    /**
     *  This interface provides you a callback with the User Earnings.
     */
    public interface UserEarningsListner{void showUserEarnings(String sMessage);}

    /**
     *  This interface gives you a callback with the friend reward in JSON Format.
     */
    public interface FriendRewardListner{void onFriendReward(JSONObject FriendRewardDetails);}

    /**
     * This Interface receives the user reward details of a Campaign.
     */
    public interface RewardedDetailsListner{void setUserReawardDetails(UserRewardDetails rewardDetails);}


    public interface CheckAttributionListener{ void onResponse(ReferrerDetails referrerDetails);}

    /**
     * This interface notifies you about the SDK Initialisations Status.
     */
    public interface InitListner{
        /**
         * This method notifies you about the SDK Initializations has been done successfully or not.
         */
        void onInit(boolean isInit, JSONObject sessSettings);
    }


    public interface UpdateReferrerKeyListner{ void onSuccess(boolean isSuccess);}

    public interface SubmitReferralCodeListner{ void onResponse(boolean isSuccess);}

    public interface UpdateUserDetailsListner{void onSuccess(boolean isSuccess);}

    /**
     * This Interface receives the result of fetching the Campaign Terms.
     */
    public interface CampaignTermsListner{ void onSuccess(boolean isSuccess, String sError); }

    /**
     * This interface captures the success or failure of claiming the referrer or friend reward.
     */
    public interface RewardClaimed{ void OnResponse(boolean isSuccess, String sError); }

    /**
     * This is the interface that has a function to return the Campaign Details once the Campaign is ready.
     * User should check the state of the CampaignDetails object to know that campaign is ready or not.
     */
    public interface CampaignReadyListner{void onCampaignReady(CampaignDetails campaignDetails);}

    /**
     * This is the intreface you will get in response whenever a communication happens with server regarding Campaign.
     */
    public interface CampaignReadyListnerSDK{void onCampaignReady(String sResponse);}

    public interface UserInstance{void onInstance(CyveriaAPI userInstance);}

    /**
     * This is the first method that needs to be called in order to use AppVrality.
     * @param CallingContext - You should pass 'this' reference to it as Context.
     */
    public static void init(Context CallingContext){CyveriaCore.initialize(CallingContext, null);}

    /**
     * This methods intializes the AppVrality SDK. Call this method inside Respective Activities onCreate() method.
     * @param CallingContext Context from where this method is called Generally 'this'
     * @param AppKey The Appkey of your application.
     */
    public static void init(Context CallingContext, String AppKey ) {CyveriaCore.initialize(CallingContext, AppKey);}

    public static String getLaunchMessage(){return launchMessage;}

    public static void onStop() {CyveriaCore.dismissPopups();}

    public static void setInstagramImagePath(String imagePath) {instagramImagePath = imagePath;}



    public static void setCampaignHandler(Activity thisActivity, GH type, CampaignReadyListner listner)
    {
        if(campaignListner_Banner == null) campaignListner_Banner = listner;
        else campaignListner_Popup = listner;

        CyveriaCore.showLaunchBar(thisActivity, type);
    }

    public static void setGrowthhackHandler(Context Cntx, GH type, CampaignReadyListner listner)
    {
        growthHackReadyListner = listner;
        CampaignManager.isInitialized = true;
        CyveriaCore.launchCampaign(type.name(), true);
    }

    public static void getUserEarnings(CampaignDetails campaignDetails, UserEarningsListner earningsListner) {
        userEarningsListner = earningsListner;
        CyveriaCore.getUserPoints(campaignDetails);
    }

    protected static void notifyCampaignReady(final CampaignDetails details)
    {
        try {
            if (CyveriaCore.appContext == null) return;
            Handler uiHandler = new Handler(Looper.getMainLooper());
            if (details != null) launchMessage = details.LaunchMessage;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (campaignListner_Banner != null) {
                        campaignListner_Banner.onCampaignReady(details);
                        campaignListner_Banner = null;
                    }

                    if (campaignListner_Popup != null) {
                        campaignListner_Popup.onCampaignReady(details);
                        campaignListner_Popup = null;
                    }
                }
            });
        }catch(Exception ex){}
    }

    protected static void notifyGrowthHackCampaignReady(final CampaignDetails details)
    {
        try {
            if (CyveriaCore.appContext == null) return;
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (growthHackReadyListner != null) {
                        growthHackReadyListner.onCampaignReady(details);
                        growthHackReadyListner = null;
                        if(details != null) CyveriaCore.recordCampaignView(details.CampaignId, false);
                    }
                }
            });
        }catch(Exception ex){}
    }

    protected static void notifyUserEarnings(String response){
        if(userEarningsListner != null) {
            userEarningsListner.showUserEarnings(response);
            userEarningsListner = null;
        }
    }



    public static void saveConversionEvent(String actionType, String reward, String referralCode){ ConversionEventSender.sendConversionEvent(actionType, reward, referralCode, null);}

    public static void saveConversionEvent(String actionType, String reward, String referralCode, JSONObject additionalFields){ ConversionEventSender.sendConversionEvent(actionType, reward, referralCode, additionalFields);}

    public static void setCustomLink(String customURL, CustomLinkListner listner)
    {
        customLinkListner = listner;
        CyveriaCore.setCustomUrl(customURL);
    }

    public static void checkReferrerReward(Context callerContext, ReferrerRewardListner listner){
        CyveriaCore.appContext = callerContext;
        referrerRewardListner = listner;
        CyveriaCore.claimReferrerReward();
    }

    public static void checkFriendReward(Context callerContext, FriendRewardListner listner){
        friendRewardListner = listner;
    }

    public static void acceptReward(JSONObject rewardPayload){ CyveriaCore.updateRewardStatus(rewardPayload); }

    public static void onSuccessfullConversion(Context callingContext, ConversionEventListner listner){
        CyveriaCore.appContext = callingContext;
        conversionEventListner = listner;
    }

    public static void InvokeSaveConversionEvent(JSONObject conversionResponse){
        if(conversionEventListner != null) {
            conversionEventListner.onConversionEventSuccess(conversionResponse);
            conversionEventListner = null;
        }
    }

    public static void GetUserRewardDetails(RewardedDetailsListner listner, String CampaignID)
    {
        rewardedDetailsListner = listner;
        CyveriaCore.getUserData(CampaignID);
    }

    public static void RecordSocialAction(String CampaignID, String SocialAction, String ReferrerStatsclickID)
    {
        CyveriaCore.recordSocialAction(CampaignID, SocialAction, ReferrerStatsclickID);
    }

    protected static void notifyReferrerReward(JSONObject referralReward)
    {
        if(referrerRewardListner != null)
        {
            referrerRewardListner.onReferrerReward(referralReward);
            referrerRewardListner = null;
        }
    }

    protected static void notifyFriendReward(JSONObject RewardDetails)
    {
        if(friendRewardListner != null) {
            friendRewardListner.onFriendReward(RewardDetails);
            friendRewardListner = null;
        }
    }

    protected static void notifyCustomLinkSaved(boolean isSuccess)
    {
        if(customLinkListner != null){
            customLinkListner.onCustomLinkSaved(isSuccess);
            customLinkListner = null;}
    }

    protected static void notifyRewardedDetails(UserRewardDetails rewardDetails)
    {
        if(rewardedDetailsListner != null){
            rewardedDetailsListner.setUserReawardDetails(rewardDetails);
            rewardedDetailsListner = null;
        }
    }


    public static void setReferrerDetailsHandler(ReferrerDetailsListner listner)
    {
        referrerDetailsListner = listner;
        CyveriaCore.showWelcomeScreen();
    }

    public static void InvokeWelcomeScreen(ReferrerDetails referrerDetails)
    {
        try {
            if (referrerDetailsListner != null) {
                referrerDetailsListner.onReferrerDetailsReady(referrerDetails);
                referrerDetailsListner = null;
                CyveriaCore.CampaignState.referrerDetails = null;
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    public static void getCampaignTerms(String CampaignID, CampaignTermsListner termsListner){
        campaignTermsListner = termsListner;
        CyveriaCore.getCampaignTerms(CampaignID);
    }

    protected static void notifyCampaignTerms(boolean isSuccess, String sResponse) {
        if(campaignTermsListner != null) {
            campaignTermsListner.onSuccess(isSuccess, sResponse);
            campaignTermsListner = null;
        }
    }

    /**
     *
     * This method returns true if welcome screen has been shown already, else false.
     */
    public static boolean isWelcomeScreenShown(Context Cntx)
    {
        PreferenceStore prefs = new PreferenceStore(Cntx.getApplicationContext());
        return prefs.getBoolean("welcome_screen_shown");
    }

    /**
     *
     * Set this when welcome screen for referring user has been shown already.
     */
    public static void setWelcomeScreenShown(Context Cntx)
    {
        PreferenceStore prefs = new PreferenceStore(Cntx.getApplicationContext());
        prefs.putBoolean("welcome_screen_shown", true);
    }

    /**
     *
     * This method can be used to initialize the Cyveria SDK with a User
     * @param Cntx: This would be the Context of the Activity/Fragment from where you are calling this method
     * @param Appkey: This would be the AppKey of your application.
     * @param UserDetails: This JSONObject must have "emailid" as a key-value pair. You can pass
     *              other UserDetails as well.
     */
    public static void initWithAppKey(Context Cntx, String Appkey, JSONObject UserDetails, InitListner listner){
        try {
            initListner = listner;
            if (TextUtils.isEmpty(Appkey) || UserDetails == null ||
                    (UserDetails != null && (!UserDetails.has("emailid") || UserDetails.isNull("emailid")
                    || TextUtils.isEmpty(UserDetails.getString("emailid"))))) {
                Log.i("CyveRia: ", "Init Failed, missing required parameters Appkey or UserEmail");
                notifyInit(false, null);
                return;
            }

            SdkUtils.sessionJson = UserDetails;
            CyveriaCore.initialize(Cntx, Appkey);
        }catch(Exception ex){ }
    }

    protected static void notifyInit(boolean libInit, JSONObject response){
        if(initListner != null) {
            try {
                if(libInit && response != null) {
                    if(!response.has("hasReferrer")) response.put("hasReferrer", instance.hasReferrer());
                    if(!response.has("isExistingUser")) response.put("isExistingUser", isExistingUser());
                    if(!response.has("friendReferralCode")) response.put("friendReferralCode", getFriendReferralCode());
                }
            } catch (Exception ex) {
            }

            initListner.onInit(libInit, response);
            initListner = null;
        }
    }

    public static void setReferrerKey(String ReferrerKey, UpdateReferrerKeyListner listner){
        udpateReferrerKeyListner = listner;
        CyveriaCore.updateReferrerKey(ReferrerKey);
    }

    protected static void notifyReferrerKeyUpdated(boolean isSucess){
        if(udpateReferrerKeyListner != null) {
            udpateReferrerKeyListner.onSuccess(isSucess);
            udpateReferrerKeyListner = null;
        }
    }

    public static void SubmitReferralCode(String ReferralCode, SubmitReferralCodeListner listener){
        submitReferralCodeListner = listener;
        CyveriaCore.submitReferralCode(ReferralCode);
    }

    protected static void notifyReferralCodeSubmitted(boolean isSuccess){
        if(submitReferralCodeListner != null){ submitReferralCodeListner.onResponse(isSuccess);
            submitReferralCodeListner = null;}
    }

    /**
     * This is a nested class used to update/set the User Details.
     *
     */
    public static class UserDetails {
        private static String email = null, name = null, storeId = null, pfImage = null,
                usercountry = null, userstate = null, usercity = null, phone = null, pushId = null;
        protected static boolean userAlreadyExists=false;
        protected static boolean isUserExistsSetByOwner=false;

        static UserDetails userDetails = new UserDetails();

        public static UserDetails setInstance(Context Cntx)
        {
            return userDetails;
        }

        public UserDetails setUserEmail(String UserEmail){

            if(UserEmail == null || UserEmail.trim().toLowerCase().equals("null") || UserEmail.trim().toLowerCase().equals("na")) return userDetails;

            email = UserEmail.trim();
            return userDetails;
        }

        public UserDetails setUserName(String UserName){
            if(UserName == null || UserName.trim().toLowerCase().equals("null") || UserName.trim().toLowerCase().equals("na")) return userDetails;
            name = UserName.trim();
            return userDetails;
        }

        public UserDetails setUseridInStore(String Userid){
            if(Userid == null || Userid.trim().toLowerCase().equals("null") || Userid.trim().toLowerCase().equals("na")) return userDetails;
            storeId = Userid.trim();
            return userDetails;
        }

        public UserDetails setProfileImage(String ImageURL){
            if(ImageURL == null || ImageURL.trim().toLowerCase().equals("null") || ImageURL.trim().toLowerCase().equals("na")) return userDetails;
            pfImage = ImageURL.trim();
            return userDetails;
        }

        public UserDetails setCountry(String Country){
            if(Country == null || Country.trim().toLowerCase().equals("null") || Country.trim().toLowerCase().equals("na")) return userDetails;
            usercountry = Country.trim();
            return userDetails;
        }

        public UserDetails setState(String UserState){
            if(UserState == null || UserState.trim().toLowerCase().equals("null") || UserState.trim().toLowerCase().equals("na")) return userDetails;
            userstate = UserState.trim();
            return userDetails;
        }

        public UserDetails setCity(String city){
            if(city == null || city.trim().toLowerCase().equals("null") || city.trim().toLowerCase().equals("na")) return userDetails;
            usercity = city.trim();
            return userDetails;
        }

        public UserDetails setPhoneNumber(String PhoneNumber){
            if(PhoneNumber == null || PhoneNumber.trim().toLowerCase().equals("null") || PhoneNumber.trim().toLowerCase().equals("na")) return userDetails;
            phone = PhoneNumber.trim();
            return userDetails;
        }

        public UserDetails isExistingUser(boolean UserAlreadyExistsInSystem) {
            userAlreadyExists = UserAlreadyExistsInSystem;
            return userDetails;
        }

        public UserDetails setPushRegID(String PushRegID){
            if(PushRegID == null || PushRegID.trim().toLowerCase().equals("null") || PushRegID.trim().toLowerCase().equals("na")) return userDetails;
            pushId = PushRegID.trim();
            return userDetails;
        }

        /**
         * This method submits the user details to the server
         */
        public void Update(){
            CyveriaCore.updateAppUserInfo(email, name, storeId, pfImage, usercity, userstate, usercountry, phone, pushId);
        }

        /**
         * This method submits the user details to the server and reports the status via callback.
         */
        public void Update(UpdateUserDetailsListner listner){
            udpateUserDetailsListner = listner;
            CyveriaCore.updateAppUserInfo(email, name, storeId, pfImage, usercity, userstate, usercountry, phone, pushId);
        }
    }

    protected static void notifyUserDetailsUpdated(boolean isSuccess) {
        if (udpateUserDetailsListner != null) {
            udpateUserDetailsListner.onSuccess(isSuccess);
            udpateUserDetailsListner = null;
        }
    }

    protected static void notifyCheckAttribution(ReferrerDetails referrerDetails){
        if (checkAttributionListener != null) {
            checkAttributionListener.onResponse(referrerDetails);
            checkAttributionListener = null;
        }}

    /**
     * This method must be used if you do not want to use the Default behaviour of showing the
     * Campaigns when the app is loaded. For Example if you have not used setCampaignHandler () method
     * or an alternate of it.
     */
    public static void  ViewedCampaign(String CampaignID){
        CyveriaCore.recordImpression(CampaignID);
    }

    /**
     * This is the method you need to call when Campaigns are implemented on your activites
     * and consumer clicks on it.
     *
     */
    public static void ClickedCampaign(String CampaignID){
        CyveriaCore.recordClick(CampaignID);
    }

    public static void remindLater(CampaignDetails campaignDetails) {
        CyveriaCore.saveRemindLater(campaignDetails);
    }

    /**
     * This methods whenever a consumer clicks or performs any activity on your Campaign. It helps us
     * track the social activities.
     * @param SocialAction - The social action performed.
     *                     If user has copied to clipboard, then pass - copyclicked.
     * @param CC - The component to share with.
     * @param Cntx - Context from where this method is called. Generally 'this'.
     */
    public static void startActvity(String SocialAction, ComponentName CC, Context Cntx){
        ShareUtils.share(SocialAction, CC, Cntx, instagramImagePath, PinterestImagePath, TwitterImagePath);
    }

    /**
     * This methods whenever a consumer clicks or performs any activity on your Campaign. It helps us
     * track the social activities.
     * @param SocialAction - The social action performed.
     *                     If user has copied to clipboard, then pass - copyclicked.
     * @param CC - The component to share with.
     * @param Cntx - Context from where this method is called. Generally 'this'.
     * @param TwitterHashtags - Not used.
     * @param TwitterHandles - Not used.
     */
    public static void startActvity(String SocialAction, ComponentName CC, Context Cntx, List<String> TwitterHashtags, List<String> TwitterHandles){
        ShareUtils.share(SocialAction, CC, Cntx, instagramImagePath, PinterestImagePath, TwitterImagePath);
    }

    /**
     * This method sends a redeem request with the given settings unless the SDK is disabled,
     * in which case the listener is told that redeeming failed.
     * @param JSONSettings The request object sent to the server
     * @param Listner Listener which receives the redeem response.
     */
    public static void Redeem(JSONObject JSONSettings, RedeemListner Listner){
        ApiClient apiClient = new ApiClient(CyveriaCore.appContext);
        PreferenceStore ps = new PreferenceStore(apiClient.context);
        if (!ps.getBoolean("is_sdk_disabled")) {
            apiClient.new ApiTask(SdkUtils.ApiEndpoint.ReedemReward, Listner).execute(JSONSettings.toString());
            return;
        }
        Listner.onRedeemResponse(false);
    }

    public static void claimRewardOnInstall( Context context, String userEmailID, RewardClaimed listner)
    {
        try {
            rewardClaimedListener = listner;
            UserPrefs.setUserEmail(userEmailID);
            ShareUtils.claimInstallReward(context);
        }catch (Exception ex){}
    }

    public static void claimRewardOnSignUp( Context context, RewardClaimed listner)
    {
        try {
            rewardClaimedListener = listner;
            saveConversionEvent(SdkUtils.ActionType.Signup.toString(), null, null);
            signUpRewardPending = true;
        }catch(Exception ex){}
    }

    protected static RewardClaimed rewardClaimedListener = null;
    protected static boolean signUpRewardPending = false;
    protected static void notifyRewardClaimed(boolean isSuccess, String sResponse) {
        if (rewardClaimedListener != null) {
            rewardClaimedListener.OnResponse(isSuccess, sResponse);
            rewardClaimedListener = null;
            signUpRewardPending = false;
        }
    }

    /**
     * This method returns the user's email id stored by the SDK.
     * It returns null if no eamil could be found
     */
    public static String getEmailIdFromAccounts(Context Cntx){
        if(Cntx != null) {
            PreferenceStore ps = new PreferenceStore(Cntx);
            String userEmail = ps.getString("useremailid");
            if(!TextUtils.isEmpty(userEmail))return userEmail;
        }
        return null;
    }

    /**
     * This method checks whether “GET_ACCOUNTS” permission is granted for the app and returns true if
     * permission is granted else returns false.
     */
    public static boolean hasGetAccountsPermission(Context Cntx){
        return SdkUtils.hasPermission(Cntx, "android.permission.GET_ACCOUNTS");
    }

    /**
     * This method checks for network connection and returns true if network connection is available else
     * returns false.
     */
    public static boolean isNetworkAvailable(Context Cntx){
        return SdkUtils.isNetworkConnected(Cntx);
    }

    /**
     * The following method takes in the popupwindow used to display the popup
     */
    public static void setLaunchBarPopup(PopupWindow campaignPopup) {
        SdkUtils.WindowHolder.popupWindow = campaignPopup;
    }

    /**
     * The following method takes in the dialog used to display the popup
     */
    public static void setLaunchBarDialog(Dialog campaignDialog) {
        SdkUtils.WindowHolder.dialog = campaignDialog;
    }

    /**
     * This method must be used to track any event when a consumer has copied the link to clipboard
     * and shared via SMS / Messaging or any other way.
     */
    public static void copiedToClipBoard(Context Cntx){ startActvity("copyclicked", null, Cntx); }

    /**
     * This method must be called in order to enable Logs from the SDK. It receives a Boolean value and
     * enables/disables logs accordingly.
     */
    public static void enableLogs(boolean isEnabled){ SdkUtils.loggingEnabled = isEnabled; }

    /**
     * This method enables debug mode.
     */
    public static void setDebug()
    {
            SdkUtils.debugEnabled = true;
    }

     /**
     * When no user key is stored yet, this method calls check attribution if the referrer string
     * has changed, else it notifies the stored check attribution response.
     * When a user key exists, the listener is notified right away.
     */
    public static void CheckAttribution(Context applicationContext, String referrerString, CheckAttributionListener listner) {
        checkAttributionListener = listner;
        CyveriaCore.appContext = applicationContext.getApplicationContext();

        // Check Attribution only when user key does not exists i.e. app is being opened for the very first time
        PreferenceStore ps = new PreferenceStore(CyveriaCore.appContext);
        String userkey = ps.getString("userkey");

        if(userkey == null) {
            // Call Check Attribution when referrer string has changed
            if(SdkUtils.hasAttributionChanged(referrerString, applicationContext)) {
                String apikey = CyveriaCore.readPropertiesFile(CyveriaCore.appContext);
                ps = new PreferenceStore(CyveriaCore.appContext);
                ps.putString("apikey", apikey);

                CyveriaCore.checkAttribution(referrerString);
                return;
            }
            try {
                ps = new PreferenceStore(applicationContext);
                JSONObject checkAttributionResponse = new JSONObject(ps.getString("check_attribution_response"));
                notifyCheckAttribution(CyveriaCore.parseReferrerDetails(checkAttributionResponse));
            } catch (Exception ex) {
                notifyCheckAttribution(null);
            }
            return;
        }
        notifyCheckAttribution(CyveriaCore.parseReferrerDetails(null));
    }

    public static void RegisterDebugDevice(){
        try{
            if (SdkUtils.debugEnabled) CyveriaCore.registerDebug();
        }catch(Exception ex){}
    }

    /**
     * This method is called to logout the user.
     * This method is called only when user session has to be cleared i.e. when the user logs in again via some other user details
     */
    public static void LogOut(Context Cntx) {
        try{
            CyveriaCore.logOut(Cntx);
        }catch(Exception ex){ new StringBuilder().append(ex.getMessage()); }
    }

    /** This method returns the build version of the SDK. */
    public static String getSDKVersion(){ try { return SdkUtils.sdkVersion; }catch(Exception ex) { return null; } }

    /** This method returns the friend referral code generated for the user.*/
    public static String getFriendReferralCode(){ try { return CyveriaCore.getReferralCode(); }catch(Exception ex) { return null; } }

    /**
     * Using this method, you can get whether you should treat user as existing user
     * or a first time/new user.
     * */
    public static boolean isExistingUser(){ try { return CyveriaCore.isExistingUser(); }catch(Exception ex) { return false; } }

    /**
     * Tells you which attribution setting is currently used for the user.
     * */
    public static String getAttributionSetting(){ try { return CyveriaCore.getAttributionSetting(); }catch(Exception ex) { return null; } }


    /**
     * Tells you whether the attribution for the user is confirmed.
     */
    public static boolean isAttributionConfirmed(){ try { return CyveriaCore.isAttributionConfirmed(); }catch(Exception ex) { return false; } }

    /**
     *
     *@return true if the user is stored as a referred user.
    */
    public boolean hasReferrer() {
        try {
            if (CyveriaCore.appContext == null) return false;
            PreferenceStore ps = new PreferenceStore(CyveriaCore.appContext);
            return ps.getBoolean("isreferrereduser");
        }catch(Exception ex){ return false; }
    }


    public static void getInstance(Context Cntx, UserInstance listner)
    {
        CyveriaCore.appContext = Cntx;
        userInstanceListener =  listner;
        // Answer right away when a user key is known or ResponseParser.cacheEnabled is off
        if (!TextUtils.isEmpty(UserPrefs.getUserKey()) || !TextUtils.isEmpty(getUserKey(Cntx)) || !ResponseParser.cacheEnabled)
            notifyInstance();
    }

    protected static void notifyInstance() {
        if(userInstanceListener != null){
            userInstanceListener.onInstance(instance);
            userInstanceListener = null;
        }
    }

    /**
     * This method returns the user key for the current user if it exists
     * Please make a note that this method doesnt make any API Calls to server instead it has
     * access to the cached values stored
     */
    public static String getUserKey(Context ctx) {
        try {
            if(ctx == null) return null;
            PreferenceStore ps = new PreferenceStore(ctx);
            return ps.getString("userkey");
        }catch(Exception ex){ return null; }
    }

    public static void getUserCoupons(UserCouponsListener listner) {
        userCouponsListener = listner;
        CyveriaCore.getUserCoupons();
    }

    protected static void notifyUserCoupons(boolean isSuccess, List<CouponDetails> coupons) {
        if(userCouponsListener != null) {
            userCouponsListener.onResponse(isSuccess, coupons);
            userCouponsListener = null;
        }
    }

    public static void getUserRewardDetails(UserRewardDetailsListener listner) {
        userRewardDetailsListener = listner;
        CyveriaCore.getUserRewardDetails();
    }

    protected static void notifyRewardDetails(JSONObject rewardDetails) {
        if(userRewardDetailsListener != null) {
            userRewardDetailsListener.onRewardDetails(rewardDetails);
            userRewardDetailsListener = null;
        }
    }

    /**
     * This Method reads the referrer details from the install referrer broadcast string.
     * The receiver com.cyveria.android.CyveriaInstallReferrerReceiver calls it for
     * the com.android.vending.INSTALL_REFERRER broadcast.
     *
     * @param Cntx       The Context of the Application or Activity
     * @param sReferrer  The broadcasted string
     */
    public static void setBroadcastReferrerString(Context Cntx, String sReferrer) {
        if (sReferrer == null || sReferrer.length() == 0) {
            return;
        }

        try {
            sReferrer = URLDecoder.decode(sReferrer, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return;
        }

        try {
            Log.i("CyveRiaSDK : ", "Referrer Details from broadcast: " + sReferrer);

            String[] referrerParts = sReferrer.split("&");
            for (String part : referrerParts) {
                String[] keyValuePart = part.split("=");
                if (keyValuePart.length > 1 && keyValuePart[0].equals("avclk") && !TextUtils.isEmpty(keyValuePart[1])) {
                    keyValuePart = keyValuePart[1].trim().split("-");
                    if (keyValuePart.length > 0 && !TextUtils.isEmpty(keyValuePart[0])) {
                        avclkID = keyValuePart[0].trim();
                        if (keyValuePart.length > 1)
                            referralCode_From_InstallReferrer = keyValuePart[1].trim();
                        PreferenceStore ps = new PreferenceStore(Cntx);
                        ps.putString("statsid", keyValuePart[0].trim());
                        Log.i("CyveRiaSDK : ", "AV Received Referrer " + sReferrer);
                        Log.i("CyveRiaSDK : ", "AV Received ClickID " + avclkID);
                        setReferrerKey(keyValuePart[0], new UpdateReferrerKeyListner() {
                            @Override
                            public void onSuccess(boolean isSuccess) {
                                try {
                                    if (isSuccess)
                                        Log.i("CyveRiaSDK : ", "AV Updated ClickID");
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                    if (keyValuePart.length > 1 && !TextUtils.isEmpty(keyValuePart[1])) {
                        PreferenceStore ps = new PreferenceStore(Cntx);
                        ps.putString("referralcode", keyValuePart[1].trim());
                        Log.i("CyveRiaSDK : ", "AV Received ReferralCode " + keyValuePart[1]);
                    }
                }
            }
        } catch (Exception ex) { }
    }

    /**
     * This Method gets device screen orientation
     *
     * @param Cntx       The Context of the Activity
     */
    public static int getScreenOrientation(Activity Cntx){ return SdkUtils.getDisplayOrientation(Cntx); }
}
