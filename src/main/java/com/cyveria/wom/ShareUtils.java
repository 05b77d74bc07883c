/*
 * Builds the list of apps a campaign can be shared through, sends the chosen share and records it
 * with ApiClient. getShareTargets queries apps that accept a text/plain send, keeps those allowed
 * by the campaign's social actions, adds App Invites and Instagram entries when possible, and
 * sorts by display order; limitShareItems then trims the list. share reads
 * CyveriaCore.CampaignState.currentCampaign, builds the message and intent for the chosen package,
 * starts it and posts a social-action record. loadReferrerDetails fills the static referrerDetails
 * from preferences and then shows the welcome screen.
 */
package com.cyveria.wom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.cyveria.android.ApiClient;
import com.cyveria.android.CyveriaAPI;
import com.cyveria.android.CyveriaCore;
import com.cyveria.android.CampaignDetails;
import com.cyveria.android.CampaignManager;
import com.cyveria.android.PreferenceStore;
import com.cyveria.android.SdkUtils;
import com.cyveria.android.SdkUtils.ActionType;
import com.cyveria.android.SdkUtils.ApiEndpoint;
import com.cyveria.android.SdkUtils.ShareTarget;
import com.cyveria.android.SocialActions;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ShareUtils
{
	/**
	 * Shared referral state. loadReferrerDetails replaces it with a fresh instance and also
	 * publishes it to CyveriaCore.CampaignState.
	 */
	public static ReferrerDetails referrerDetails = new ReferrerDetails();
	/**
	 * Guards claimInstallReward. The flag is static, so it lasts for the life of the process.
	 */
	public static boolean rewardClaimed = false;

	/**
	 * With filter true, every text/plain share app is listed except the packages of known
	 * ShareTarget values that the campaign lacks. With filter false, only packages of campaign
	 * social actions are listed. If an exception escapes, the entries added so far are returned
	 * unsorted.
	 */
	public static ArrayList<Items> getShareTargets(List<SocialActions> socialActions, String campaignId, String cacheDir, String instagramImagePath, int textColor, final Context context, boolean filter, String pinterestImagePath, String twitterImagePath, String whatsappImagePath)
	{
		final ArrayList<Items> sharingItems = new ArrayList<Items>();
		try
		{

			final PackageManager pm = context.getPackageManager();
			Intent waIntent = new Intent(Intent.ACTION_SEND);
			// Used only as a query for queryIntentActivities below; this intent is never started.
			waIntent.setType("text/plain");               

			ArrayList<String> installedSocialActions = new ArrayList<String>();
			for(int k=0;k<socialActions.size();k++)
			{
				try
				{
					// Maps each campaign action name to its app package. A name that fromName
					// cannot resolve raises an exception and is skipped, so it excludes nothing
					// and adds nothing.
					String installedActionName = SdkUtils.ShareTarget.fromName(socialActions.get(k).socialActionName).packageName;
					installedSocialActions.add(installedActionName);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Cached image paths take the form cacheDir/campaignId-<target>.png, e.g.
			// "dir/Offer-twitter.png". Twitter and WhatsApp stay listed without an image, but
			// Pinterest is removed when its image is not cached.
			try
			{
				if(installedSocialActions.contains(SdkUtils.ShareTarget.Twitter.packageName))
				{
					if(CampaignManager.isImageCached(cacheDir,twitterImagePath,campaignId,"twitter"))
					{
						CyveriaAPI.TwitterImagePath = cacheDir+"/"+campaignId+"-twitter.png";
					}
				}

				if(installedSocialActions.contains(SdkUtils.ShareTarget.WhatsApp.packageName))
				{
					if(CampaignManager.isImageCached(cacheDir,whatsappImagePath,campaignId,"whatsapp"))
					{
						CyveriaAPI.WhatsAppImagePath = cacheDir+"/"+campaignId+"-whatsapp.png";
					}
				}

				if(installedSocialActions.contains(SdkUtils.ShareTarget.Pinterest.packageName))
				{
					if(CampaignManager.isImageCached(cacheDir,pinterestImagePath,campaignId,"pinterest"))
					{
						CyveriaAPI.PinterestImagePath = cacheDir+"/"+campaignId+"-pinterest.png";
					}
					else
					{
						// Removing Pinterest here also puts it into excludeSharingItems below, so
						// it is hidden in both filter modes.
						installedSocialActions.remove(SdkUtils.ShareTarget.Pinterest.packageName);
					}
				}
			}
			catch(Exception ex){}

			// Known ShareTarget packages that are not campaign actions. Only filter mode uses this
			// list; it hides these packages but still lets unknown apps through.
			ArrayList<String> excludeSharingItems = new ArrayList<String>();
			for(ShareTarget share:ShareTarget.values())
			{
				if(!installedSocialActions.contains(share.packageName))
				{
					excludeSharingItems.add(share.packageName);
				}
			}


			// Each activity that resolves a text/plain ACTION_SEND becomes at most one entry, plus
			// an App Invites entry next to Facebook.
			List<ResolveInfo> shareapps = pm.queryIntentActivities(waIntent, 0);

			final String fbpackage = ShareTarget.Facebook.packageName;

			for (int i = 0; i < shareapps.size(); i++)
			{

				final ResolveInfo rinfo = shareapps.get(i);
				String packagename = rinfo.activityInfo.packageName;
				String classname = rinfo.activityInfo.name;
				CharSequence label = rinfo.loadLabel(pm);
				Drawable icon = rinfo.loadIcon(pm);
				if(filter)
				{
					if(!excludeSharingItems.contains(packagename)) 
					{
						// In filter mode an app can be unknown to ShareTarget; it then gets order
						// 1000 instead of a campaign display order.
						sharingItems.add(new Items(icon, label.toString(), packagename, classname, installedSocialActions.contains(packagename) ? CampaignManager.getSocialActionDisplayOrder(socialActions, packagename) : 1000, textColor));
					}
				}
				else 
				{
					if(installedSocialActions.contains(packagename))
					{
						// This branch lists only campaign actions, so the display order always
						// comes from CampaignManager.
						sharingItems.add(new Items(icon, label.toString(), packagename, classname, installedSocialActions.contains(packagename) ? CampaignManager.getSocialActionDisplayOrder(socialActions, packagename) : 1000, textColor));
					}
				}

				// The App Invites entry reuses the Facebook app's icon and class name, with App
				// Invite's own display order.
				if(fbpackage.equals(packagename) && installedSocialActions.contains(ShareTarget.AppInvite.packageName) && canShowAppInvite())
				{
					// The App Invites entry is added only when the Facebook app resolved the
					// text/plain query, the campaign includes App Invites, and the Facebook SDK
					// reports it can show the dialog.
					sharingItems.add(new Items(icon, "App Invites", ShareTarget.AppInvite.packageName, classname, CampaignManager.getSocialActionDisplayOrder(socialActions, ShareTarget.AppInvite.packageName), textColor));
				}
			}

			try
			{
				if(installedSocialActions.contains(ShareTarget.Instagram.packageName) && CampaignManager.isImageCached(cacheDir,instagramImagePath,campaignId,"instagram"))
				{
					Intent instagramIntent = new Intent(Intent.ACTION_SEND);
					instagramIntent.setType("image/*");
					instagramIntent.setPackage(ShareTarget.Instagram.packageName);
					List<ResolveInfo> instaShareApps = pm.queryIntentActivities(instagramIntent, 0);

					ResolveInfo rinfo = instaShareApps.get(0);
					String packagename = rinfo.activityInfo.packageName;
					String classname = rinfo.activityInfo.name;
					CharSequence label = rinfo.loadLabel(pm);
					Drawable icon = rinfo.loadIcon(pm);
					int displayOrder = CampaignManager.getSocialActionDisplayOrder(socialActions, packagename);
					sharingItems.add(new Items(icon, label.toString(), packagename, classname, displayOrder, textColor));
				}
			}
			catch(Exception ix){}

			// Ascending by displayOrder. Collections.sort is stable, so entries with equal orders
			// keep their query order.
			Collections.sort(sharingItems, new Comparator<Items>()
			{
				@Override
				public int compare(Items p1, Items p2) 
				{
					return Integer.compare(p1.displayOrder, p2.displayOrder);
				}
			});
		}
		catch(Exception ex)
		{

		}
		return sharingItems;
	}

	/**
	 * Calls AppInviteDialog.canShow by reflection so the Facebook SDK is needed only at run time.
	 * A missing class or any other failure gives false.
	 */
	private static Boolean canShowAppInvite()
	{
		Boolean canShow = false;
		try
		{
			Class<?> appClass = Class.forName("com.facebook.share.widget.AppInviteDialog");
			Method m = appClass.getMethod("canShow");
			canShow = (Boolean) m.invoke(null);
		}
		catch(Exception ex)
		{
			canShow = false;
		}

		return canShow;
	}
	
	/**
	 * Copies at most the first six items (indexes 0 to 5) in order; for example, a 9-item list
	 * gives items 0 to 5. The input list is left as it is.
	 */
	public static ArrayList<Items> limitShareItems(ArrayList<Items> sharingItems)
	{
		ArrayList<Items> sharetargets = new ArrayList<Items>();
		for(int i=0;i<sharingItems.size();i++)
		{
			try
			{
				if(i<=5)
				{
					sharetargets.add(sharingItems.get(i));
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
		}
		return sharetargets;
	}


	//Custom Share
	public static void share(String packagename,ComponentName component,Context context,String instagramImagePath,String pinterestImagePath,String twitterImagePath)
	{
		try
		{
			// currentCampaign must be set. If it is null, the first field access throws and the
			// catch only logs it, so nothing is shared or recorded.
			CampaignDetails campaign = CyveriaCore.CampaignState.currentCampaign;
			Intent intent = new Intent(); 
			intent.setComponent(component);
			intent.setAction(Intent.ACTION_SEND); 
			// NEW_TASK lets startActivity work when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("text/plain"); 
			ShareTarget target = ShareTarget.fromPackageName(packagename);
			String sharemsg = null;
			SocialActions socialAction = new SocialActions();
			// For a known target, findSocialAction can still return null. That case goes to the
			// generic branch below.
			if(target!=null)
				socialAction = CyveriaCore.findSocialAction(campaign.CampaignSocialActions, target.toString());

			String shareurl = "";
			String sharecode = "";
			String shareoption = "";
			String socialActionId = "";
			if(target!=null && socialAction!=null)
			{
				shareoption = target.toString();
				socialActionId = socialAction.socialActionId;
				shareurl = socialAction.shareUrl;
				sharecode = campaign.ReferralCode;
			}
			else
			{
				shareoption = CyveriaCore.findAppName(campaign.AllSocialActions, packagename);
				// Unknown apps, and known targets without a campaign action, use the campaign-wide
				// ShareUrl, the message of the first campaign action and the custom link id. An
				// empty CampaignSocialActions list throws here.
				socialAction = campaign.CampaignSocialActions.get(0);
				socialActionId = CampaignManager.getCustomLinkId(campaign.CampaignSocialActions);
				shareurl = campaign.ShareUrl;
				sharecode = campaign.ReferralCode;
			}

			// App Invites content is built and shown through the Facebook SDK by reflection.
			// Without the SDK the inner catch swallows the failure, but the share is still
			// recorded below.
			if(packagename.equals(ShareTarget.AppInvite.packageName))
			{
				String appInviteUrl = shareurl;
				String previewImageUrl = socialAction.shareImageUrl;
				Activity act = (Activity)context;
				try
				{
					Class<?> appInviteClass = Class.forName("com.facebook.share.widget.AppInviteDialog");
					Class<?> appInviteBuilderClass = Class.forName("com.facebook.share.model.AppInviteContent$Builder");
					Object appInviteBuilderClassObject = appInviteBuilderClass.newInstance();
					Method setApplinkUrlMethod = appInviteBuilderClass.getMethod("setApplinkUrl", String.class);
					setApplinkUrlMethod.invoke(appInviteBuilderClassObject,appInviteUrl);
					Method setPreviewImageUrlMethod = appInviteBuilderClass.getMethod("setPreviewImageUrl", String.class);
					setPreviewImageUrlMethod.invoke(appInviteBuilderClassObject,previewImageUrl);
					Method buildMethod = appInviteBuilderClass.getMethod("build");
					Object newAppInviteContent = buildMethod.invoke(appInviteBuilderClassObject);
					Class<?> className = Class.forName("com.facebook.share.model.AppInviteContent");
					Method showMethod = appInviteClass.getMethod("show", Activity.class,className);
					showMethod.invoke(showMethod,act,newAppInviteContent);
				}
				catch(Exception ex)
				{
				}
			}
			else
			{
				PreferenceStore preference = new PreferenceStore(context);
				// When appcustomshareurl is non-empty it is appended to the share URL as an extra
				// path segment.
				String appcustomShareurl = PreferenceStore.getString("appcustomshareurl");
				// Placeholders are replaced with space-padded values. For example, "Join SHARE_URL
				// now" with URL u and custom path p becomes "Join  u/p  now", and the collapse
				// below reduces it to "Join u/p now". SHARE_CODE is replaced only when SHARE_URL
				// is present.
				if(socialAction.shareMessage!=null && socialAction.shareMessage.contains("SHARE_URL"))
				{
					sharemsg = socialAction.shareMessage.replaceAll("SHARE_URL", " "+shareurl+(!TextUtils.isEmpty(appcustomShareurl) ? ("/"+appcustomShareurl) : "")+" ");
					sharemsg = sharemsg.replaceAll("SHARE_CODE",(" "+sharecode+" "));

				}
				else
				{
					// Without the placeholder, the message is followed by one space and then the
					// URL. A null message shares the URL alone.
					sharemsg = (socialAction.shareMessage != null ? socialAction.shareMessage+" " : "")+shareurl+(!TextUtils.isEmpty(appcustomShareurl) ? ("/"+appcustomShareurl) : "");
				}
				// The pattern matches two spaces without overlap, so a run of three spaces becomes
				// two, not one.
				sharemsg = sharemsg.replaceAll("  "," ");
				// InviteContacts and the literal "copyclicked" start no activity; for them only
				// the social-action record below is sent.
				if(!packagename.equals(ShareTarget.InviteContacts.packageName) && !packagename.equals("copyclicked"))
				{



					intent.putExtra(Intent.EXTRA_TEXT, sharemsg);
					// For Mail and GMail, the share title becomes the subject and the type becomes
					// message/rfc822.
					if(shareoption.equalsIgnoreCase(SdkUtils.ShareTarget.Mail.name()) || shareoption.equalsIgnoreCase(SdkUtils.ShareTarget.GMail.name()))
					{
						intent.putExtra(Intent.EXTRA_SUBJECT, socialAction.shareTitle);
						intent.setType("message/rfc822");
					}
					if(!TextUtils.isEmpty(socialAction.shareImageUrl))
					{
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri bitmapUri = null;
						String applicationProvider = context.getApplicationContext().getPackageName()+".provider";
						if(shareoption.equalsIgnoreCase(SdkUtils.ShareTarget.Instagram.name()))
						{
							intent.setType("image/*");
							bitmapUri = getShareUri(context,instagramImagePath,applicationProvider);
							if(bitmapUri!=null)
							{
								intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
							}
							else
							{
								intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+instagramImagePath));
							}
						}

						if(shareoption.equalsIgnoreCase(SdkUtils.ShareTarget.Pinterest.name()))
						{
							intent.setType("image/*");
							bitmapUri = getShareUri(context,pinterestImagePath,applicationProvider);
							if(bitmapUri!=null)
							{
								intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
							}
							else
							{
								intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+pinterestImagePath));
							}
						}

						if(shareoption.equalsIgnoreCase(SdkUtils.ShareTarget.Twitter.name()) && !TextUtils.isEmpty(twitterImagePath))
						{
							intent.setType("image/*");
							bitmapUri = getShareUri(context,twitterImagePath,applicationProvider);
							if(bitmapUri!=null)
							{
								intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
							}
							else
							{
								intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+twitterImagePath));
							}
						}
					}

					context.startActivity(intent);   
				}
			}
			// Every path that gets this far records the action, including App Invites,
			// InviteContacts and copy. sharemsg is still null for App Invites.
			SdkUtils.JsonHolder.json = CyveriaCore.createSocialActionJson(socialActionId, campaign.CampaignId, campaign.Shortcode, sharemsg);
			ApiClient apiClient = new ApiClient(context);
			apiClient.executeAction(ApiEndpoint.RecordSocialActions, null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static Uri getShareUri(Context context,String imagePath,String applicationProvider)
	{
		try
		{
			File imageFile = new File(imagePath);
			Class<?> c = Class.forName("android.support.v4.content.FileProvider");
			Method method = c.getMethod("getUriForFile", Context.class,String.class,File.class );
			return (Uri)method.invoke(null,context,applicationProvider,imageFile);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}



	//Claim Reward on Install
	public static void claimInstallReward(Context context)
	{
		// Sends ClaimRewardOnInstall with the Install key only once. The flag is set before the
		// request, so later calls do nothing even if that request fails.
		if(!rewardClaimed)
		{
			rewardClaimed = true;
			ApiClient client = new ApiClient(context);
			String[] keys = new String[]{ActionType.Install.toString()};
			client.executeAction(ApiEndpoint.ClaimRewardOnInstall,keys);
		}
	}

	public static void loadReferrerDetails(Context context, String email)
	{
		try
		{
			PreferenceStore sp= new PreferenceStore(context);
			// rewardtype must parse as an integer. Otherwise parseInt throws and the catch logs
			// it, leaving referrerDetails unchanged and the welcome screen not shown.
			int rewardType = Integer.parseInt(PreferenceStore.getString("rewardtype"));
			referrerDetails = new ReferrerDetails();
			String referrerTitle = PreferenceStore.getString("referrertitle");
			referrerDetails.isExistingUser = PreferenceStore.getBoolean("isexistinguser");
			referrerDetails.isReferrerConfirmed = PreferenceStore.getBoolean("isattributionconfirmed");
			referrerDetails.hasReferrer = PreferenceStore.getBoolean("isreferrereduser");
			// Stored values can be the literal string "null". In that case, or when the title is
			// empty, the referrer code is used as the name.
			referrerDetails.ReferrerName = (!TextUtils.isEmpty(referrerTitle) && !referrerTitle.equals("null")) ? referrerTitle : PreferenceStore.getString("referrercode");
			referrerDetails.ReferrerCode = PreferenceStore.getString("referrercode");
			referrerDetails.FriendReward = PreferenceStore.getString("friendreward");
			referrerDetails.FriendRewardUnit = PreferenceStore.getString("friendrewardunit");
			referrerDetails.ProfileImage = CyveriaAPI.ReferrerImage;
			referrerDetails.RewardType = PreferenceStore.getString("rewardtype");
			// True only for a non-empty string that matches the platform's email pattern.
			referrerDetails.isEmailExists = (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) ? true : false;
			// An empty or "null" stored event becomes null, which the checks below treat as no
			// event.
			String friendRewardEvent = (!TextUtils.isEmpty(PreferenceStore.getString("friendrewardevent")) && !PreferenceStore.getString("friendrewardevent").equals("null")) ? PreferenceStore.getString("friendrewardevent") : null;
			referrerDetails.WelcomeMessage = PreferenceStore.getString("welcomemessage");
			referrerDetails.OfferTitleColor = PreferenceStore.getString("offertitlecolor");
			referrerDetails.OfferDescriptionColor = PreferenceStore.getString("offerdescriptioncolor");
			referrerDetails.CampaignBGColor = PreferenceStore.getString("campaignbgcolor");

			// The reward counts only for an Install event with rewardType 2 or 3. With Install and
			// any other type, isRewardExists keeps the fresh instance's false.
			if(!TextUtils.isEmpty(friendRewardEvent) && friendRewardEvent.equalsIgnoreCase(SdkUtils.ActionType.Install.toString()))
			{
				if(rewardType == 2 || rewardType == 3)
					referrerDetails.isRewardExists = true;
			}
			else
			{
				referrerDetails.isRewardExists = false;
			}

			// The string "None" stands for a missing or "null" reward event.
			if(TextUtils.isEmpty(friendRewardEvent))
			{
				referrerDetails.FriendRewardEvent = "None";
			}
			else
			{
				referrerDetails.FriendRewardEvent = friendRewardEvent;
			}

			if(TextUtils.isEmpty(referrerDetails.WelcomeMessage) || referrerDetails.WelcomeMessage.equals("null"))
			{
				// For example, ReferrerName "abc123" gives "Your friend abc123 has invited you to
				// explore this app!". A null name is left out.
				referrerDetails.WelcomeMessage = "Your friend "+(referrerDetails.ReferrerName!=null ? referrerDetails.ReferrerName +" " : "")+"has invited you to explore this app!";
			}

			// The new instance is published only after all its fields are set, and before the
			// welcome screen is shown.
			CyveriaCore.CampaignState.referrerDetails = referrerDetails;

			CyveriaCore.showWelcomeScreen();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
