/*
 * Drives CyveriaCore.checkLaunchConditions one rule at a time. launches() builds campaign 101,
 * sets a single rule field by name through reflection and asks whether the campaign launches.
 * Before each call, the stored preferences the rules read are written directly: first and last
 * launch dates, the launch count, per-campaign view records, and remind-later and coupon entries.
 * Each test sets CyveriaCore.appContext before it touches any preference, and pairs the same
 * leading value with different suffixes to show each comparison both passing and failing.
 */
package com.cyveria.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The targeting rules of CyveriaCore.checkLaunchConditions, each passing and failing. */
public class LaunchConditionsTest extends SdkTestBase {

    /**
     * Formats a moment the given number of days back plus one more minute, so the stamp is
     * strictly more than that many whole days old; for 4 that is now minus 4 days and 60000 ms.
     */
    private static String daysAgo(int days) {
        return SdkUtils.formatDate(new Date(System.currentTimeMillis() - days * SdkUtils.oneDayMillis - 60000));
    }

    /**
     * Only the named field is set and the others keep their defaults, so the answer depends on
     * that one rule; the field must be reachable from this package or set throws.
     */
    private static boolean launches(String field, String value) throws Exception {
        CampaignDetails campaign = new CampaignDetails();
        campaign.CampaignId = "101";
        CampaignDetails.class.getDeclaredField(field).set(campaign, value);
        return CyveriaCore.checkLaunchConditions(campaign);
    }

    @Test
    public void dateRulesCompareWholeDaysWithTheirOperators() throws Exception {
        CyveriaCore.appContext = app;
        PreferenceStore.putString("firstlaunchdate", daysAgo(4));
        // First launch four days ago: 3-10 and 5-9 pass, 5-10 and 5-8 fail, 3,6-7 passes and 4,6-7
        // fails, and 0-8 passes.
        assertTrue(launches("daysAfterLaunch", "3-10"));
        assertFalse(launches("daysAfterLaunch", "5-10"));
        assertTrue(launches("daysAfterLaunch", "5-9"));
        assertFalse(launches("daysAfterLaunch", "5-8"));
        assertTrue(launches("daysAfterLaunch", "3,6-7"));
        assertFalse(launches("daysAfterLaunch", "4,6-7"));
        assertTrue(launches("daysAfterLaunch", "0-8"));

        PreferenceStore.putString("lastlaunchdate", daysAgo(0));
        // With the last launch today, 1,days-8 fails and 0-8 passes; two days back, 1,days-8
        // passes, while the weeks unit, a bare 3 and 3,days all fail.
        assertFalse(launches("forEveryNDays", "1,days-8"));
        assertTrue(launches("forEveryNDays", "0-8"));
        PreferenceStore.putString("lastlaunchdate", daysAgo(2));
        assertTrue(launches("forEveryNDays", "1,days-8"));
        assertFalse(launches("forEveryNDays", "1,weeks-8"));
        assertFalse(launches("forEveryNDays", "3-8"));
        assertFalse(launches("forEveryNDays", "3,days-8"));

        // A remind-later entry for 101 dated today holds 2-8 back; dated three days back, 2-8
        // passes.
        PreferenceStore.putString("remindlatercampaigndetails", "101&2&" + daysAgo(0));
        assertFalse(launches("onRemindMeLater", "2-8"));
        PreferenceStore.putString("remindlatercampaigndetails", "101&2&" + daysAgo(3));
        assertTrue(launches("onRemindMeLater", "2-8"));

        // A coupon entry for 101 dated today blocks a value of 2 but not 0; three days back, 2
        // passes.
        PreferenceStore.putString("couponsdistributed", "101%" + daysAgo(0));
        assertFalse(launches("couponsPerUser", "2"));
        assertTrue(launches("couponsPerUser", "0"));
        PreferenceStore.putString("couponsdistributed", "101%" + daysAgo(3));
        assertTrue(launches("couponsPerUser", "2"));
    }

    @Test
    public void countRulesHoldBackAtTheirLimits() throws Exception {
        CyveriaCore.appContext = app;
        // With two launches, 2-8 and 1-8 pass but 3-8 fails; with three, 2-10 passes but 3-9 and
        // 3,5-7 fail.
        PreferenceStore.putInt("launchescount", 2);
        assertFalse(launches("numberOfLaunches", "3-8"));
        assertTrue(launches("numberOfLaunches", "2-8"));
        assertTrue(launches("numberOfLaunches", "1-8"));
        PreferenceStore.putInt("launchescount", 3);
        assertTrue(launches("numberOfLaunches", "2-10"));
        assertFalse(launches("numberOfLaunches", "3-9"));
        assertFalse(launches("numberOfLaunches", "3,5-7"));

        // showCampaignFor compares the second number of the campaignsprevious entry and
        // limitForRemindMeLater the third: 1 passes a limit of 2, 2 fails it, and a third number
        // of 1 fails a limit of 1.
        PreferenceStore.putString("campaignsprevious", "101-1-0");
        assertTrue(launches("showCampaignFor", "2-8"));
        PreferenceStore.putString("campaignsprevious", "101-2-0");
        assertFalse(launches("showCampaignFor", "2-8"));
        assertTrue(launches("limitForRemindMeLater", "1-8"));
        PreferenceStore.putString("campaignsprevious", "101-1-1");
        assertFalse(launches("limitForRemindMeLater", "1-8"));
    }

    @Test
    public void impressionsAndRemindLaterDatesAreKeptPerCampaign() throws Exception {
        CyveriaCore.appContext = app;
        // Views recorded for campaign 1 are not counted for 101: campaign 101 passes after one
        // view of its own and fails after its second.
        PreferenceStore.putString("campaignsprevious", "1-1-0");
        CyveriaCore.recordCampaignView("101", false);
        CyveriaCore.recordCampaignView("1", false);
        assertTrue(launches("showCampaignFor", "2-8"));
        CyveriaCore.recordCampaignView("101", false);
        assertFalse(launches("showCampaignFor", "2-8"));

        CampaignDetails campaign = new CampaignDetails();
        campaign.CampaignId = "101";
        campaign.onRemindMeLater = "2-8";
        PreferenceStore.putString("remindlatercampaigndetails", "1&2&" + daysAgo(3));
        // In both cases remindLater leaves an entry that holds 2-8 back; in the second case it
        // refreshes a 101 entry that would pass at three days back.
        CyveriaAPI.remindLater(campaign);
        assertFalse(launches("onRemindMeLater", "2-8"));
        PreferenceStore.putString("remindlatercampaigndetails", "101&2&" + daysAgo(3));
        CyveriaAPI.remindLater(campaign);
        assertFalse(launches("onRemindMeLater", "2-8"));
    }
}
