/*
 * Base activity that wraps each subclass screen in a shared layout with a title bar, a content
 * area and a hidden bottom bar, and runs the order and recharge payment flows. handleCustomCreate
 * inflates basic_layout, puts the subclass view from createContentView into content_lay, then
 * calls initTitleBar and setupViews. Title-bar taps land in onClick, which routes them to
 * overridable hooks. Payment starts in payOrder or payByMethod, each of which launches a network
 * task. The fields isOrderPay, orderId, tradeNo and payInfo carry state between those task
 * callbacks and onMessage, which shows the result and calls onPayFinished on success.
 */
package com.jalvirex.caipiao.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.crypto.rsa.RsaSigner;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.dialog.XSHProgressDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.request.AliPayOrderNoRequest;
import com.jalvirex.caipiao.request.CheckPayStatusRequest;
import com.jalvirex.caipiao.request.OrderPayRequest;
import com.jalvirex.caipiao.request.OrderRePayRequest;
import com.jalvirex.caipiao.request.RechargePayRequest;
import com.jalvirex.caipiao.response.AliPayOrderNoResponse;
import com.jalvirex.caipiao.response.CheckPayStatusResponse;
import com.jalvirex.caipiao.response.OrderPayResponse;
import com.jalvirex.caipiao.response.PayResponse;
import com.jalvirex.caipiao.response.RechargePayResponse;
import com.jalvirex.caipiao.task.AliPayOrderNoTask;
import com.jalvirex.caipiao.task.AliPayOrderTask;
import com.jalvirex.caipiao.task.CheckPayStatusTask;
import com.jalvirex.caipiao.task.OrderPayTask;
import com.jalvirex.caipiao.task.OrderRepayTask;
import com.jalvirex.caipiao.task.QQPayOrderTask;
import com.jalvirex.caipiao.task.RechargePayTask;
import com.jalvirex.caipiao.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 基础Activity，处理基本的UI
 */
public abstract class BasicActivity extends AbstractActivity {
    /**
     * Set from the first data entry when an order response has code 601, then handed to
     * GoPayActivity by showRechargeDialog.
     */
    protected String orderId;
    /**
     * Set by rechargePay from the first returned entry's trade_no so a subclass can later pass it
     * to checkPayStatus.
     */
    protected String tradeNo;
    public int state = -1;
    /** 是否是订单支付 */
    private boolean isOrderPay = true;

    protected void onInitData() {
    }

    /**
     * 标题栏返回按钮点击事件<br/>
     * 可以重写此方法定义自己的 Back 按钮点击事件<br/>
     *
     * @param view
     */
    protected void onBackClick(View view) {
        finish();
    }

    /**
     * 标题栏右边按钮点击事件
     *
     * @param view
     */
    protected void onRightClick(View view) {
    }

    /**
     * Hook for the title_right_image_lr2 text view; onClick matches it by view id rather than by
     * field identity.
     */
    protected void onRightImageLr2Click(View view) {

    }

    protected void onRightImageClick(View view) {
    }

    /**
     * 初始化标题栏<br/>
     * 在 create 时调用
     */
    void initTitleBar() {
        // Some layouts may lack any of these views, so each listener below is registered only when
        // its view was found. Every registered view reports to this activity's onClick.
        titleLeftLayout = (LinearLayout) findViewById(R.id.title_left_layout);
        titleRightLayout = (LinearLayout) findViewById(R.id.title_right_layout);
        titleLeftText = (TextView) findViewById(R.id.title_left_text);
        titleContentLayout = (RelativeLayout) findViewById(R.id.title_content_layout);
        titleTop = (RelativeLayout) findViewById(R.id.title_top);
        titleView = (TextView) findViewById(R.id.title_content);
        titleContentImage = (ImageView) findViewById(R.id.title_content_image);
        titleRightText = (TextView) findViewById(R.id.title_right);
        titleRightImageLr2 = (TextView) findViewById(R.id.title_right_image_lr2);
        titleRightImageLayout = (LinearLayout) findViewById(R.id.title_right_image);

        if (null != titleLeftLayout) {
            titleLeftLayout.setOnClickListener(this);
        }
        if (null != titleContentLayout) {
            titleContentLayout.setOnClickListener(this);
        }

        // The header gets a listener, but onClick handles title_top with an empty branch, so
        // header taps are swallowed instead of reaching onButtonClick.
        if (null != titleTop) {
            titleTop.setOnClickListener(this);
        }

        if (null != titleRightLayout) {
            titleRightLayout.setOnClickListener(this);
        }
        if (null != titleRightImageLr2) {
            titleRightImageLr2.setOnClickListener(this);
        }
        if (null != titleContentImage) {
            titleContentImage.setOnClickListener(this);
        }
        if (null != titleRightImageLayout) {
            titleRightImageLayout.setOnClickListener(this);
        }
    }

    /**
     * 设置标题内容<br/>
     * <b>使用ID传入</b>
     *
     * @param resId
     */
    protected final void setTitleRes(int resId) {
        setTitleText(getString(resId));
    }

    protected final void setTitleText(String title) {
        if (titleView != null) {
            // The title goes through CommonUtils.ellipsize with 9 before display, so callers can
            // pass the full text.
            titleView.setText(CommonUtils.ellipsize(title, 9));
        }
    }

    protected final void setRightTextRes(int resId) {
        setRightText(getString(resId));
    }

    protected final void setRightText(String text) {
        if (titleRightText != null) {
            titleRightText.setText(text);
        }
    }

    /**
     * Like the other title setters, this does nothing when the layout has no matching view.
     */
    public final void setRightTextColor(int color) {
        if (titleRightText != null) {
            titleRightText.setTextColor(color);
        }
    }

    public final void setRightEnabled(boolean enabled) {
        if (titleRightLayout != null) {
            titleRightLayout.setEnabled(enabled);
        }
    }

    public final void setRightVisibility(int visible) {
        if (titleRightLayout != null) {
            titleRightLayout.setVisibility(visible);
        }
    }

    public final void setRightImageVisibility(int visible) {
        if (titleRightImageLayout != null) {
            titleRightImageLayout.setVisibility(visible);
        }
    }

    /**
     * 设置右侧按钮的背景
     *
     * @param resId
     */
    public final void setRightBackgroundRes(int resId) {
        // Clearing the text and setting the size to 0 leaves only the background drawable visible.
        // A later setRightText call restores the text but not the size.
        if (titleRightText != null) {
            titleRightText.setText(null);
            titleRightText.setTextSize(0);
            titleRightText.setBackgroundResource(resId);
        }
    }

    void onInitComplete() {
    }

    /** 绿色 */
    int greenColor;
    /** 底部颜色 */
    int bottomColor;
    /** 底部栏 */
    private LinearLayout bottomLayout;
    /**
     * 左侧背景
     */
    private LinearLayout titleLeftLayout;
    /**
     * 中间背景
     */
    private RelativeLayout titleContentLayout;
    /**
     * 头部
     */
    private RelativeLayout titleTop;
    /**
     * 右侧背景
     */
    private LinearLayout titleRightLayout;
    /**
     * 右侧文字
     */
    private TextView titleRightText;
    /**
     * 右侧图片
     */
    private TextView titleRightImageLr2;
    /**
     * 左侧说明
     */
    private TextView titleLeftText;
    /**
     * 右侧图片背景
     */
    private LinearLayout titleRightImageLayout;
    /**
     * 中间图片
     */
    private ImageView titleContentImage;

    @Override
    boolean handleCustomCreate(Bundle savedInstanceState) {
        // Inflated with no parent, so the content view gets explicit MATCH_PARENT params when it
        // is added below.
        View v = LayoutInflater.from(this).inflate(R.layout.basic_layout, null, false);
        // Supplied by the subclass; if it returns null, the shell is shown with an empty content
        // area.
        View v1 = createContentView();
        if (null != v1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((LinearLayout) v.findViewById(R.id.content_lay)).addView(v1, lp);
        }
        // Must come before the findViewById calls below, which search the activity's content view.
        setContentView(v);

        greenColor = this.getResources().getColor(R.color.color_bottom_green);
        bottomColor = this.getResources().getColor(R.color.color_bottom);
        // Unlike the title views, bottom_lay has no null check, so basic_layout must contain it.
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_lay);
        bottomLayout.setVisibility(View.GONE);
        // The title bar is wired before setupViews so that subclasses can call setTitleText and
        // the right-button setters from setupViews.
        initTitleBar();
        setupViews(savedInstanceState);

        System.out.println("------onCreateLFActivity------onCreateLFActivity------");
        return true;
    }

    /**
     * 加载进度条
     */
    private XSHProgressDialog loadingDialog = null;

    /**
     * 加载进度条
     */
    void showLoading() {
        // Only one loading dialog exists at a time, so repeated calls while it is showing do
        // nothing. dismissLoading2 resets the field to null so the next call builds a fresh
        // dialog.
        if (null == loadingDialog) {
            loadingDialog = XSHProgressDialog.show(this, null, "正在加载，请稍等", false, true);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false leaves every key event, including Back, to the dialog's
                    // default handling.
                    return false;
                }
            });
            loadingDialog.show();
        }
    }

    void dismissLoading2() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // 9000 shows a success toast and calls onPayFinished. 4000, 6001 and 6002 show prompts,
        // 8000 only shows a toast, and 8888 launches the Alipay thread. Any other value goes only
        // to super.onMessage.
        switch (msg.what) {
            case 9000:
                // isOrderPay holds whatever the most recent rechargePay, payAliPay or
                // checkWeiXinPayStatus call set, so the wording follows the last flow started.
                if (isOrderPay) {
                    showToastText("下单成功");
                } else {
                    showToastText("充值成功");
                }
                onPayFinished();
                break;
            case 4000:
                showPrompt("订单支付失败");
                break;
            case 6001:
                showPrompt("用户中途取消");
                break;
            case 6002:
                showPrompt("网络连接出错");
                break;

            case 8000:
                showToastText("正在处理中");
                break;
            case 8888:
                System.out.println("---------------------------启动支付宝");
                // payAliPay posts 8888 only after filling payInfo, so payInfo is set before
                // startAliPayTask reads it.
                startAliPayTask();
                break;
        }
    }

    /**
     * 打开指定url的openwebview
     */
    protected void openWebView(Context context, String titlecontent, String loadurl) {
        // The intent is built from the given context but started from this activity; the URL and
        // title travel under the keys loadurl and titlecontent.
        Intent intent = new Intent(context, BasicWebviewActivity.class);
        intent.putExtra("loadurl", loadurl);
        intent.putExtra("titlecontent", titlecontent);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Cached views are matched by identity before the id checks. title_content_layout and
        // title_content_image match no branch, so their taps, like those on subclass buttons, go
        // to onButtonClick.
        if (v == titleLeftLayout) {
            onBackClick(v);
        } else if (v == titleRightLayout) {
            onRightClick(v);
        } else if (v == titleRightImageLayout) {
            onRightImageClick(v);
        } else if ((v.getId() == R.id.title_right_image_lr2)) {
            onRightImageLr2Click(v);
        } else if (v.getId() == R.id.title_top) {

        } else {
            onButtonClick(v);
        }
    }

    /**
     * 下单
     */
    void payOrder(String payOrderId) {
        // Code 0 asks whether to pay now, 601 opens the recharge prompt, and 401 clears the
        // session and posts 1000 to messageHandler. Any other code shows the server message.
        OrderPayRequest request = new OrderPayRequest(payOrderId);
        OrderPayTask task = new OrderPayTask(this) {
            @Override
            protected void onSuccess(final OrderPayResponse response) {
                switch (response.code) {
                    case 0:
                        // The button labelled cancel is set as positive and does nothing. The one
                        // labelled ok is set as negative and pays the first returned order through
                        // rePayOrder.
                        progressDialog = new XSHAlertDialog.Builder(BasicActivity.this)
                                .setTitle2(R.string.prompt)
                                .setMessage(R.string.lottery_select_order_successfully)
                                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // rePayOrder is called only when the response lists at
                                        // least one order.
                                        if (response.data != null && response.data.size() != 0) {
                                            rePayOrder(response.data.get(0).order_id);
                                        }
                                    }
                                })
                                .show();
                        break;
                    case 601:
                        // recharge_amount arrives as text and is parsed to a float, for example
                        // "12.5" becomes 12.5f, before it is shown in the recharge dialog.
                        BasicActivity.this.orderId = response.data.get(0).order_id;
                        showRechargeDialog(response.message, Float.parseFloat(response.data.get(0).recharge_amount),
                                BasicActivity.this.orderId);
                        break;
                    case 401:
                        UserSession.clearUserData();
                        messageHandler.sendEmptyMessage(1000);
                        break;
                    default:
                        showPrompt(response.message);
                        break;
                }
            }
        };
        task.execute(request);
    }

    /**
     * 再次下单
     *
     * @param order_id 订单id
     */
    public void rePayOrder(final String order_id) {
        OrderRePayRequest request = new OrderRePayRequest();
        request.order_id = order_id;
        OrderRepayTask task = new OrderRepayTask(this, true, true) {
            @Override
            protected void onSuccess(OrderPayResponse response) {
                // Same branches as payOrder, except that code 0 finishes at once with a toast and
                // onPayFinished. There is no 401 branch, so that code falls to the default prompt.
                switch (response.code) {
                    case 0:
                        showToastText("下单成功");
                        onPayFinished();
                        break;
                    case 601:
                        orderId = response.data.get(0).order_id;
                        showRechargeDialog(response.message, Float.parseFloat(response.data.get(0).recharge_amount),
                                orderId);
                        break;
                    default:
                        showPrompt(response.message);
                        break;
                }
            }
        };
        task.execute(request);
    }

    /**
     * 显示充值
     *
     * @param msg
     * @param est_total_cost 预计的总费用
     * @param orderId 订单id
     */
    protected void showRechargeDialog(String msg, final float est_total_cost, final String orderId) {
        // The go-recharge button opens GoPayActivity with money as a float extra and order_id as a
        // string; the cancel button's handler is empty.
        progressDialog = new XSHAlertDialog.Builder(this)
                .setTitle2(R.string.prompt)
                .setMessage(msg)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(R.string.gorecharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BasicActivity.this, GoPayActivity.class);
                        intent.putExtra("money", est_total_cost);
                        intent.putExtra("order_id", orderId);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * 通过分类支付
     *
     * @param payMethod 支付方法
     * @param amount 支付金额
     * @param version  支付版本
     * @param order_id 订单id
     */
    protected void payByMethod(String payMethod, float amount, int version, String order_id) {
        /* 银联支付 */
        if ("UnionPayMobileWap".equals(payMethod)) {
            // Dispatch is by exact string match. WeiXinPayApp and any unknown method do nothing.
            // For example, 10.0f is passed on to the Wft flows as "10.0".
            Logger.log("current user select pay method %1$s", "unionpay");
            rechargePay(amount, order_id);
        } else if ("AlipayMobileWap".equals(payMethod)) {
            Logger.log("current user select pay method %1$s", "alipay");
            payAliPay(amount, order_id, version);
        } else if ("WeiXinPayApp".equals(payMethod)) {
            // 不处理
        } else if ("WftWeiXinPayApp".equals(payMethod)) {
            Intent intent = new Intent();
            intent.setClass(BasicActivity.this, WXPayEntryActivity.class);
            // Here the amount travels as a String, while showRechargeDialog passes money to
            // GoPayActivity as a float, so each receiver reads its own type.
            intent.putExtra("money", String.valueOf(amount));
            intent.putExtra("orderId", order_id);
            intent.putExtra("version", version);
            startActivity(intent);
        } else if ("WftAliPayApp".equals(payMethod)) {
            payWftAliPay(order_id, String.valueOf(amount));
        } else if ("WftQQPayApp".equals(payMethod)) {
            payWftQQ(order_id, String.valueOf(amount));
        }

    }

    /**
     * Wft 支付宝支付
     *
     * @param orderId 订单ID 无则充值
     * @param amount  支付金额
     */
    private void payWftAliPay(String orderId, String amount) {
        // Only a response with code 0 and a non-empty code_url launches anything; every other
        // outcome ends silently.
        AliPayOrderTask task = new AliPayOrderTask(this, false, orderId, amount) {
            @Override
            protected void onSuccess(final PayResponse response) {
                if (response != null && response.code == 0 && !TextUtils.isEmpty(response.data.code_url)) {
                    openPayUri(response.data.code_url);
                }
            }
        };
        task.execute();
    }

    /**
     * Wft QQ支付
     *
     * @param orderId 订单ID  无则充值
     * @param amount  支付金额
     */
    private void payWftQQ(String orderId, String amount) {
        // Same pattern as payWftAliPay, but the URI is taken from pay_info.
        QQPayOrderTask task = new QQPayOrderTask(this, false, orderId, amount) {
            @Override
            protected void onSuccess(final PayResponse response) {
                if (response != null && response.code == 0 && !TextUtils.isEmpty(response.data.pay_info)) {
                    openPayUri(response.data.pay_info);
                }
            }
        };
        task.execute();
    }

    /**
     * 打开URI
     *
     * @param url uri
     */
    private void openPayUri(String url) {
        try {
            // The string is parsed as an intent: URI. Adding CATEGORY_BROWSABLE and clearing the
            // component limits the launch to activities that accept browsable intents. A parse
            // error or a missing handler lands in the catch and shows a prompt.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            showPrompt("无法启动支付，请稍后重试或选择其他支付方式");
        }
    }

    /**
     * 充值
     * @param amount 充值金额
     * @param order_id 订单id
     */
    private void rechargePay(float amount, String order_id) {
        // A null order_id means a plain balance recharge. The isOrderPay flag set here later picks
        // between the recharge and order success messages.
        RechargePayRequest request = new RechargePayRequest();
        request.amount = amount;
        if (order_id != null) {
            isOrderPay = true;
            request.order_id = order_id;
        } else {
            isOrderPay = false;
        }
        RechargePayTask task = new RechargePayTask(this) {
            @Override
            protected void onSuccess(RechargePayResponse response) {
                if (response == null || response.data == null) {
                    return;
                }
                // On code 0, tradeNo is stored and out_trade_no is passed to onPayCallback, which
                // subclasses override to carry the payment on. A null response or null data ends
                // quietly.
                if (response.code == 0) {
                    tradeNo = response.data.get(0).trade_no;
                    onPayCallback(BasicActivity.this, response.data.get(0).out_trade_no);
                } else {
                    showPrompt(response.message);
                }
            }
        };
        task.execute(request);
    }

    /**
     * 支付宝支付
     * @param amount 支付金额
     * @param order_id 订单id
     * @param version 支付宝版本
     */
    private void payAliPay(float amount, String order_id, final int version) {
        // The amount is sent as text, for example 5.0f becomes "5.0".
        AliPayOrderNoRequest request = new AliPayOrderNoRequest();
        request.amount = String.valueOf(amount);
        if (order_id != null) {
            isOrderPay = true;
            request.order_id = order_id;
        } else {
            isOrderPay = false;
        }
        AliPayOrderNoTask task = new AliPayOrderNoTask(this) {
            @Override
            protected void onSuccess(AliPayOrderNoResponse response) {
                Logger.log(response.toString());
                // The order string is built from the server's order details and version, signed,
                // and then extended with the signature and its type.
                String info = buildAliPayOrderInfo(response.data, version);

                String privatekey = "YOUR_RSA_PRIVATE_KEY";
                String sign = RsaSigner.sign(info, privatekey);
                try {
                    // The signature is URL-encoded in UTF-8. If encoding throws, the raw signature
                    // is appended instead.
                    sign = URLEncoder.encode(sign, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The result has the shape …&it_b_pay="1m"&sign="<encoded>"&sign_type="RSA".
                info += "&sign=" + "\"" + sign + "\"" + "&" + getSignType();

                Logger.log("ExternalPartner", "start pay");
                Logger.log("info = %1$s", info);
                // payInfo passes the signed string to the worker thread in startAliPayTask;
                // message 8888 triggers that thread through onMessage.
                payInfo = info;

                messageHandler.sendEmptyMessage(8888);
            }
        };
        task.execute(request);
    }

    /**
     * 检测支付状态
     */
    protected void checkPayStatus(String tradeNo, String outTradeNo) {
        // Code 0 shows a toast worded by isOrderPay, as set by the flow that started the payment,
        // and then calls onPayFinished. Other codes show the server message.
        CheckPayStatusRequest request = new CheckPayStatusRequest(tradeNo, outTradeNo);
        CheckPayStatusTask task = new CheckPayStatusTask(this) {
            @Override
            protected void onSuccess(CheckPayStatusResponse response) {
                if (response == null || response.data == null) {
                    return;
                }
                if (response.code == 0) {
                    if (!isOrderPay) {
                        showToastText("充值成功");
                    } else {
                        showToastText("下单成功");
                    }
                    onPayFinished();
                } else {
                    showPrompt(response.message);
                }
            }
        };
        task.execute(request);
    }

    /**
     * 查询微信支付状态
     *
     * @param order_id     订单id
     * @param order_no     订单号
     * @param orderRequest 判断订单id id ==null 充值
     */
    protected void checkWeiXinPayStatus(String order_id, String order_no, String orderRequest) {
        // Only whether orderRequest is null matters: null means a recharge.
        if (orderRequest != null) {
            isOrderPay = true;
        } else {
            isOrderPay = false;
        }
        CheckPayStatusRequest request = new CheckPayStatusRequest(order_id, order_no);
        CheckPayStatusTask task = new CheckPayStatusTask(this) {
            @Override
            protected void onSuccess(CheckPayStatusResponse response) {
                // Unlike checkPayStatus, a non-zero code is ignored silently here.
                if (response == null || response.data == null || response.code != 0) {
                    return;
                }
                if (!isOrderPay) {
                    showToastText("充值成功");
                } else {
                    showToastText("下单成功");
                }

                // After success, WXPayEntryActivity is started again with type "finish" before
                // onPayFinished runs.
                Intent intent = new Intent(BasicActivity.this, WXPayEntryActivity.class);
                intent.putExtra("type", "finish");
                startActivity(intent);
                onPayFinished();
            }
        };
        task.execute(request);
    }

    /**
     * 充值下单成功后调用，可重写以发起支付
     *
     * @param activity
     * @param tradeNo
     */
    protected void onPayCallback(Activity activity, String tradeNo) {
    }

    /**
     * 支付成功后调用，可重写以监听支付结果
     */
    protected void onPayFinished() {
    }

    private String payInfo = null;

    /**
     * Builds key="value" pairs joined by &. out_trade_no comes from trade_no, and body repeats
     * subject. Only notify_url and show_url are URL-encoded. If encoding fails, the service,
     * charset, show_url and payment_type pairs are skipped, but it_b_pay is still appended.
     */
    private String buildAliPayOrderInfo(AliPayOrderNoResponse.AliPayOrederNoInfo orderInfo, int version) {
        StringBuilder info = new StringBuilder();
        info.append("partner=\"").append(orderInfo.partner).append("\"&seller_id=\"").append(orderInfo.seller_email)
                .append("\"&out_trade_no=\"").append(orderInfo.trade_no).append("\"&subject=\"")
                .append(orderInfo.subject).append("\"&body=\"").append(orderInfo.subject).append("\"&total_fee=\"")
                .append(orderInfo.payment_amount).append("\"&notify_url=\"");
        try {
            info.append(java.net.URLEncoder.encode(orderInfo.notify_url, "utf-8"))
                    .append("\"&service=\"mobile.securitypay.pay").append("\"&_input_charset=\"UTF-8")
                    .append("\"&show_url=\"").append(java.net.URLEncoder.encode("http://m.alipay.com", "utf-8"))
                    .append("\"&payment_type=\"1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The final append also closes the quote opened for this value, so every value ends up
        // quoted.
        info.append("\"&it_b_pay=\"").append("1m").append("\"");
        return new String(info);
    }

    /**
     * Called only from payAliPay, which appends this after the signature.
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /** 用于支付宝支付业务的入口 */
    private void startAliPayTask() {
        // AliPay.pay returns its result string directly, so it runs on its own thread.
        // Looper.prepare gives that thread a message queue before the SDK object is built with
        // messageHandler.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                com.alipay.android.app.sdk.AliPay result = new com.alipay.android.app.sdk.AliPay(BasicActivity.this, messageHandler);
                String result2 = result.pay(payInfo);
                Logger.log("result = " + result2);
                Message msg = new Message();
                // 从返回结果中截取状态码
                msg.what = Integer.parseInt(result2.split(";",-1)[0].substring(14, 18));
                messageHandler.sendMessage(msg);
                Looper.loop();
            }
        }.start();
    }
}
