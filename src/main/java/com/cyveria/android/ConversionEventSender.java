/*
 * Sends one conversion event through ApiClient's SaveConversionEvent action, with name, status,
 * transaction id and extra info in that order; empty or null extra info is sent as null.
 */
package com.cyveria.android;

import org.json.JSONObject;

final class ConversionEventSender
{
	protected static void sendConversionEvent(String conversionActionName, String conversionActionStatus,
			String transactionId, JSONObject extraInfo)
	{
		String ExtraInfo = extraInfo != null && extraInfo.length() != 0 ? extraInfo.toString() : null;
		new ApiClient(CyveriaCore.appContext).executeAction(
				SdkUtils.ApiEndpoint.SaveConversionEvent, new String[]{conversionActionName, conversionActionStatus,
				transactionId, ExtraInfo});
	}
}
