/*
 * Sends HTTP requests that carry device headers and turns the JSON replies into typed objects with
 * Gson. In the GET-style path, getText turns a parameter object into a string map, signs it, and
 * appends the signature to the URL as zctcode. The form path, postFormText, folds the parameters
 * into the query string instead. parseApiResponse runs session-expiry and error-code checks before
 * mapping the reply. The raw parsers (parseRawJson, parseJson) skip those checks, and so do the
 * entity posts.
 */
package com.jalvirex.caipiao.net;

import android.text.TextUtils;
import android.util.Log;

import com.a.a.a_2;
import com.a.a.b_2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvirex.caipiao.commons.util.AppInfoUtil;
import com.jalvirex.caipiao.commons.util.CryptoUtils;
import com.jalvirex.caipiao.commons.util.DeviceInfo;
import com.jalvirex.caipiao.core.SessionManager;
import com.jalvirex.caipiao.core.UserPrefs;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.EnvelopeGrabResponse;
import com.jalvirex.caipiao.response.ErrorCodeResp;
import com.jalvirex.caipiao.response.ScheduleResponse;
import com.jalvirex.caipiao.response.SquareResponse;
import com.jalvirex.caipiao.response.WeiboUserShowResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	static Gson gson = new Gson();

	public static <T> T getObject(String url, Object obj, Class<?> clazz) {
		return parseApiResponse(getText(url, obj), clazz);
	}

	public static String getText(String url, Object postmap) {

		Gson json = new Gson();
		// The Gson round-trip turns the fields of a plain object into a String-to-String map. An
		// empty map skips the signature, so the URL gets no zctcode.
		Map<String, String> paramsMap = json.fromJson(json.toJsonTree(postmap), new QueryMapType().getType());
		if (paramsMap.size() > 0) {
			String zctcode = buildSignature(paramsMap);
			url = url + "?zctcode=" + zctcode;
		}

		b_2 request = buildRequest(url);
		com.a.a.b.a params = new com.a.a.b.a(paramsMap);
		// With a null object, buildUrl only logs and returns the URL unchanged, so the parameters
		// travel separately from the signed URL.
		return (String) request.b(buildUrl(url, null), params);
	}

	
	public static String postEntityText(String url, HttpEntity entity) {

		b_2 request = buildRequest(url);
		return (String) request.a(url, null, entity, null);
	}

	public static <T> T postEntityObject(String url, HttpEntity entity,
			Class<?> clazz) {

		return parseRawJson(postEntityText(url, entity), clazz);
	}

	// Signs the parameters: sorted "key=value" pairs, including the app key and session id, joined by "&" and hashed
	private static String buildSignature(Map<String, String> postParams) {
		Map<String, String> requestParams = new HashMap<String, String>(
				postParams);
		// The key and session id go into a copy, so they are hashed but never sent as parameters.
		requestParams.put("key", CryptoUtils.deriveKey());
		requestParams.put("session_id", UserPrefs.getPhpSessionId());
		List<String> asList = new ArrayList<String>();
		for (String key : requestParams.keySet()) {
			asList.add(key);
		}
		// Sorting makes the signature independent of HashMap order. For example, {b=2, a=1} with
		// key K and session S becomes "a=1&b=2&key=K&session_id=S" before hashing. A null value is
		// appended as the text "null".
		java.util.Collections.sort(asList);

		StringBuilder paramsBuilder = new StringBuilder();
		for (int i = 0; i < asList.size(); i++) {
			paramsBuilder.append(asList.get(i));
			paramsBuilder.append("=");
			paramsBuilder.append(requestParams.get(asList.get(i)) + "&");
		}
		// Drops the trailing "&" left by the loop.
		String secreteKey = paramsBuilder.toString().substring(0,
				paramsBuilder.toString().length() - 1);
		return CryptoUtils.md5(secreteKey);

	}

	
	
	private static <T> T parseApiResponse(String jsonStr, Class<?> clazz) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			// optInt gives 0 when "code" is absent, so only an explicit -500 starts expiry
			// handling, and parsing continues afterwards. Text that is not JSON makes the method
			// return null.
			if(-500 == json.optInt("code")) {
				SessionManager.getInstance().handleExpired(
						XSHApplication.instance);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		
		JsonObject jsonElement = gson.fromJson(jsonStr, JsonObject.class);
		// These four response classes skip the checks for the presence and value of "code".
		if(clazz != WeiboUserShowResponse.class && clazz != SquareResponse.class && clazz != EnvelopeGrabResponse.class && clazz != ScheduleResponse.class) {
			if (!jsonElement.has("code"))
				throw new ResponseFormatException(jsonElement.toString());
			
			
			// getAsString makes a numeric 1 and a string "1" match alike; either code, or 401,
			// becomes an ErrorCodeException carrying the parsed body.
			if (jsonElement.get("code").getAsString().equals("1") || jsonElement.get("code").getAsString().equals("401") ) {
				ErrorCodeResp errorCode = gson.fromJson(jsonElement,
						ErrorCodeResp.class);
				throw new ErrorCodeException(errorCode, jsonElement.toString());
			}
			
		}
		// Unchecked cast: the caller's T must match clazz, or a ClassCastException appears at the
		// call site.
		return (T) gson.fromJson(jsonElement, clazz);
	}

	
	private static <T> T parseRawJson(String jsonStr, Class<?> clazz) {
		JsonObject jsonElement = gson.fromJson(jsonStr, JsonObject.class);
		return (T) gson.fromJson(jsonElement, clazz);
	}

	public static <T> T parseJson(String jsonString, Class<?> clazz) {

		JsonObject jsonElement = gson.fromJson(jsonString, JsonObject.class);
		return (T) gson.fromJson(jsonElement, clazz);
	}

	public static String postFormText(String url, Object postObj) {
		b_2 request = buildRequest(url);
		url = buildUrl(url, postObj);
		return (String) request.a(url);
	}

	public static <T> T postFormObject(String url, Object postObj,
			Class<?> clazz) {
		return parseRawJson(postFormText(url, postObj), clazz);
	}

	public static <T> T postObject(String url, Object postObj, Class<?> clazz) {
		return parseApiResponse(postFormText(url, postObj), clazz);
	}

	public static b_2 buildRequest(String url) {

		b_2 request = new b_2();

		String deviceId = DeviceInfo.getDeviceId();
		// A null device id is normalised to an empty header value.
		deviceId = null == deviceId || "".equals(deviceId) ? "" : deviceId;

		request.a("imei", deviceId);
		request.a("macid",
				TextUtils.isEmpty(DeviceInfo.getMacAddress2()) ? ""
						: DeviceInfo.getMacAddress2());
		request.a("Device-Id", DeviceInfo.getDeviceSignature());

		request.a("User-Agent", AppInfoUtil.getUserAgent());
		request.a(a_2.a().b());
		try {
			// HTTPS URLs get the default SSLSocketFactory. A malformed URL is only printed, and
			// the request is returned without it.
			if ("https".equals(new URL(url).getProtocol().toLowerCase())) {
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				request.a(sf);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return request;
	}

	public static String buildUrl(String url, Object postObj) {
		if (null != postObj) {
			Gson temp = new Gson();
			Map<String, String> postMap = null;
			postMap = temp.fromJson(temp.toJsonTree(postObj), new BodyMapType().getType());
			postMap = null == postMap ? new HashMap<String, String>() : postMap;

			// If the URL already has a query, the encoded parameters are appended after "&";
			// otherwise b_2.c builds the URL.
			url = url.contains("?") ? url
					+ "&"
					+ new com.a.a.b.a(postMap).c()
					: b_2.c(url, new com.a.a.b.a(postMap));
			Log.d("url", url);
		}else {
			Log.d("url", url);
		}
		return url;
	}
}
