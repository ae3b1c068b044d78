/*
 * count and maxRate are fixed at construction; only minRate can change later, through setMinRate.
 */
package com.jalvirex.caipiao.operation;

/**
 * 注数和最小、最大收益的计算结果
 */
public class BetResult {

	private int count;
	private double minRate;
	private double maxRate;

	public BetResult(int count, double minRate, double maxRate) {
		this.count = count;
		this.minRate = minRate;
		this.maxRate = maxRate;
	}

	public int getCount() {
		return count;
	}

	public double getMinRate() {
		return minRate;
	}

	public void setMinRate(double minRate) {
		this.minRate = minRate;
	}

	public double getMaxRate() {
		return maxRate;
	}
}
