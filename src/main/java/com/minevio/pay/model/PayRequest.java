/*
 * Carries the parameters of one payment request as a Serializable bean, so the scan screen can
 * receive it as the "payMsg" intent extra. The amount is a double, and toString lists only part of
 * the fields.
 */
package com.minevio.pay.model;

import java.io.Serializable;

public class PayRequest implements Serializable {
	
	private String mchId;
	//订单金额
	private double money;
	//商品描述
	private String body;
	private String notifyUrl;
	//订单号
	private String outTradeNo;
	
	
	//签名秘钥(商户密钥)
	private String signKey;
	//请求签名
	private String sign;
	//平台商户ID
	private String partner;
	//商户APPKEY
	private String appKey;
	private String refundUrl;
	private String mchName;
	//下单时间
	private String orderTime;
	private String mchOrderNo;
	private String tradeTime;
	private Integer payType;
	private String attach;
	private String payMethod;
	private String subject;
	//应用ID
	private String appId;
	
	
	
	
	public String getSubject() {
		return subject;
	}
	/**
	 * The scan screen's handleResult overwrites subject with the scanned string just before
	 * submitting the request.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * The scan screen shows the amount only when this value is above zero.
	 */
	public void setMoney(double money) {
		this.money = money;
	}
	public String getPayMethod() {
		return payMethod;
	}
	public void setAttach(String attach) {
		this.attach = attach;
	}
	public String getAttach() {
		return attach;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public Integer getPayType() {
		return payType;
	}
	public void setMchName(String mchName) {
		this.mchName = mchName;
	}
	public String getMchOrderNo() {
		return mchOrderNo;
	}
	public void setRefundUrl(String refundUrl) {
		this.refundUrl = refundUrl;
	}
	
	public String getTradeTime() {
		return tradeTime;
	}

	
	public void setAppId(String appId){
		this.appId=appId;
		}
	
	public String getOrderTime() {
		return orderTime;
	}
	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
	/**
	 * The scan screen logs this value on every resume.
	 */
	public String getRefundUrl() {
		return refundUrl;
	}
	public String getSign() {
		return sign;
	}
	public String getAppId(){
		return this.appId;
		}
	public String getOutTradeNo() {
		return outTradeNo;
	}
	public String getMchId() {
		return mchId;
	}


	public String getNotifyUrl() {
		return notifyUrl;
	}

	
	public double getMoney() {
		return money;
	}
	public String getBody() {
		return body;
	}
	
	/**
	 * Lists mchId, money, body, notifyUrl, outTradeNo, signKey, sign, partner, appKey and appId;
	 * subject, payType and the other fields are left out.
	 */
	@Override
	public String toString() {
		return "RequestMsg [mchId=" + mchId + ", money=" + money + ", body="
				+ body + ", notifyUrl=" + notifyUrl + ", outTradeNo="
				+ outTradeNo + ", signKey=" + signKey 
				+ ", sign=" + sign + ", partner=" + partner
				+ ", appKey=" + appKey 
				+ ", appId=" + appId  + "]";
	}
	
}
