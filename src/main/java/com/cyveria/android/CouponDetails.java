/*
 * Plain holder for one coupon's code, expiry, value and unit, plus its campaign's id and name.
 */
package com.cyveria.android;

public class CouponDetails {
	
	
	public String couponCode;
	public String couponExpiry;
	public String couponValue;
	public String couponUnit;
	public String campaignID;
	public String campaignName;
	
}
