/*
 * Callback that is handed a JSONObject describing a conversion event.
 */
package com.cyveria.android;

import org.json.JSONObject;

public interface ConversionEventListner {
	
	void onConversionEventSuccess(JSONObject event);
}
