/*
 * Sends app requests and turns their JSON replies into typed objects. newClient builds a request
 * object carrying device values. postForm and getString send through it, and the parse helpers
 * deserialize the reply with one shared Gson instance. Before deserializing, parseChecked and
 * parseAndCheck run checkErrorCode. It throws ErrorCodeException for code "1", and for code "401"
 * it first clears the stored login, notifies receivers and opens the login screen. POST requests
 * are signed by hashing the sorted parameters together with the DES key string and the session id,
 * and that hash is added to the URL as zctcode.
 */
package com.jalvirex.caipiao.net;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.a.a.a_2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalvirex.caipiao.commons.util.AppInfo;
import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.commons.util.DeviceUtil;
import com.jalvirex.caipiao.core.ActivityStackManager;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.response.ErrorCodeResp;
import com.jalvirex.caipiao.ui.LoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NetClient {

	/**
	 * Carries the server's error reply: errorResp is the reply deserialized as ErrorCodeResp, and
	 * the message is the raw JSON text, so callers can read either form.
	 */
	public static class ErrorCodeException extends RuntimeException {

		private static final long serialVersionUID = 1L;
		public ErrorCodeResp errorResp;

		public ErrorCodeException(ErrorCodeResp resp, String string) {
			super(string);
			this.errorResp = resp;
		}
	}

	public static class ParseException extends RuntimeException {
		private static final long serialVersionUID = 1L;

	}

	public static class ServerException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Every parse and map conversion here uses this instance. The parse helpers cast its result to
	 * the caller's T without a check, so a mismatched clazz fails only where the result is used as
	 * T.
	 */
	static Gson gson = new Gson();

	/**
	 * Deserializes without any code check, so error replies come back as ordinary objects of
	 * clazz.
	 */
	public static <T> T parse(String string, Class<?> clazz) throws ParseException, ErrorCodeException {
		JsonObject obj = gson.fromJson(string, JsonObject.class);
		return (T) gson.fromJson(obj, clazz);
	}
	/**
	 * 只是为了错误码是-500做的特殊处理
	 */
	private static <T> T parseChecked(String string, Class<?> clazz) throws ParseException, ErrorCodeException {
		// optInt yields 0 when code is missing or not numeric, so only an explicit -500 reaches
		// the server-error handler. Text that is not a JSON object is rethrown as ParseException
		// with the JSONException as its cause.
		try {
			JSONObject jsonObject = new JSONObject(string);
			int code = jsonObject.optInt("code");
			if (-500 == code) {
				ActivityStackManager.getInstance().onServerError(XSHApplication.instance);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw (ParseException) new ParseException().initCause(e);
		}
		JsonObject obj = gson.fromJson(string, JsonObject.class);
		// Runs after the -500 hook, so a -500 reply still goes on through the code check and
		// deserialization.
		checkErrorCode(obj);
		return (T) gson.fromJson(obj, clazz);
	}
	/**
	 * Does what parseChecked does without the -500 hook; getAndParseChecked and uploadAndParse go
	 * through here.
	 */
	private static <T> T parseAndCheck(String string, Class<?> clazz) throws ParseException, ErrorCodeException {
		JsonObject obj = gson.fromJson(string, JsonObject.class);
		checkErrorCode(obj);
		return (T) gson.fromJson(obj, clazz);
	}

	/**
	 * code is compared as a string, so both 1 and "1" in the reply match. Replies without code, or
	 * with any other code, pass through with no effect.
	 */
	public static void checkErrorCode(JsonObject obj) {
		if (obj.has("code")) {
			if (obj.get("code").getAsString().equals("1")) {
				throw new ErrorCodeException(gson.fromJson(obj, ErrorCodeResp.class), obj.toString());
			} else if (obj.get("code").getAsString().equals("401")) {
				// session no longer valid: open login, clear local state and tell listeners to refresh
				Intent intent = new Intent();
				// The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
				// required to start LoginActivity from it.
				intent.setClass(XSHApplication.instance, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				XSHApplication.instance.startActivity(intent);
				UserSession.clearUserData();
				OperationDataManager.getInstance().clearOrderLists();
				UserSession.setLoginInfo("");
				Intent intent3 = new Intent(
						"com.jalvirex.caipiao.RECEIVER");
				intent3.putExtra("isrefresh", true);
				XSHApplication.instance.sendBroadcast(intent3);
				Intent intent4 = new Intent(
						"com.jalvirex.caipiao.BaskRECEIVER");
				intent4.putExtra("isrefresh", true);

				XSHApplication.instance.sendBroadcast(intent4);
				Intent intent5 = new Intent(
						"com.jalvirex.caipiao.ROOMLISTBROADCAST");
				// This receiver's extra is spelled isRefresh, while the two above use isrefresh;
				// each receiver must read its matching key.
				intent5.putExtra("isRefresh", true);

				XSHApplication.instance.sendBroadcast(intent5);
				Pushservice.stopAndRestartPushService(XSHApplication.instance);
				AppState.reset();
				// Throws after the cleanup, so the caller never treats a 401 reply as a success.
				throw new ErrorCodeException(gson.fromJson(obj, ErrorCodeResp.class), obj.toString());

			}
		}
	}

	public static <T> T postAndParse(String requestUrl, Object params, Class<?> clazz) throws ParseException, IOException {
		return parseChecked(postForm(requestUrl, params), clazz);
	}

	/**
	 * Params are flattened to a string map through a Gson tree, and the same map is both signed
	 * and handed on as the form. A non-empty map adds ?zctcode=<signature> to the URL.
	 * appendParams with null params returns that URL unchanged apart from logging it.
	 */
	public static String postForm(String requestUrl, Object params) throws IOException {
		Map<String, String> map = gson.fromJson(gson.toJsonTree(params), new TypeToken<Map<String, String>>() {

		}.getType());

		if (map.size() > 0) {
			requestUrl += ("?zctcode=" + signParams(map));
		}
		return (String) newClient(requestUrl).b(appendParams(requestUrl, null), new com.a.a.b.a(map));
	}

	/**
	 * Works on a copy, so the added key and session_id never reach the form map. Keys sort in
	 * String order, so uppercase comes before lowercase. For example, {b=2, a=1} with key K and
	 * session S signs "a=1&b=2&key=K&session_id=S" and returns its MD5 hex. A null value is
	 * appended as the text null.
	 */
	private static String signParams(Map<String, String> map) {
		Map<String, String> params = new HashMap<String, String>(map);
		params.put("key", DesUtils.getKeyString());
		params.put("session_id", UserSession.getPhpSessionId());
		List<String> paramsList = new ArrayList<String>();
		for (String s : params.keySet()) {
			paramsList.add(s);
		}
		Collections.sort(paramsList);
		StringBuilder strBuilder = new StringBuilder();
		for (int i = 0; i < paramsList.size(); i++) {
			String key = paramsList.get(i);
			strBuilder
					.append(key)
					.append("=")
					.append(params.get(paramsList.get(i))).append("&");
		}
		// Drops the trailing &. The copy always holds key and session_id, so the builder is never
		// empty here.
		String signString = strBuilder.toString().substring(0,strBuilder.toString().length()-1);
		return DesUtils.md5Hex(signString);

	}

	public static <T> T getAndParse(String requestUrl, Object params, Class<?> clazz) throws ParseException, IOException {
		return parseChecked(getString(requestUrl, params), clazz);
	}
	/**
	 * Unlike getAndParse, this skips the -500 hook but still runs checkErrorCode.
	 */
	public static <T> T getAndParseChecked(String requestUrl, Object params, Class<?> clazz) throws ParseException, IOException {
		return parseAndCheck(getString(requestUrl, params), clazz);
	}

	public static <T> T uploadAndParse(String requestUrl, HttpEntity entity, Class<?> clazz) throws ParseException, IOException {
		return parseAndCheck(upload(requestUrl, entity), clazz);
	}

	/**
	 * With null params the URL is returned as is. Otherwise params are flattened to a string map,
	 * and a null map becomes empty. A URL that already holds ? gets the map appended after &,
	 * while any other URL is passed with the map to b_2.c.
	 */
	public static String appendParams(String requestUrl, Object params) {
		String url;
		if (params == null) {
			url = requestUrl;
			Log.d("url", url);
		} else {
			Map<String, String> map = gson.fromJson(gson.toJsonTree(params), new TypeToken<Map<String, String>>() {
			}.getType());
			if (map == null) {
				map = new HashMap<String, String>();
			}
			if (requestUrl.contains("?")) {
				url = requestUrl + "&" + new com.a.a.b.a(map).c();
			} else {
				url = com.a.a.b_2.c(requestUrl, new com.a.a.b.a(map));
			}
			Log.d("url", url);
		}
		return url;
	}

	public static String getString(String requestUrl, Object params) throws IOException {
		return (String) newClient(requestUrl).a(appendParams(requestUrl, params));
	}

	public static String upload(String requestUrl, HttpEntity entity) throws IOException {
		return (String) newClient(requestUrl).a(requestUrl, null, entity, null);
	}

	/**
	 * The url argument is not read. Each call makes a fresh object with the device values set
	 * under fixed names.
	 */
	public static com.a.a.b_2 newClient(String url) {
		com.a.a.b_2 client = new com.a.a.b_2();
		// A null or empty IMEI or MAC falls back to the text NaN; Device-Id and Device-No are
		// passed as returned.
		client.a("imei", (DeviceUtil.getImei() != null && !"".equals(DeviceUtil
				.getImei()) ? DeviceUtil.getImei() : "NaN"));
		client.a("macid", (TextUtils.isEmpty(DeviceUtil.getMacAddress()) ? "NaN"
				: DeviceUtil.getMacAddress()));
		client.a("Device-Id", (DeviceUtil.getDeviceId()));
		client.a("Device-No", (DeviceUtil.getModel()));
		client.a("User-Agent", AppInfo.getUserAgent());
		client.a(a_2.a().b());
		return client;
	}
}
