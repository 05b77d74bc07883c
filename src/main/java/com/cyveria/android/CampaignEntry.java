/*
 * Pairs a campaign id with its growth hack type; two entries are equal when their ids match,
 * ignoring case.
 */
package com.cyveria.android;

final class CampaignEntry {
	protected String growthHackType;
	protected String campaignId;
	
	
	@Override
	public final boolean equals(Object obj) {
		CampaignEntry campaignEntry = (CampaignEntry) obj;
		return campaignId.equalsIgnoreCase(campaignEntry.campaignId);
	}

}
