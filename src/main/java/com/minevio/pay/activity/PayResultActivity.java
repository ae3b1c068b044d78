/*
 * Shows the outcome of a payment for one PayOrder and reports back when the user leaves the
 * screen. A caller launches it through start, which puts the order into the intent under "order".
 * onCreate reads the order back, binds the views through Resourcemap ids, fills in the fields, and
 * swaps the product icon and row title according to the pay type. Every exit path reports through
 * PayResultNotifier before finishing: the finish text, the back row, the complete button and the
 * hardware back key. Each one calls notifyResult when the order is paid and notifyStatus
 * otherwise.
 */
package com.minevio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevio.pay.MainApplication;
import com.minevio.pay.lib.Resourcemap;
import com.minevio.pay.model.PayOrder;
import com.minevio.pay.result.PayResultNotifier;
import com.minevio.pay.utils.PayUtils;

import java.text.NumberFormat;

import net.tsz.afinal.FinalBitmap;

public class PayResultActivity extends Activity 
{
	private TextView bodyView,mchOrderView,moneyView,orderStateView,transNoView;
	private TextView orderNoView,wxOrderView,orderTimeView,bankView,wxTitleView,mchView,finishView;
	private FinalBitmap imageLoader;
	PayOrder order;
	private ImageView payImageView,logoView;
	private Button completeButton;
	private LinearLayout logoLayout,imageLayout,mchLayout,backLayout;
	
	/**
	 * The order travels as a Serializable intent extra under the key "order", which onCreate reads
	 * back with getSerializableExtra.
	 */
	public static void start(PayOrder payOrder, Context context) 
	{
		Intent intent = new Intent();
		intent.putExtra("order", payOrder);
		intent.setClass(context, PayResultActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Thin wrapper over findViewById so every lookup below goes through one place; callers cast
	 * the result to the view type they expect the layout id to hold.
	 */
	protected View findView(int resId) {
		return findViewById(resId);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws once
		// content has been added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Resourcemap.getLayout_Result());
		// onCreate reads fields of order directly from here on, so the activity needs the "order"
		// extra set, as start does.
		order = (PayOrder) this.getIntent().getSerializableExtra("order");
		imageLoader = FinalBitmap.create(this);
		 // A failure to set the disk cache path is only logged, so the screen still opens and the
		 // image loader is still used below.
		 try {
			 imageLoader.configDiskCachePath(PayUtils.getCachePath());
		 } catch (Exception e) {
			 Log.e("", "configDiskCachePath failed ");
		 }
		transNoView = (TextView) findView(Resourcemap.getLayout_tv_pay_transNo());
		payImageView = (ImageView) findView(Resourcemap.getById_iv_pay_image());//支付产品的logo
		logoLayout = (LinearLayout) findView(Resourcemap.getById_pay_logo_lay());//商户logo布局
		imageLayout = (LinearLayout) findView(Resourcemap.getById_pay_img_lay());//支付成功布局
		logoView  = (ImageView) findView(Resourcemap.getById_pay_logo_title());//商户上送的logo
		orderNoView = (TextView) findView(Resourcemap.getLayout_tv_orderNo());//订単号
		orderTimeView = (TextView) findView(Resourcemap.getLayout_tv_order_time());//下単时间
		orderStateView = (TextView) findView(Resourcemap.getLayout_tv_order_state());//订单状态
		bankView = (TextView) findView(Resourcemap.getLayout_tv_tv_bank());
		moneyView = (TextView) findView(Resourcemap.getLayout_tv_money());
		findView(Resourcemap.getLayout_iv_payType());
		
		finishView = (TextView) findView(Resourcemap.getLayout_finsh());
		bodyView = (TextView) findView(Resourcemap.getLayout_tv_pay_body());
		mchOrderView = (TextView) findView(Resourcemap.getLayout_tv_pay_mch_order());
		wxOrderView = (TextView) findView(Resourcemap.getLayout_tv_pay_wx_order());
		wxTitleView = (TextView) findView(Resourcemap.getLayout_tx_pay_wx_title());//微信支付流水号title
		mchLayout = (LinearLayout) findView(Resourcemap.getLayout_rl_pay_mch());
		mchView = (TextView) findView(Resourcemap.getLayout_tv_pay_mch());
		backLayout = (LinearLayout) findView(Resourcemap.getLayout_layBack());
		completeButton = (Button) findView(Resourcemap.getLayout_pay_complete());
		// A non-empty logoUrl hides the pay-success image block, shows the merchant logo block and
		// loads the image into logoView through the image loader. Otherwise both blocks keep their
		// layout visibility.
		if(!"".equals(order.getLogoUrl())&&order.getLogoUrl()!=null)
		{
			imageLayout.setVisibility(View.GONE);
			logoLayout.setVisibility(View.VISIBLE);
			imageLoader.display(logoView,order.getLogoUrl());
		}
		//商户订单号为空时隐藏
		if(order.getMchOrderNo()!=null&&!order.getMchOrderNo().equals(""))
		{
			mchLayout.setVisibility(View.VISIBLE);
			mchOrderView.setText(order.getMchOrderNo());
		}
		else
		{
			mchLayout.setVisibility(View.GONE);
		}
		orderNoView.setText(order.getOrderNo());
		bankView.setText(order.getBankName());
		// money is read as hundredths, divided by 100 and printed with at least two decimals in
		// the device locale. In an English locale "1250" shows as 12.50 and "123456" as 1,234.56.
		// A null money throws NullPointerException and a non-numeric one throws
		// NumberFormatException.
		NumberFormat format = NumberFormat.getNumberInstance(); 
		format.setMinimumFractionDigits(2);
		moneyView.setText("" + format.format((Double.parseDouble(order.getMoney()) / 100)));
		// orderTime must be a decimal number in text form; Long.parseLong throws
		// NumberFormatException on null, empty or non-numeric input before PayUtils.formatTime
		// sees it.
		orderTimeView.setText(PayUtils.formatTime(Long.parseLong(order.getOrderTime())));
		bodyView.setText(order.getBody());
		transNoView.setText(order.getTransNo());
		wxOrderView.setText(order.getWxOrderNo());//***交易流水号***//
		mchView.setText(order.getMchName());//商户名称
		// The state line always shows the success prompt; the paid flag only changes what is
		// reported on exit, not this text.
		orderStateView.setText(getResources().getString(Resourcemap.getString_pay_success_prompt()));
		
		
		// Only the QQ and ZFB pay types change the product icon and the title of the serial-number
		// row; any other or null payType keeps the layout defaults. PAY_TYPE_QQ is compared
		// case-sensitively, while the scan and micro variants ignore case.
		if (order.getPayType() != null)
		{
          if (order.getPayType().equals(MainApplication.PAY_TYPE_QQ) || order.getPayType().equalsIgnoreCase(MainApplication.PAY_TYPE_QQ_SCAN)||order.getPayType().equalsIgnoreCase(MainApplication.PAY_TYPE_QQ_MICRO)) 
          {
        	  payImageView.setImageDrawable(getResources().getDrawable(Resourcemap.getById_icon_qq_color()));
        	  wxTitleView.setText(getResources().getString(Resourcemap.getString_pay_qq_order_no()));
        	  mchLayout.setVisibility(View.GONE);
          }else if(order.getPayType().equals(MainApplication.PAY_TYPE_ZFB) || order.getPayType().equalsIgnoreCase(MainApplication.PAY_TYPE_ZFB_SCAN))
          {
        	  payImageView.setImageDrawable(getResources().getDrawable(Resourcemap.getById_icon_pay_color()));
        	  wxTitleView.setText(getResources().getString(Resourcemap.getString_pay_zfb_order_no()));
          }
		}
		// All three click listeners and onKeyDown apply the same rule. A paid order reports
		// notifyResult(6, 7, ""), an unpaid one notifyStatus(0, 0). finish is called only after
		// the report.
		finishView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (order.getPaid()) PayResultNotifier.notifyResult(6, 7, "");
				else PayResultNotifier.notifyStatus(0, 0);
				PayResultActivity.this.finish();
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (order.getPaid()) PayResultNotifier.notifyResult(6, 7, "");
				else PayResultNotifier.notifyStatus(0, 0);
				PayResultActivity.this.finish();
			}
		});
		completeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (order.getPaid()) PayResultNotifier.notifyResult(6, 7, "");
				else PayResultNotifier.notifyStatus(0, 0);
				PayResultActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returning true consumes the back key so the default back handling does not also run.
		// Unlike the click listeners, this path checks order for null and then reports
		// notifyStatus(0, 0).
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if(order != null)
			{
		    if (order.getPaid())PayResultNotifier.notifyResult(6, 7, "");
			else PayResultNotifier.notifyStatus(0, 0);
			}else PayResultNotifier.notifyStatus(0,0);
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
