/*
 * A plain holder of one bet order's parameters, filled through its setters and read back through
 * its getters. Nothing in this class checks the values or works out amounts.
 */
package com.jalvirex.caipiao.commons.model;

/**
 * 投注订单参数：彩种、玩法、串关方式、倍数和金额，由各 *PayRequest 写入下单内容
 */
public class OrderRequest {

	/**
	 * 彩种：2 竞彩足球，3 北单，4 竞彩篮球
	 */
	private int lotteryType;

	/**
	 * 玩法编号，如 203、206、210、301、404
	 */
	private int lotterySubType;

	/**
	 * 投注方式，如 "all"、"score"、"jclq_hh"、"winner"
	 */
	private String method;

	/**
	 * This class doesn't derive amount from multiple or chuanMethod; getAmount returns whatever
	 * the caller last set.
	 */
	private int amount;

	private int multiple;

	/**
	 * 串关方式，逗号分隔，如 "2,3"
	 */
	private String chuanMethod;

	/**
	 * There is no setter, so every instance reports "android".
	 */
	private String platform = "android";

	public int getLotteryType() {
		return lotteryType;
	}

	public void setLotteryType(int lotteryType) {
		this.lotteryType = lotteryType;
	}

	public int getLotterySubType() {
		return lotterySubType;
	}

	public void setLotterySubType(int lotterySubType) {
		this.lotterySubType = lotterySubType;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMultiple() {
		return multiple;
	}

	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}

	public String getChuanMethod() {
		return chuanMethod;
	}

	public void setChuanMethod(String chuanMethod) {
		this.chuanMethod = chuanMethod;
	}

	public String getPlatform() {
		return platform;
	}
}
