package com.cyveria.android;

import android.graphics.Bitmap;

import com.cyveria.wom.Items;

import java.util.ArrayList;
import java.util.List;

/**
 * Built by CampaignManager.buildCampaignDetails. Without saving images it fills only the id,
 * resource path, image URLs, template flag and per-network image URLs, and every other field keeps
 * its default.
 */
public class CampaignDetails {
	
	
	public String CampaignId;
    public String CampaignName;
    public String OfferTitle;
    public String OfferTitleColor;
    public String OfferDescription;
    public String OfferDescriptionColor;
    public String CampaignBGColor;
    public String CampaignTerms;
    
    
    /**
     * Campaign Image/Logo, null if it is not available
     */
    public Bitmap CampaignImage;
    
    /**
     * Campaign BG Image, null if it is not available
     */
    public Bitmap CampaignBGImage;
    
    
    public String LaunchMessage;
    public String LaunchButtonText;
    public String RemindButtonText;
    public String LaunchMsgColor;
    public String LaunchBGColor;
    public String LaunchButtonBGColor;
    public String LaunchButtonTextColor;
    
    /**
     * Always 1 to 5; any other or unparsable value becomes 1.
     */
    public int LaunchIconId;
    
    /**
     * List of Social Actions configured for this campaign
     */
    public List<SocialActions> CampaignSocialActions;
    
    /**
     * Raw custom domain. Empty or "null" means ShareUrl is built on SdkUtils.redirectUrl instead.
     */
    public String CustomDomin;
    public String Shortcode;
    public String ReferralCode;
    
    
    /**
     * Share URL of the campaign
     */
    public String ShareUrl;
    
    
    protected boolean anonymousSharing;
    
    protected String couponsPerUser;
    
    protected String showCampaignAfter;
    
    
    protected String lastModifiedDate;

    /**
     * Resource path the campaign images are downloaded from
     */
    public String resourcePath;
    
    
    /**
     * Campaign Image URL
     */
    public String CampaignImageUrl;
    
    /**
     * Campaign BG Image URL
     */
    public String CampaignBGImageUrl;
    
    
    /**
     * Set only for Word_of_Mouth campaigns, each as "value-condition"; value 5 with condition c
     * gives "5-c".
     */
    protected String daysAfterLaunch;
    protected String numberOfLaunches;
    protected String forEveryNDays;
    protected String onRemindMeLater;
    protected String showCampaignFor;
    protected String limitForRemindMeLater;
    
    
    public boolean showCustomLink;
    public String NoSocialActionsMessage;
    public boolean NoSocialActionsFound;
    
    public String UserCustomLink;
    
    
    protected String growthHackTypeName;
    
    
    /**
     * Growth Hack Type
     */
    public AVEnums.GH growthHackType;
    
    protected String instagramImageUrl;
    protected String pinterestImageUrl;
    protected String twitterImageUrl;
    protected String whatsappImageUrl;
    
    
    /**
     * True if the campaign uses a custom template
     */
    public boolean isCustomTemplete;
    
    
    public boolean EnableLaunchBar;
    public boolean EnablePopup;
    
    /**
     * Campaign share message
     */
    public String ShareMessage;
    
    
    /**
     * Is any reward configured for this campaign
     */
    public boolean isRewardExists;
    
    
    public ArrayList<Items> AllSocialActions;
    public ArrayList<Items> TopSocialActions;
    public ArrayList<String> CR_SocialActions;

}
