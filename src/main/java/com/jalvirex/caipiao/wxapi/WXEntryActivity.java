/*
 * Hosts a web page and routes its share buttons, WeChat callbacks and payment results. Button
 * clicks post numbered messages to messageHandler. onMessage starts a DataLoadTask for share kinds
 * 1 to 3, and on message 5 it stores the path and calls share(), which opens the share screen or
 * sends a WeChat webpage message through showShare. The fields shareType and shareMode must be set
 * by an earlier message before message 5 arrives. WeChat callbacks reach onReq and onResp through
 * handleIntent in setupViews and onNewIntent, and repayment and UnionPay results end in
 * finishWithRefresh or a dialog.
 */
package com.jalvirex.caipiao.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.minevio.pay.e.o;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.StorageDirUtil;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.task.OrderRepayTask;
import com.jalvirex.caipiao.module.DataLoadTask;
import com.jalvirex.caipiao.request.OrderRePayRequest;
import com.jalvirex.caipiao.response.OrderPayResponse;
import com.jalvirex.caipiao.ui.BasicWebviewActivity;
import com.jalvirex.caipiao.ui.XSHShareActivity;

@SuppressLint("NewApi")
public class WXEntryActivity extends BasicWebviewActivity implements IWXAPIEventHandler {

	/**
	 * Created and registered in setupViews; showShare, onNewIntent and onDestroy rely on it
	 * already being set.
	 */
	private IWXAPI wxApi;
	/**
	 * Selects the branch in share(): 1 opens the share screen, and 2 or 3 send to WeChat; the
	 * initial 0 does nothing.
	 */
	private int shareType = 0;
	/**
	 * "person" sends to a single chat, while any other value, including null, sends to the
	 * timeline.
	 */
	private String shareMode;
	/**
	 * Set from msg.obj on message 5; showShare only logs it.
	 */
	private String sharePath;
	
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		Bundle data = msg.getData();
		switch (msg.what) {
		// Messages 4 and 5 are not posted by this class; 4 shows the loading indicator and 5 hides
		// it before sharing.
		case 4:
			showDefaultLoading();
			break;
		case 5:
			dismissLoading();
			// msg.obj must be a String or null, otherwise the cast throws ClassCastException.
			sharePath = (String) msg.obj;
			share();
			break;
		case 1:
			// Each share kind records shareType, and for kinds 2 and 3 also shareMode, before
			// starting the DataLoadTask, so share() sees these values when message 5 comes back.
			shareType = 1;
			DataLoadTask dataLoadTask = new DataLoadTask(this, messageHandler, shareBar);
			dataLoadTask.execute();
			break;
		case 2:
			shareType = 2;
			// A missing key yields null, which showShare treats as a timeline share.
			shareMode = data.getString("shareMode");
			DataLoadTask dataLoadTask1 = new DataLoadTask(this, messageHandler, shareBar);
			dataLoadTask1.execute();
			break;
		case 3:
			shareType = 3;
			shareMode = data.getString("shareMode");
			DataLoadTask dataLoadTask2 = new DataLoadTask(this, messageHandler, shareBar);
			dataLoadTask2.execute();
			break;
		case 6:
			 // Copies shareUrl to the clipboard instead of sharing, but still overwrites shareType
			 // and shareMode, so a later message 5 would share with these values.
			 shareType = 3;
			 shareMode = data.getString("copy");
			 ClipboardManager cmdCopy = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
			 cmdCopy.setText(shareUrl);
			 showToastText(this.getResources().getString(R.string.share_order_copy));
			break;
			
		}
	}
	
	@Override
	protected void onPayFinished() {
		// Repayment completion closes the page and signals the caller to refresh.
		finishWithRefresh();
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		Logger.log("WxEntryActivity...%1s", 0);
		// The API must exist before handleIntent, because a callback it delivers can reach
		// showShare, which uses wxApi.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(getIntent(), this);
		super.setupViews(savedInstanceState);
	}

	@Override
	public View createContentView() {
		return super.createContentView();
	}

	@Override
	protected void onButtonClick(View view) {
		super.onButtonClick(view);
		Message msg = new Message();
		Bundle data = new Bundle();
		// Both WeChat buttons post message 2 and differ only in shareMode; the weibo button posts
		// message 1 with an empty bundle.
		switch (view.getId()) {
		case R.id.play_detail_share_weibo:
			msg.what = 1;
			msg.setData(data);
			messageHandler.sendMessage(msg);
			break;
		case R.id.play_detail_share_wechat:
			msg.what = 2;
			data.putString("shareMode", "person");
			msg.setData(data);
			messageHandler.sendMessage(msg);
			break;
		case R.id.play_detail_share_wechatmoments:
			msg.what = 2;
			data.putString("shareMode", "moment");
			msg.setData(data);
			messageHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		// The isEmpty check guards the equals call against a null extra; only callers passing
		// from="Square" get a reload.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("from")) && getIntent().getStringExtra("from").equals("Square")) {
			webView.reload();
		}
	}
	
	private void share() {
		// Types 2 and 3 both go to showShare, and any other value does nothing.
		switch (shareType) {
		case 1:
			openShareScreen();
			break;
		case 2:
			showShare();
			break;
		case 3:
			showShare();
			break;
		}
	}

	private void openShareScreen() {
		Intent intent = new Intent(this, XSHShareActivity.class);
		startActivity(intent);
	}
	
	

	// 分享给朋友和朋友圈
	private void showShare() {
		Logger.log("start weixin share message, path[%1s], mode[%2s]", sharePath, shareMode);
		// Returns early with a toast when WeChat is missing, so no request is built.
		if (!wxApi.isWXAppInstalled()) {
			showToastText("您还未安装微信客户端");
			return;
		}
		// 分享对象 WXWebpageObject 网页 WXImageObject 图片 WXVideoObject 视频
		WXWebpageObject webpage = new WXWebpageObject();
		
		// A null shareUrl leaves webpageUrl unset.
		if (shareUrl != null) {
			
			webpage.webpageUrl = shareUrl;
		}

		// The saved screenshot is decoded and scaled toward 100×100; if the decode yields null,
		// thumbData is left empty.
		Bitmap thumb = createThumbnail(100, 100);

		// 将分享对象实例化，先跟进WXMediaMessage 这个类你会看到 本身就是一个实体信息， 最后传给远程触发对象SendMessageToWX.Req
		// 有了这个Req对象，就用这个Req对象有不同的参数可以分享多种信息
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		if ("person".equals(shareMode)) {
			// && binds tighter than ||, so this means from is "MyLottery" or from is "RoomS";
			// those single-chat shares get the order-detail title, and everything else uses the
			// page title.
			if (!TextUtils.isEmpty(from) && from.equals("MyLottery") || !TextUtils.isEmpty(from) && from.equals("RoomS")) {
				msg.title = getString(R.string.zct_order_detail);
			}else {
				msg.title = title;
			}
		} else {
			msg.title = title;
		}
		System.out.println("---description----"+description);
		msg.description = description;
		if (thumb != null) {
			// thumbData takes the byte form returned by o.a.
			msg.thumbData = o.a(thumb, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Unique per call: "webpage" followed by the current millisecond count.
		req.transaction = buildTransaction("webpage");
		req.message = msg;

		// The same shareMode test as the title: "person" goes to a chat session, and anything else
		// goes to the timeline.
		if ("person".equals(shareMode)) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		// The outcome comes back later through onResp.
		wxApi.sendReq(req);
	}

	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, reads only the dimensions, then
	 * the sample size is computed and the second pass decodes the pixels in ARGB_4444. Both passes
	 * must read the same file path.
	 */
	private Bitmap createThumbnail(int w, int h) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(StorageDirUtil.getStorageDir(this).getPath() + "/xshshot.jpg", options);

		options.inSampleSize = calculateInSampleSize(options, w, h);
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inJustDecodeBounds = false;
		final Bitmap image = BitmapFactory.decodeFile(StorageDirUtil.getStorageDir(this).getPath() + "/xshshot.jpg", options);
		return image;
	}

	/**
	 * Scales only when a side exceeds the request, dividing the shorter side by its request and
	 * rounding; equal sides use the width. Example: 800×600 against 100×100 gives
	 * round(600/100)=6, and 120×90 gives round(0.9)=1, so no scaling.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > requestHeight || width > requestWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) requestHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) requestWidth);
			}
		}
		return inSampleSize;
	}

	private String buildTransaction(String type) {
		// A null type gives just the millisecond count.
		if (type == null) return String.valueOf(System.currentTimeMillis());
		return type + System.currentTimeMillis();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log("WXEntryActivity %1s", "onNewIntent");
		// setIntent keeps getIntent current for onRightClick and finishWithRefresh before the new
		// intent's WeChat callback is dispatched.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onReq(BaseReq req) {
		// Only a WeChat request for message content triggers a share; other request types are
		// ignored.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			showShare();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = null;
		// Known codes map to their own strings and all others to a generic result; the activity
		// then closes in every case.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = getResources().getString(R.string.share_success);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = getResources().getString(R.string.share_cancel);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = getResources().getString(R.string.share_denied);
			break;
		default:
			result = getResources().getString(R.string.share_result);
			break;
		}
		showToastText(result);
		finish();
	}

	@Override
	protected void onDestroy() {
		Logger.log("WXEntryActivity %1s", "onDestory");
		super.onDestroy();
		// Runs after super.onDestroy, so wxApi must still be non-null here.
		wxApi.unregisterApp();
	}
	
	@Override
	protected void startAlipay() {
		// The Alipay path reuses the repay request with the current orderId.
		rePayOrder(orderId);
	}

	@Override
	public void rePayOrder(String order_id) {
		OrderRePayRequest request = new OrderRePayRequest();
		request.order_id = order_id;
		new OrderRepayTask(this, true, true) {
			
			@Override
			protected void onSuccess(OrderPayResponse result) {
				// 0 marks the order changed, shows a toast and closes with refresh. 601 replaces
				// orderId with the first returned order and opens a recharge dialog with the
				// parsed amount. Other codes mark the order changed and show the server message.
				switch (result.code) {
				case 0:
					orderChanged = true;
					showToastText("下单成功");
					finishWithRefresh();
					break;
				case 601:
					orderId=result.data.get(0).order_id;
					// parseFloat throws NumberFormatException when recharge_amount is not numeric,
					// and get(0) needs a non-empty data list.
					showRechargeDialog(result.message, Float.parseFloat(result.data.get(0).recharge_amount), orderId);
					break;
				default:
					orderChanged = true;
					showPrompt(result.message);
					break;
				}
			}
		}.execute(request);
	}
	
	private void finishWithRefresh() {
		Intent intent = getIntent();
		// The "isrefersh" key is spelled as written, and the caller must read the same key.
		intent.putExtra("isrefersh", true);
		// Returns the original intent, now carrying the refresh flag, as the result.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	 // 支付结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**************************************************
         * 说明：
         *      支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         *      支付成功的交易信息，需要调用查询接口获取以返回数据为准
         **************************************************/
        if (data != null) {
            String msg = "";
            // getExtras() must be non-null whenever data is present; a result with null data does
            // nothing here.
            String str = data.getExtras().getString("pay_result");
            if (!TextUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("success")) {
                    // 结果result_data为成功时，去商户后台查询一下再属最终支付成功
                    checkPayStatus(tradeNo, "UnionPayMobileApp");
                } else {
                    // Any other non-empty value still shows the dialog, but with an empty message.
                    if (str.equalsIgnoreCase("fail")) {
                        msg = "支付失败！";
                    } else if (str.equalsIgnoreCase("cancel")) {
                        msg = "用户取消了支付";
                    }
                    XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(this);
        			builder.setTitle3("支付结果通知");
        			builder.setMessage(msg);
        			builder.setInverseBackgroundForced(true);
        			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					dialog.dismiss();
        				}
        			});
        			builder.create().show();
                }
                
            }
        }
    }
    
    @Override
    public void onPayCallback(Activity activity, String tn) {
    	// Starts the UnionPay plugin with transaction number tn and mode "00"; its result arrives
    	// in onActivityResult.
    	UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, "00");
    }
	
	
}
