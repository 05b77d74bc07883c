/*
 * Holds reward totals as text, the reward type and the list of referred users.
 */
package com.cyveria.android;

import java.util.List;

public class UserRewardDetails {

	public String TotalRewarded;
	public String TotalPending;
	public String TotalClaimed;
	public String PendingToRedeem;
	public String RewardType;
	public List<ReferredUser> ReferredUsers;
}
