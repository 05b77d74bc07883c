/*
 * Plain mutable record of install-referral state: who referred the user, whether the referral is
 * confirmed, the friend reward and its trigger event, and welcome text and color strings.
 * ShareUtils.loadReferrerDetails fills it from stored preferences.
 */
package com.cyveria.wom;

import android.graphics.Bitmap;

public class ReferrerDetails 
{
	public boolean isExistingUser;
	public boolean isReferrerConfirmed;
	public boolean hasReferrer;
	public String ReferrerName;
	public String ReferrerCode;
	public String FriendReward;
	public String FriendRewardUnit;
	public Bitmap ProfileImage;
	public String FriendRewardEvent;
	public String RewardType;
	public boolean isEmailExists;
	public boolean isRewardExists;
	public String WelcomeMessage;
	public String FriendIncentiveDesc;
	public String OfferTitleColor;
	public String OfferDescriptionColor;
	public String CampaignBGColor;
}
