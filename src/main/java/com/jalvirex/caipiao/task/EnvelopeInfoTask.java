/*
 * Looks up an envelope by id: an EnvelopeInfoRequst with only id set is sent with
 * getAndParseChecked, and the reply comes back as EnvelopeInfoResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.EnvelopeInfoRequst;
import com.jalvirex.caipiao.response.EnvelopeInfoResponse;

public class EnvelopeInfoTask extends
		BaseNetTask<Void, Void, EnvelopeInfoResponse> {

	private String envelopeId;

	public EnvelopeInfoTask(Context context, boolean showWaittingDialog,
			String envelopeId) {
		super(context, showWaittingDialog);
		this.envelopeId = envelopeId;
	}

	@Override
	protected EnvelopeInfoResponse doRequest(Void... arg0) throws Throwable {

		EnvelopeInfoRequst request = new EnvelopeInfoRequst();
		request.id = envelopeId;
		// The same request class feeds EnvelopeGrabTask, but here it goes out as a GET instead of
		// being posted.
		return NetClient.getAndParseChecked("http://app.lotteryservice.example/envelope/info",
				request, EnvelopeInfoResponse.class);
	}

}
