/*
 * One share option of a campaign; CampaignManager.parseSocialActions fills it and builds shareUrl
 * from the base URL, shortcode and id.
 */
package com.cyveria.android;

public class SocialActions {


    public String socialActionId;
    public String socialActionName;
    public String shareMessage;
    public String shareTitle;
    public int displayOrder;
    public String shareUrl;
    public String shareImageUrl;
    protected boolean isActionConfirmRequired;



}
