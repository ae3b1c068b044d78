/*
 * Lets the user pay a fixed amount passed in the "money" extra or, when that is zero or absent,
 * recharge an amount typed into rechargeInput. setupViews picks the mode and starts two requests:
 * one fills the list of payment gateways, the other the tip text. Tapping a gateway records its
 * version in PayConfig.gatewayVersion and passes method, amount, version and the "order_id" extra
 * to payByMethod. For UnionPay, onPayCallback opens the payment plugin with the trade number, and
 * onActivityResult turns its pay_result into a status check or a prompt.
 */
package com.jalvirex.caipiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.GatewayAdapter;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.pay.config.PayConfig;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.response.GatewayResponse;
import com.jalvirex.caipiao.response.PaymentGatewayResponse;
import com.jalvirex.caipiao.task.PaymentGatewayTask;
import com.jalvirex.caipiao.task.PaymentGatewayTask2;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.List;

public class GoPayActivity extends BasicActivity {
    private ListView gatewayList;
    private GatewayAdapter gatewayAdapter;
    private int pendingIndex = 0;
    private TextView tipMessage;
    private TextView userName;
    private TextView payAmountText;
    private LinearLayout rechargeLayout;
    private EditText rechargeInput;
    /**
     * Amount from the "money" extra; it is 0 when absent, which selects recharge mode.
     */
    private float money;//需要支付的金额
    private String orderId;
    /**
     * Null until loadGateways succeeds; the adapter shows no rows before then, so item clicks only
     * happen after this is set.
     */
    private List<GatewayResponse.Gateway> gateways;

    @Override
    public void setupViews(Bundle savedInstanceState) {
        money = this.getIntent().getFloatExtra("money", 0);
        orderId = this.getIntent().getStringExtra("order_id");
        setTitleText("充值");
        setRightImageVisibility(View.INVISIBLE);
        userName.setText(UserSession.getUserInfo().nick_name);
        if (money > 0) {
            payAmountText.setVisibility(View.VISIBLE);
            rechargeLayout.setVisibility(View.GONE);
            // money + "" writes the float as Java prints it, so 12.5f gives "12.5".
            String pay = String.format(getResources().getString(R.string.pay), money + "");
            CommonUtils.setColoredText(payAmountText, getResources().getColor(R.color.color_ff9933), pay, 5, pay.length() - 1, 0);
        } else {
            payAmountText.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);
        }
        gatewayAdapter = new GatewayAdapter(this);
        gatewayList.setAdapter(gatewayAdapter);
        gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In fixed-amount mode the amount from the intent is paid for orderId.
                if (money > 0) {
                    CommonUtils.hideKeyboardDelayed(GoPayActivity.this, rechargeInput, messageHandler);
                    // position indexes gateways directly because this list has no header views.
                    PayConfig.gatewayVersion = gateways.get(position).version;
                    payByMethod(gateways.get(position).method, money, gateways.get(position).version, orderId);
                } else {
                    // This local money shadows the field. The typed text is parsed as a whole
                    // number, with empty text read as 0, so "50" pays 50 while "1" or empty shows
                    // the minimum-amount toast.
                    float money = Long.parseLong(TextUtils.isEmpty(rechargeInput.getText().toString())?"0":rechargeInput.getText().toString());
                    if (money >= 2) {
                        PayConfig.gatewayVersion = gateways.get(position).version;
                        payByMethod(gateways.get(position).method, money, gateways.get(position).version, orderId);
                    } else {
                        showToastText("充值金额最少2元");
                    }
                }
            }

        });
        loadGateways();
        loadGatewayTip();
    }

    @Override
    public View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View body = inflater.inflate(R.layout.go_pay, null);
        gatewayList = (ListView) body.findViewById(R.id.mylottery_userinfo_order_list1);
        tipMessage = (TextView) body.findViewById(R.id.tip_message);
        userName = (TextView) body.findViewById(R.id.uesr_name);
        payAmountText = (TextView) body.findViewById(R.id.pay1);
        rechargeLayout = (LinearLayout) body.findViewById(R.id.pay2);
        rechargeInput = (EditText) body.findViewById(R.id.dialog_input_recharge);
        return body;
    }

    @Override
    protected void onButtonClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }

    private void loadGatewayTip() {
        new PaymentGatewayTask2(this) {
            @Override
            protected void onSuccess(PaymentGatewayResponse result) {
                if (result.code == 0) {
                    // The tip request only fills tipMessage; a non-zero code shows the server
                    // message instead.
                    tipMessage.setText(result.data.description);
                } else {
                    showPrompt(result.message);
                }
            }

        }.executeTask(true);
    }

    private void loadGateways() {
        new PaymentGatewayTask(this) {
            @Override
            protected void onSuccess(GatewayResponse result) {
                if (result.code == 0) {
                    System.out.println("----result.data----" + result.data.size());
                    // The response list is kept and handed to the adapter, replacing whatever rows
                    // it showed before.
                    gateways = result.data;
                    refreshGatewayList();
                } else {
                    showPrompt(result.message);
                }
            }

        }.executeTask(true);
    }

    /** 银联：充值单号取得后打开支付控件 */
    @Override
    protected void onPayCallback(Activity activity, String tn) {
        // tn is the trade number obtained for the order; the plugin is started with PayActivity
        // and reports back through onActivityResult.
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, "00");
    }

    /** 银联支付控件返回 pay_result：success、fail、cancel */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent yields a null result, which matches none of the branches, so nothing is
        // shown.
        String result = data == null ? null : data.getStringExtra("pay_result");
        if ("success".equalsIgnoreCase(result)) {
            // Matching ignores letter case. On success the payment is checked through
            // checkPayStatus with tradeNo and the UnionPayMobileApp channel name.
            checkPayStatus(tradeNo, "UnionPayMobileApp");
        } else if ("fail".equalsIgnoreCase(result)) {
            showPrompt("支付失败！");
        } else if ("cancel".equalsIgnoreCase(result)) {
            showPrompt("用户取消了支付");
        }
    }

    private void refreshGatewayList() {
        gatewayAdapter.setGateways(gateways);
        gatewayAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("MyLotteryActivity...onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("MyLotteryActivity...onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("MyLotteryActivity...onStop");
    }

    @Override
    protected void onDestroy() {
        // The adapter's gateways are cleared before super.onDestroy runs.
        gatewayAdapter.clearGateways();
        super.onDestroy();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {

            case 0: {
                int index = pendingIndex;
                break;
            }
            default:
                break;
        }
    }
}
