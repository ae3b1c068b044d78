/*
 * Loads the more-options configuration with a parameterless GET parsed into ConfigurationResponse,
 * using BaseNetTask's dialog handling.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.ConfigurationResponse;

public class ConfigTask extends BaseNetTask<Void, Void, ConfigurationResponse>{

	public ConfigTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}
	@Override
	protected ConfigurationResponse doRequest(Void... params)
			throws Throwable {
		return NetClient.getAndParse("http://app.lottery.example/v1.0/config/more_options", null,
				ConfigurationResponse.class);
	}

}
