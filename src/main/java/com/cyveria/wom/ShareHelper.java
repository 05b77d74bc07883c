/*
 * Builds the list of share targets for a referral campaign, runs the chosen share, and prepares
 * the referral data. buildShareTargets asks PackageManager for text/plain ACTION_SEND handlers,
 * filters them against the campaign's social actions, adds App Invites and Instagram entries, and
 * sorts them by display order; takeFirstSix trims that list. shareToSocialAction builds the
 * message from the matching social action, launches the chosen component, then stores JSON in
 * CampaignState before asking ApiClient to record the action. claimInstallReward sends its claim
 * only while the static installRewardClaimed flag is false. loadReferrerDetails fills the static
 * referrerDetails from UserDetailsStore and hands it to CampaignState before showing the welcome
 * screen.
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
import com.cyveria.android.CyveRiaUtils;
import com.cyveria.android.CyveriaAPI;
import com.cyveria.android.CampaignDetails;
import com.cyveria.android.CampaignParser;
import com.cyveria.android.CampaignState;
import com.cyveria.android.SdkCore;
import com.cyveria.android.SocialActions;
import com.cyveria.android.UserDetailsStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ShareHelper {

	/**
	 * Starts as an empty instance; loadReferrerDetails replaces it only after the reward type has
	 * parsed.
	 */
	private static ReferrerDetails referrerDetails = new ReferrerDetails();
	/**
	 * Set to true before the claim request is sent, so a failed request is not repeated by
	 * claimInstallReward.
	 */
	public static boolean installRewardClaimed = false;

	/**
	 * Returns the share entries sorted by display order, or an empty or partly built list if an
	 * unexpected exception escapes to the outer catch. As a side effect it may set
	 * CyveriaAPI.TwitterImagePath.
	 */
	public static ArrayList<Items> buildShareTargets(
			List<SocialActions> socialActionses, String shareImagePath,
			String imageFolder, String instagramImageUrl,
			int screentype, Context context, boolean isRetry,
			String pinterestUrl, String twitterImageUrl) {

		ArrayList<Items> sharePackageList = new ArrayList<Items>();
		try {
			PackageManager pm = context.getPackageManager();
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			ArrayList<String> actionPackages = new ArrayList<String>();

			try {

				// One try wraps the whole loop, so if fromName throws for one action, the actions
				// after it are not mapped to packages.
				for (int i = 0; i < socialActionses.size(); i++) {
					CyveRiaUtils.SharePlatform sharePlatform;
					sharePlatform = CyveRiaUtils.SharePlatform.fromName(socialActionses
							.get(i).socialActionName);
					actionPackages.add(sharePlatform.getPackageName());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Twitter gets a cached image path of the form folder/name-twitter.jpg. Pinterest is
			// removed from the campaign packages when its image is not cached, so it is not
			// offered without an image.
			try {
				if (actionPackages
						.contains(CyveRiaUtils.SharePlatform.Twitter
								.getPackageName())
						&& CampaignParser.isImageCached(imageFolder, context,
								twitterImageUrl, shareImagePath, "twitter.jpg")) {
					CyveriaAPI.TwitterImagePath = imageFolder + "/"
							+ shareImagePath + "-twitter.jpg";
				}
				if (actionPackages
						.contains(CyveRiaUtils.SharePlatform.Pinterest
								.getPackageName())
						&& !CampaignParser
						.isImageCached(imageFolder,
								context, pinterestUrl, shareImagePath,
								"pinterest")) {
					actionPackages
							.remove(CyveRiaUtils.SharePlatform.Pinterest
									.getPackageName());
				}
			} catch (Exception e) {

			}

			ArrayList<String> acPackagesNot = new ArrayList<String>();

			// Collects known platforms that the campaign does not list; retry mode uses this set
			// to exclude them while letting unknown apps through.
			for (CyveRiaUtils.SharePlatform sharePlatform : CyveRiaUtils.SharePlatform
					.values()) {
				if (!actionPackages.contains(sharePlatform.getPackageName())) {
					acPackagesNot.add(sharePlatform.getPackageName());
				}
			}

			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
					shareIntent, 0);
			String fBPackage = CyveRiaUtils.SharePlatform.Facebook
					.getPackageName();
			for (ResolveInfo resolveInfo : resolveInfos) {
				String packageName = resolveInfo.activityInfo.packageName;
				String className = resolveInfo.activityInfo.name;
				CharSequence label = resolveInfo.loadLabel(pm);
				Drawable icon = resolveInfo.loadIcon(pm);
				// On retry, every handler except the excluded known platforms is shown, and apps
				// outside the campaign get order 1000 so they sort after campaign entries.
				// Otherwise only campaign packages are shown.
				if (isRetry) {
					if (!acPackagesNot.contains(packageName)) {
						sharePackageList.add(new Items(icon, label.toString(),
								packageName, className,
								actionPackages.contains(packageName) ? CampaignParser
										.getActionDisplayOrder(socialActionses,
												packageName) : 1000, screentype));
					}
				} else {
					if (actionPackages.contains(packageName)) {
						sharePackageList.add(new Items(icon, label.toString(),
								packageName, className,
								CampaignParser.getActionDisplayOrder(
										socialActionses, packageName), screentype));
					}
				}

				// App Invites has no handler of its own, so it borrows the Facebook handler's icon
				// and class name and is added only when the Facebook SDK reports that the dialog
				// can be shown.
				if (fBPackage.equals(packageName)
						&& actionPackages
								.contains(CyveRiaUtils.SharePlatform.AppInvite
										.getPackageName()) && canShowAppInvite()) {
					sharePackageList.add(new Items(icon, "App Invites",
							CyveRiaUtils.SharePlatform.AppInvite
									.getPackageName(), className,
							CampaignParser.getActionDisplayOrder(socialActionses,
									CyveRiaUtils.SharePlatform.AppInvite
											.getPackageName()), screentype));

				}
			}

			try {
				if (actionPackages
						.contains(CyveRiaUtils.SharePlatform.Instagram
								.getPackageName())
						&& CampaignParser.isImageCached(imageFolder, context,
								instagramImageUrl, shareImagePath, "instagram")) {

					Intent instaShare = new Intent(Intent.ACTION_SEND);
					instaShare.setType("image/*");
					instaShare
							.setPackage(CyveRiaUtils.SharePlatform.Instagram
									.getPackageName());
					List<ResolveInfo> list = pm.queryIntentActivities(
							instaShare, 0);

					String packageName = list.get(0).activityInfo.packageName;
					String className = list.get(0).activityInfo.name;
					CharSequence label = list.get(0).loadLabel(pm);
					Drawable icon = list.get(0).loadIcon(pm);

					sharePackageList.add(new Items(icon, label.toString(),
							packageName, className,
							CampaignParser.getActionDisplayOrder(
									socialActionses, packageName), screentype));

				}
			} catch (Exception e) {

			}
			// Sorts ascending by displayOrder. Collections.sort is stable, so entries with equal
			// order keep the order in which the query returned them.
			Collections.sort(sharePackageList, new Comparator<Items>() {

				public int compare(Items p1, Items p2) {

					return Integer.compare(p1.displayOrder, p2.displayOrder);
				}
			});
		} catch (Exception ex) {

		}
		return sharePackageList;
	}

	/**
	 * Reaches AppInviteDialog.canShow through reflection, so there is no compile-time link to the
	 * Facebook SDK. Any failure, including the class being absent, yields false.
	 */
	private static Boolean canShowAppInvite() {
		Boolean appInviteAvailable;
		try {
			Class<?> cls = Class
					.forName("com.facebook.share.widget.AppInviteDialog");
			Method mtd = cls.getMethod("canShow");
			appInviteAvailable = (Boolean) mtd.invoke(null);
		} catch (Exception e) {
			appInviteAvailable = false;
		}
		return appInviteAvailable;
	}

	/**
	 * Copies at most the first six entries (indices 0 to 5): nine entries give six, three give all
	 * three.
	 */
	public static ArrayList<Items> takeFirstSix(ArrayList<Items> items) {
		ArrayList<Items> shareItems = new ArrayList<Items>();
		for (int i = 0; i < items.size(); i++) {
			if (i > 5)
				break;
			shareItems.add(items.get(i));
		}
		return shareItems;
	}

	/**
	 * Shares through the given component and then records the action. Any exception, including a
	 * failed launch, is printed and skips the recording.
	 */
	public static void shareToSocialAction(String packageName,
			ComponentName componentName, Context context,
			String instagramImagePath, String pinterestImagePath,
			String twitterImagePath) {
		try {

			CampaignDetails campaignDetails = CampaignState
					.getCampaignDetails();

			Intent shareIntent = new Intent();
			shareIntent.setComponent(componentName);
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			CyveRiaUtils.SharePlatform sharePlatform = CyveRiaUtils.SharePlatform
					.fromPackageName(packageName);

			String shareMessage = null;
			SocialActions socialActions = new SocialActions();

			// A package that is not a known platform, or one that has no matching campaign action,
			// falls back to the first campaign action, the custom-link action id, the
			// campaign-wide ShareUrl and a name looked up in AllSocialActions.
			if (sharePlatform != null) {
				socialActions = SdkCore.findSocialAction(
						campaignDetails.CampaignSocialActions,
						sharePlatform.toString());
			}

			String eventSource;
			String socialActionId;
			String shareUrl;

			if (sharePlatform != null && socialActions != null) {
				eventSource = sharePlatform.toString();
				socialActionId = socialActions.socialActionId;
				shareUrl = socialActions.shareUrl;
			} else {
				eventSource = SdkCore.findSocialActionName(
						campaignDetails.AllSocialActions, packageName);
				// An empty CampaignSocialActions list makes get(0) throw here, and the outer catch
				// then skips the launch and the recording.
				socialActions = campaignDetails.CampaignSocialActions.get(0);
				socialActionId = CampaignParser
						.getCustomLinkActionId(campaignDetails.CampaignSocialActions);
				shareUrl = campaignDetails.ShareUrl;
			}

			if (packageName
					.equals(CyveRiaUtils.SharePlatform.AppInvite
							.getPackageName())) {
				String previewImageUrl = socialActions.shareImageUrl;
				// The cast is outside the inner try, so a Context that is not an Activity reaches
				// the outer catch and nothing is recorded.
				Activity activity = (Activity) context;

				// The Facebook SDK is reached through reflection; failures are ignored
				try {
					Class<?> dialogClass = Class
							.forName("com.facebook.share.widget.AppInviteDialog");
					Class<?> builderClass = Class
							.forName("com.facebook.share.model.AppInviteContent$Builder");
					Object builder = builderClass.newInstance();

					Method method = builderClass.getMethod("setApplinkUrl", String.class);
					method.invoke(builder, shareUrl);

					method = builderClass.getMethod("setPreviewImageUrl", String.class);
					method.invoke(builder, previewImageUrl);

					method = builderClass.getMethod("build");
					Object content = method.invoke(builder);

					Class<?> contentClass = Class
							.forName("com.facebook.share.model.AppInviteContent");
					method = dialogClass.getMethod("show",
							Activity.class, contentClass);
					// show is static, so the receiver argument is ignored by Method.invoke.
					method.invoke(method, activity, content);
				} catch (Exception e) {
				}

			} else {
				UserDetailsStore userDetails = new UserDetailsStore(context);
				String customShareUrl = userDetails.getAppCustomShareUrl();

				// Example: message "Join SHARE_URL now", URL U and custom part c give "Join  U/c
				// now", and the next step collapses the doubled spaces to "Join U/c now". Without
				// the placeholder, the URL is appended after a space.
				if (socialActions.shareMessage != null
						&& socialActions.shareMessage.contains("SHARE_URL")) {
					shareMessage = socialActions.shareMessage.replaceAll(
							"SHARE_URL",
							" "
									+ shareUrl
									+ (!TextUtils.isEmpty(customShareUrl) ? "/"
											+ customShareUrl : "") + " ");
				} else {
					shareMessage = socialActions.shareMessage + " " + shareUrl
							+ (!TextUtils.isEmpty(customShareUrl) ? "/"
									+ customShareUrl : "");
				}
				// A single pass replaces each pair of spaces, so a run of three spaces still
				// leaves two.
				shareMessage = shareMessage.replaceAll("  ", " ");

				// For InviteContacts and "copyclicked" no activity is started, but the composed
				// message still reaches the recording step below.
				if (!packageName
						.equals(CyveRiaUtils.SharePlatform.InviteContacts
								.getPackageName())
						&& !packageName.equals("copyclicked")) {

					shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

					if (eventSource
							.equalsIgnoreCase(CyveRiaUtils.SharePlatform.Mail
									.name())
							|| eventSource
									.equalsIgnoreCase(CyveRiaUtils.SharePlatform.GMail
											.name())) {
						String shareTitle = socialActions.shareTitle;
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
						shareIntent.setType("message/rfc822");
					}

					if (eventSource
							.equalsIgnoreCase(CyveRiaUtils.SharePlatform.Instagram
									.name())) {
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.parse("file://" + instagramImagePath));
					}

					if (eventSource
							.equalsIgnoreCase(CyveRiaUtils.SharePlatform.Pinterest
									.name())) {
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.parse("file://" + pinterestImagePath));
					}

					if (eventSource
							.equalsIgnoreCase(CyveRiaUtils.SharePlatform.Twitter
									.name()) && !TextUtils.isEmpty(twitterImagePath)) {
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.parse("file://" + twitterImagePath));
					}

					context.startActivity(shareIntent);
				}
			}

			// App Invite shares reach this point with shareMessage still null. executeAction is
			// given null arguments, so its payload comes through CampaignState, which is set just
			// before it.
			String jsonData = SdkCore.buildSimpleJson(
					socialActionId, null, null,
					campaignDetails.CampaignId, campaignDetails.Shortcode,
					shareMessage);
			CampaignState.setJsonData(jsonData);

			ApiClient apiClient = new ApiClient(context);
			apiClient
					.executeAction(
							CyveRiaUtils.ApiMethod.RecordSocialActions,
							null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one Install conversion claim per process unless something resets the public flag.
	 */
	public static void claimInstallReward(Context context) {
		if (!installRewardClaimed) {
			installRewardClaimed = true;

			ApiClient apiClient = new ApiClient(context);
			apiClient.executeAction(
					CyveRiaUtils.ApiMethod.ClaimRewardOnInstall,
					new String[] { CyveRiaUtils.ConversionType.Install
							.toString() });

		}
	}

	/**
	 * Builds the referrer data for the welcome screen from values in UserDetailsStore and checks
	 * whether the email is well formed.
	 */
	public static void loadReferrerDetails(final Context context,
			String userEmail) {
		try {

			UserDetailsStore userDetails = new UserDetailsStore(context);

			// A reward type that is null or not a number throws here. The catch then leaves
			// CampaignState untouched and the welcome screen is not shown.
			int rewardTypeInt = Integer.parseInt(userDetails.getRewardType());
			referrerDetails = new ReferrerDetails();

			String referrerTitle = userDetails.getReferrerTitle();

			// The stored text "null" is treated like an empty title, and in that case the referrer
			// code is used as the name.
			referrerDetails.ReferrerName = (TextUtils.isEmpty(referrerTitle) || referrerTitle
					.equals("null")) ? userDetails.getReferrerCode()
					: referrerTitle;

			referrerDetails.FriendReward = userDetails.getFriendReward();
			referrerDetails.FriendRewardUnit = userDetails
					.getFriendRewardUnit();
			referrerDetails.ProfileImage = CyveriaAPI.ReferrerImage;

			referrerDetails.RewardType = userDetails.getRewardType();
			referrerDetails.isEmailExists = !TextUtils.isEmpty(userEmail)
					&& Patterns.EMAIL_ADDRESS.matcher(userEmail).matches();

			// Normalises the event in the same way, so an empty value or "null" becomes Java null.
			String friendRewardEvent = !TextUtils.isEmpty(userDetails
					.getFriendRewardEvent())
					&& !userDetails.getFriendRewardEvent().equals("null") ? userDetails
					.getFriendRewardEvent() : null;

			referrerDetails.WelcomeMessage = userDetails.getWelcomeMessage();

			referrerDetails.OfferTitleColor = userDetails.getOfferTitleColor();
			referrerDetails.OfferDescriptionColor = userDetails
					.getOfferDescriptionColor();
			referrerDetails.CampaignBGColor = userDetails.getCampaignBgColor();

			// A reward shows only when the friend event is Install (case-insensitive) and the
			// reward type is 2 or 3. Type 1 with an Install event gives false.
			if (!TextUtils.isEmpty(friendRewardEvent)
					&& friendRewardEvent
							.equalsIgnoreCase(CyveRiaUtils.ConversionType.Install
									.toString())
					&& (rewardTypeInt == 2 || rewardTypeInt == 3)) {
				referrerDetails.isRewardExists = true;
			} else {
				referrerDetails.isRewardExists = false;
			}

			// A missing event is shown as "None".
			if (TextUtils.isEmpty(friendRewardEvent)) {
				referrerDetails.FriendRewardEvent = "None";
			} else {
				referrerDetails.FriendRewardEvent = friendRewardEvent;
			}

			// Example: name R gives "Your friend R has invited you to explore this app!". A null
			// name gives "Your friend has invited you to explore this app!"
			if (TextUtils.isEmpty(referrerDetails.WelcomeMessage)
					|| referrerDetails.WelcomeMessage.equals("null")) {
				String w = "Your friend ";

				if (referrerDetails.ReferrerName != null) {
					w = w + referrerDetails.ReferrerName + " ";
				}

				w = w + "has invited you to explore this app!";
				referrerDetails.WelcomeMessage = w;
			}
			// The details must be stored before showWelcomeScreen runs, so the screen can read
			// them.
			CampaignState.setReferrerDetails(referrerDetails);
			SdkCore.showWelcomeScreen();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
