// Stand-in for the Weibo SDK's error model (a service that is not here): reads an error answer's
// error_code and error.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
	public String error;
	public String error_code;

	/** Returns null when the text is not a JSON object. */
	public static ErrorInfo parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			ErrorInfo info = new ErrorInfo();
			info.error = object.optString("error", "");
			info.error_code = object.optString("error_code", "");
			return info;
		} catch (JSONException e) {
			return null;
		}
	}
}
