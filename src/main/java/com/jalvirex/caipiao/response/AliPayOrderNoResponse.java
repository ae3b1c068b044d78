/*
 * Response for an order-number request whose payment details arrive as an encrypted string in
 * "data". fromjson reads code and message directly, decrypts "data" with DesUtils.decrypt3DES and
 * passes the plain text to readInfo, which fills the six-field info object. Both readers are
 * lenient and skip unknown keys.
 */
package com.jalvirex.caipiao.response;

import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.jalvirex.caipiao.commons.util.DesUtils;

import java.io.IOException;
import java.io.StringReader;

public class AliPayOrderNoResponse extends BasicResponse {
	private static final long serialVersionUID = -390883857512526835L;

	@Expose
	public AliPayOrederNoInfo data;

	public class AliPayOrederNoInfo {
		@Expose
		public String partner;

		@Expose
		public String seller_email;

		@Expose
		public String trade_no;

		@Expose
		public String payment_amount;

		@Expose
		public String notify_url;

		@Expose
		public String subject;
	}

	/**
	 * This string concatenation reads every field of data, so it runs only after fromjson has
	 * filled data.
	 */
	public String toString() {
		return code + "" + "-" + message + "-" + data.partner + "-"
				+ data.seller_email + "-" + data.trade_no + "-"
				+ data.payment_amount + "-" + data.notify_url + "-"
				+ data.subject;
	}

	// Fills this response from the JSON; the "data" value arrives encrypted
	public BasicResponse fromjson(String jsonString) {
		// Each parse opens its own reader over the whole string, so no state carries over between
		// calls.
		JsonReader reader = new JsonReader(new StringReader(jsonString));
		// Lenient mode lets the reader accept JSON that is not strictly well formed instead of
		// failing at once.
		reader.setLenient(true);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("code")) {
					// The code is read as an int; if the key is missing, code keeps the -1 default
					// from BasicResponse.
					code = reader.nextInt();
				} else if (tagName.equals("message")) {
					message = reader.nextString();
				} else if (tagName.equals("data")) {
					// The value must be a string: it is decrypted first and then parsed as a
					// separate JSON object by readInfo.
					data = readInfo(DesUtils.decrypt3DES(reader
							.nextString()));
				} else {
					// Unknown keys are skipped, so {"code":0,"extra":1} still parses and sets only
					// code.
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The reader is closed in finally, on both success and failure.
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns this instance, possibly partly filled, so callers should check code and data.
		return this;
	}

	/**
	 * Parses decrypted JSON into a new info object, leaving unknown keys and any absent fields
	 * null; IOException propagates to fromjson.
	 */
	public AliPayOrederNoInfo readInfo(String jsonString) throws IOException {
		AliPayOrederNoInfo info = new AliPayOrederNoInfo();
		JsonReader reader = new JsonReader(new StringReader(jsonString));
		reader.setLenient(true);
		reader.beginObject();
		while (reader.hasNext()) {
			String tagName = reader.nextName();
			if (tagName.equals("partner")) {
				info.partner = reader.nextString();
			} else if (tagName.equals("seller_email")) {
				info.seller_email = reader.nextString();
			} else if (tagName.equals("trade_no")) {
				info.trade_no = reader.nextString();
			} else if (tagName.equals("payment_amount")) {
				info.payment_amount = reader.nextString();
			} else if (tagName.equals("notify_url")) {
				info.notify_url = reader.nextString();
			} else if (tagName.equals("subject")) {
				info.subject = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return info;
	}

}
