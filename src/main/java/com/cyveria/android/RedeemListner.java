/*
 * Callback told whether a redeem request succeeded.
 */
package com.cyveria.android;

public interface RedeemListner {

	void onRedeemResponse(boolean isSuccess);
}
