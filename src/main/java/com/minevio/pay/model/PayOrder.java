/*
 * Holds one payment order as string and flag fields with getters and setters and no logic of its
 * own. It is Serializable so a whole order can be passed as an Intent extra, which is how
 * PayResultActivity receives and displays it.
 */
package com.minevio.pay.model;

import java.io.Serializable;

public class PayOrder implements Serializable{
	private String partner;
	/**订单状态*/
	private String orderState;
	/**金额*/
	private String money;
	/**支付方式*/
	private String payType;
	/**交易号*/
	private String transNo;
	/**商户签名*/
	private String sign;

	/**商户订单号*/
	private String mchOrderNo;

	/**订单号*/
	private String orderNo;
	/**附加数据*/
	private String attach;
	/**回调地址*/
	private String notifyUrl;
	/**应用ID*/
	private String appId;
	/**
	 * Defaults to false. When the result screen closes, true makes it report notifyResult and
	 * false makes it report notifyStatus.
	 */
	private boolean paid;
	
	private String cardType;
	
	private String signType;
	
	private String remark;
	private String subject;
	private String signKey;
	private String payUrl;
	
	
	/**
	 * Must hold a decimal number as text, because the result screen parses it with Long.parseLong
	 * before formatting it.
	 */
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getSignKey() {
		return signKey;
	}
	/**
	 * An Integer rather than an int, so it stays null until setResultCode is called.
	 */
	private Integer resultCode;
	/**下单时间*/
	private String orderTime;
	private String channel;
	/**商品详情*/
	private String body;
	/**商户名称*/
	private String mchName;
	private String bankName;
	private String prepayId;
	/**二维码地址*/
	private String qrCode;
	/**
	 * A non-empty logoUrl makes the result screen show this image in place of its default success
	 * image.
	 */
	private String logoUrl;
	
	private String title;
	
	/**
	 * Shown in the result screen's serial-number row, whose title the screen changes for QQ and
	 * ZFB pay types.
	 */
	private String wxOrderNo;
	
	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}
	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}
	public void setPaid(boolean paid) {
		this.paid = paid;
	}
	public boolean getPaid() {
		return paid;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public String getCardType() {
		return cardType;
	}
	public void setPartner(String aPartner){
		partner=aPartner;
		}
	public String getSignType() {
		return signType;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSign() {
		return sign;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public Integer getResultCode() {
		return resultCode;
	}
	public void setSignType(String signType) {
		this.signType = signType;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	/**
	 * A null or empty value hides the merchant order row on the result screen.
	 */
	public String getMchOrderNo() {
		return mchOrderNo;
	}
	public void setAppId(String appId){
		this.appId=appId;
		}
	public String getPrepayId() {
		return prepayId;
	}
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
	public String getMchName() {
		return mchName;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getBody() {
		return body;
	}
	public void setMchOrderNo(String mchOrderNo) {
		this.mchOrderNo = mchOrderNo;
	}
	public String getTransNo() {
		return transNo;
	}
	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}
	public String getWxOrderNo() {
		return wxOrderNo;
	}
	public void setMchName(String mchName) {
		this.mchName = mchName;
	}
	public String getSubject() {
		return subject;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getAttach() {
		return attach;
	}
	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}
	public String getChannel() {
		return channel;
	}
	public void setWxOrderNo(String wxOrderNo) {
		this.wxOrderNo = wxOrderNo;
	}
	public String getQrCode() {
		return qrCode;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setAttach(String attach) {
		this.attach = attach;
	}
	public String getTitle() {
		return title;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getOrderState() {
		return orderState;
	}
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
	/**
	 * The result screen compares this with MainApplication's QQ and ZFB constants to pick the icon
	 * and titles; null keeps the defaults.
	 */
	public String getPayType() {
		return payType;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getBankName() {
		return bankName;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Kept as text in hundredths. The result screen parses it and divides by 100, so "999" is
	 * displayed as 9.99.
	 */
	public String getMoney() {
		return money;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setMoney(String money) {
		this.money = money;
	}
}
