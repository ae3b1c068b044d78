/*
 * Starts a WeChat payment for an order when the screen is created and reports the result.
 * createContentView reads orderId and money from the intent, checks that WeChat is installed and
 * runs payWftWeixin, which on success stores trade_no, hands the token to PayPlugin and sets paid.
 * The WeChat response comes in through onNewIntent to onResp, which checks the server status on
 * success or shows a cancel dialog. paid keeps a second payment from starting and is reset in
 * onDestroy.
 */
package com.jalvirex.caipiao.wxapi;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.minevio.pay.MainApplication;
import com.minevio.pay.model.b;
import com.minevio.pay.activity.PayPlugin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.task.WeixinOrderTask;
import com.jalvirex.caipiao.response.PayResponse;
import com.jalvirex.caipiao.ui.BasicActivity;

public class WXPayEntryActivity extends BasicActivity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	/**
	 * Read from the intent and passed to both the order task and the status check.
	 */
	private String orderId3 = "";
	private String money;
	/**
	 * Set only by a successful payWftWeixin, so onResp passes null when no order succeeded.
	 */
	private String tradeNo2;
	private boolean paid=false;

	@Override
	public void setupViews(Bundle savedInstanceState) {
	}

	@Override
	public View createContentView() {
		// Setup happens here because setupViews is empty; both branches return null.
		orderId3=getIntent().getStringExtra("orderId");
		money=getIntent().getStringExtra("money");
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		try {
			wxApi.handleIntent(getIntent(), this);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (!wxApi.isWXAppInstalled()) {
			new XSHAlertDialog.Builder(this)//
					.setTitle2(R.string.prompt)//
					.setMessage("请先安装微信客户端")//
					.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			return null;
		}
		if (!paid) {
			// money+"" turns a missing extra into the text "null".
			payWftWeixin(orderId3,money+"");	
		}
		return null;
	}

	@Override
	protected void onButtonClick(View view) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("WXPayEntryActivity", "onNewIntent");
		// An intent with type="finish" closes the screen; any other intent is treated as a WeChat
		// callback.
		if (intent != null && "finish".equals(intent.getStringExtra("type"))) {
			finish();
		} else {
			setIntent(intent);
			wxApi.handleIntent(intent, this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("WXPayEntryActivity", "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("WXPayEntryActivity", "onResp");
		System.out.println("-------resp.errCode-------" + resp.errCode);
		System.out.println("-------trade_no-------" + tradeNo2);
		System.out.println("--------orderId---------" + orderId3);
		// 0 triggers a server status check, -2 shows a cancel dialog, and other codes do nothing.
		if (resp.errCode == 0) {
			checkWeiXinPayStatus(tradeNo2, null, orderId3);
		}else if (resp.errCode == -2) {
			showResultDialog("取消支付");
		}
	}

	public final void showResultDialog(String msg) {
		// Stored in the inherited progressDialog field; OK closes the activity.
		progressDialog = new XSHAlertDialog.Builder(this)//
		.setTitle2(R.string.prompt)// 
		.setMessage(msg)//
		.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				finish();
			}
		}).show(); 
 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a slide-down animation; because onBackPressed is empty, this
		// is the only back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0, R.anim.translate_out_down);
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
	}
	
	private void payWftWeixin(String orderId,String money) {
        new WeixinOrderTask(WXPayEntryActivity.this, false,orderId,money) {
			@Override
			protected void onSuccess(PayResponse result) {
				// A null or non-zero response leaves paid false, so a later createContentView can
				// start another order.
				if(result!=null&&result.code == 0){
					tradeNo2 = result.data.trade_no;
					b minfo = new b();
					minfo.e(result.data.token_id);
					minfo.b(MainApplication.k);
					minfo.f("YOUR_WECHAT_APP_ID");
					PayPlugin.a(WXPayEntryActivity.this, minfo);
					paid=true;
				}
			}
        	
        }.execute();
    }
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			

			switch (msg.what) {

			}
			
		}

	};
	
	@Override
	protected void onDestroy() {
		paid=false;
		super.onDestroy();
	}
}
