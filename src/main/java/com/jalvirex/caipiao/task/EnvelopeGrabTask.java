/*
 * Sends a grab request for one envelope, POSTing an EnvelopeInfoRequst with only id set and
 * parsing the reply as EnvelopeGrabResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.EnvelopeGrabResponse;
import com.jalvirex.caipiao.response.EnvelopeInfoRequst;

public class EnvelopeGrabTask extends
		BaseNetTask<Void, Void, EnvelopeGrabResponse> {

	private String envelopeId;

	public EnvelopeGrabTask(Context context, boolean showWaittingDialog,
			String envelopeId) {
		super(context, showWaittingDialog);
		this.envelopeId = envelopeId;
	}

	@Override
	protected EnvelopeGrabResponse doRequest(Void... arg0) throws Throwable {

		EnvelopeInfoRequst request = new EnvelopeInfoRequst();
		request.id = envelopeId;
		// Uses POST, unlike EnvelopeInfoTask, which sends the same request type with a checked
		// GET.
		return NetClient.postAndParse("http://app.lotteryservice.example/envelope/grab",
				request, EnvelopeGrabResponse.class);
	}

}
