/*
 * Persists the SDK's user, campaign, referral and display settings as separate preference entries,
 * most as plain strings, with several setters taking a parameter named json. Each accessor maps
 * one fixed key onto the private read, write and remove helpers at the end of the class. Those
 * helpers all go through the single SharedPreferences and Editor pair opened in the constructor.
 * Campaign details are the one family with derived keys, built by prefixing the campaign key. The
 * launch count is an int that is read and written directly rather than through the helpers.
 */
package com.cyveria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Wraps the "cyveria_userdetails" preferences file. Every setter commits synchronously, so
 * each write waits for the disk and is visible to other readers as soon as it returns. Absent
 * string keys read as null and absent booleans as false, with the exceptions noted below. The key
 * strings must stay exactly as they are, because renaming one orphans values already saved on
 * installed devices.
 */
public final class UserDetailsStore
{
	/**
	 * The backing preferences; every getter reads straight from it, so no value is cached in this
	 * class.
	 */
	private SharedPreferences	prefs;
	/**
	 * One editor is created up front and reused by every writer; each commit applies only what was
	 * put since the previous commit, so no edit is left pending between calls.
	 */
	private Editor				editor;


	public UserDetailsStore(Context context)
	{
		// MODE_PRIVATE keeps the file readable only by this app.
		this.prefs = context.getSharedPreferences("cyveria_userdetails", Context.MODE_PRIVATE);
		this.editor = this.prefs.edit();
	}

	// ---------------UserKey Methods------------------------
	protected final String getUserKey()
	{
		// Null until setUserKey has stored a value.
		return readString("userkey");
	}

	protected final void setUserKey(String key)
	{
		writeString("userkey", key);
	}

	public final boolean isExistingUser()
	{
		// A device that never stored this flag reads as a new user.
		return readBoolean("isexistinguser");
	}

	protected final void setExistingUser(boolean isexisting)
	{
		writeBoolean("isexistinguser", isexisting);
	}

	// ---------------APIKey Methods------------------------
	protected final String getApiKey()
	{
		return readString("apikey");
	}

	protected final void setApiKey(String key)
	{
		writeString("apikey", key);
	}


	// ---------------StatsId Methods------------------------
	protected final String getStatsId()
	{
		return readString("statsid");
	}

	protected final void removeStatsId()
	{
		// After removal getStatsId returns null, the same result as calling setStatsId(null).
		removeKey("statsid");
	}

	protected final void setStatsId(String value)
	{
		writeString("statsid", value);
	}

	// ---------------Referral Code Methods------------------------
	protected final void setReferralCode(String value)
	{
		writeString("referralcode", value);
	}

	protected final String getReferralCode()
	{
		return readString("referralcode");
	}

	// ---------------List of CampaignDetails Methods------------------------

	protected final String getCampaignList()
	{
		return readString("listofcampaigns");
	}

	protected final void setCampaignList(String campaigns)
	{
		// The whole list is kept as one string; any splitting or parsing is left to the caller.
		writeString("listofcampaigns", campaigns);
	}
	// ---------------CampaignDetails Methods------------------------

	protected final String getCampaignDetails(String campaignkey)
	{
		// The key is the prefix plus the campaign key, so campaign "42" is stored under
		// "appcampaign_42", and a null campaign key becomes "appcampaign_null" by string
		// concatenation.
		return readString("appcampaign_" + campaignkey);
	}

	protected final void setCampaignDetails(String campaignkey, String campaignstate)
	{
		// Each campaign has its own entry, so writing one campaign never touches another
		// campaign's stored state.
		writeString("appcampaign_" + campaignkey, campaignstate);
	}

	protected final void removeCampaignDetails(String campaignkey)
	{
		removeKey("appcampaign_" + campaignkey);
	}

	// ---------------CampaignDetailsStatus Methods------------------------

	protected final boolean isCampaignDetailsReady()
	{
		// Unlike the other flags, this one defaults to true, so a fresh install counts as ready
		// until setCampaignDetailsReady(false) is written.
		return this.prefs.getBoolean("iscampaigndetailsready", true);
	}

	protected final void setCampaignDetailsReady(boolean state)
	{
		writeBoolean("iscampaigndetailsready", state);
	}

	// ---------------RiStatus Methods------------------------

	protected final boolean getRiStatus()
	{
		return readBoolean("ristatus");
	}

	protected final void setRiStatus(boolean ristatus)
	{
		writeBoolean("ristatus", ristatus);
	}

	// ---------------FirstLaunchDate Methods------------------------

	protected final String getFirstLaunchDate()
	{
		// Dates are kept as caller-formatted strings with no parsing or checking here, so readers
		// must expect whatever format the writer used.
		return readString("firstlaunchdate");
	}

	protected final void setFirstLaunchDate(String firstlaunchdate)
	{
		writeString("firstlaunchdate", firstlaunchdate);
	}

	// ---------------Number of Launches Methods------------------------

	/**
	 * @return #Launches of App
	 */
	protected final int getLaunchesCount()
	{
		// Returns 0 before any launch is recorded, so a caller that increments it stores 1 on the
		// first run.
		return prefs.getInt("launchescount", 0);
	}

	/**
	 * @param launches
	 *            #launches of app
	 */
	protected final void setLaunchesCount(int launches)
	{
		// Writes the int directly rather than through a helper, but commits synchronously just
		// like the helpers do.
		editor.putInt("launchescount", launches);
		editor.commit();
	}

	// ---------------Last Campaign Checked Date Methods------------------------

	protected final String getLastCampaignCheckedDate()
	{
		return readString("lastcampaigncheckeddate");
	}
	protected final void setLastCampaignCheckedDate(String date)
	{
		writeString("lastcampaigncheckeddate", date);
	}

	// ---------------Coupons Distributed Methods------------------------

	protected final String getCouponsDistributed()
	{
		return readString("couponsdistributed");
	}

	// ---------------LastLaunch Infomatin Methods------------------------

	protected final String getLastLaunchDate()
	{
		return readString("lastlaunchdate");
	}

	protected final void setLastLaunchDate(String lastlaunch)
	{
		writeString("lastlaunchdate", lastlaunch);
	}

	// ---------------Location Date methods------------------------

	protected final String getLocationDate()
	{
		return readString("locationdate");
	}

	protected final void setLocationDate(String date)
	{
		writeString("locationdate", date);
	}

	// ---------------Previous Campaigns methods------------------------

	protected final String getPreviousCampaigns()
	{
		return readString("campaignsprevious");
	}

	protected final void setPreviousCampaigns(String campaigns)
	{
		writeString("campaignsprevious", campaigns);
	}

	// ---------------Remind Later methods------------------------

	protected final String getRemindLaterCampaignDetails()
	{
		return readString("remindlatercampaigndetails");
	}

	protected final void setRemindLaterCampaignDetails(String campaigns)
	{
		writeString("remindlatercampaigndetails", campaigns);
	}

	public final String getReferrerTitle()
	{
		return readString("referrertitle");
	}

	protected final void setReferrerTitle(String title)
	{
		writeString("referrertitle", title);
	}

	protected final void setReferrerDesc(String desc)
	{
		writeString("referrerdesc", desc);
	}

	protected final void setReferrerImageUrl(String image)
	{
		writeString("referrerimageurl", image);
	}

	// ---------------Friend Bonus Details------------------------

	public final String getRewardType()
	{
		return readString("rewardtype");
	}

	public final void setRewardType(String rewardtype)
	{
		writeString("rewardtype", rewardtype);
	}

	public final String getFriendReward()
	{
		return readString("friendreward");
	}

	protected final void setFriendReward(String friendreward)
	{
		writeString("friendreward", friendreward);
	}

	public final String getFriendRewardUnit()
	{
		return readString("friendrewardunit");
	}

	protected final void setFriendRewardUnit(String friendrewardunit)
	{
		writeString("friendrewardunit", friendrewardunit);
	}

	protected final void setFriendIncentiveDesc(String desc)
	{
		writeString("friendincentivedesc", desc);
	}

	public final String getFriendRewardEvent()
	{
		return readString("friendrewardevent");
	}

	protected final void setFriendRewardEvent(String rewardevent)
	{
		writeString("friendrewardevent", rewardevent);
	}

	public final String getReferrerCode()
	{
		return readString("referrercode");
	}

	protected final void setReferrerCode(String referrercode)
	{
		writeString("referrercode", referrercode);
	}

	public final String getAppCustomShareUrl()
	{
		return readString("appcustomshareurl");
	}

	protected final void setAppCustomShareUrl(String shareurl)
	{
		writeString("appcustomshareurl", shareurl);
	}

	// ------------- Welcome message popup---------

	public final String getWelcomeMessage()
	{
		return readString("welcomemessage");
	}

	protected final void setWelcomeMessage(String welcomemessage)
	{
		writeString("welcomemessage", welcomemessage);
	}

	public final String getOfferTitleColor()
	{
		return readString("offertitlecolor");
	}

	protected final void setOfferTitleColor(String title)
	{
		writeString("offertitlecolor", title);
	}

	public final String getCampaignBgColor()
	{
		return readString("campaignbgcolor");
	}

	protected final void setCampaignBgColor(String color)
	{
		writeString("campaignbgcolor", color);
	}

	public final String getOfferDescriptionColor()
	{
		return readString("offerdescriptioncolor");
	}

	protected final void setOfferDescriptionColor(String color)
	{
		writeString("offerdescriptioncolor", color);
	}

	// Image Method...........................................
	public final boolean isImage()
	{
		return readBoolean("image");
	}

	public final void setImage(boolean value)
	{
		writeBoolean("image", value);
	}

	protected final String getClaimOnInstall()
	{
		return readString("claimoninstall");
	}

	protected final void setClaimOnInstall(String json)
	{
		// Stored verbatim; the string is not parsed or validated as JSON here, and a null argument
		// removes the entry.
		writeString("claimoninstall", json);
	}

	protected final String getSaveConversionInfo()
	{
		return readString("saveconversininfo");
	}

	protected final void setSaveConversionInfo(String json)
	{
		writeString("saveconversininfo", json);
	}

	protected final String getUpdateUserInfo()
	{
		return readString("updateuserinfo");
	}

	protected final void setUpdateUserInfo(String json)
	{
		writeString("updateuserinfo", json);
	}

	protected final String getQueuedReferrerKey()
	{
		return readString("queuedreferrerkey");
	}

	protected final void setQueuedReferrerKey(String json)
	{
		writeString("queuedreferrerkey", json);
	}

	protected final String getSaveUserDetails()
	{
		return readString("saveuserdetails");
	}

	protected final void setSaveUserDetails(String json)
	{
		writeString("saveuserdetails", json);
	}

	public final String getOldSocialActions()
	{
		return readString("oldsocialactions");
	}

	protected final void setOldSocialActions(String json)
	{
		writeString("oldsocialactions", json);
	}

	public final void setReferredUser(boolean value)
	{
		writeBoolean("isreferrereduser", value);
	}

	public final boolean isReferredUser()
	{
		return readBoolean("isreferrereduser");
	}

	public final String getAdvertisingId()
	{
		return readString("adverid");
	}

	protected final void setAdvertisingId(String advertisingId)
	{
		writeString("adverid", advertisingId);
	}

	public final String getPushId()
	{
		return readString("pushid");
	}

	protected final void setPushId(String pushId)
	{
		writeString("pushid", pushId);
	}

	protected final String getUserEmailId()
	{
		return readString("useremailid");
	}

	protected final void setUserEmailId(String emailId)
	{
		writeString("useremailid", emailId);
	}

	private String readString(String key)
	{
		// Returns null when the key is absent; getString throws ClassCastException if the key
		// holds a non-string value, such as one written by writeBoolean.
		return prefs.getString(key, null);
	}

	private boolean readBoolean(String key)
	{
		// False stands for both a stored false and a key that was never stored, so callers cannot
		// tell these apart.
		return prefs.getBoolean(key, false);
	}

	private void writeString(String key, String value)
	{
		// The platform treats a null value as removing the key, so a later readString returns
		// null, just as it does after removeKey.
		editor.putString(key, value);
		editor.commit();
	}

	private void writeBoolean(String key, boolean value)
	{
		editor.putBoolean(key, value);
		editor.commit();
	}

	private void removeKey(String key)
	{
		// Removing a key that is absent changes nothing, and readString still returns null for it.
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Clears the entire preferences file fileName, not a single entry. It is static so it works
	 * without an instance. Passing "cyveria_userdetails" empties this store, and an instance
	 * already open sees the cleared state, because the platform returns one SharedPreferences
	 * object per file name within a process.
	 */
	protected static void clearPreferences(Context context, String fileName)
	{
		// fileName selects which preferences file is emptied, so it need not be this store's own
		// file.
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
}
