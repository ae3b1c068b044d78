/*
 * Keeps up to capacity rates in ascending order; once it is full, inserting drops the largest
 * value, so it ends holding the smallest capacity rates. product multiplies all capacity slots.
 */
package com.jalvirex.caipiao.operation.payout;

/**
 * 管理用户选择的胜率，分别将其按从小到大的次序保存在内部数组中。
 * 
 *
 */
public class SortedRates {

	private int capacity = 0; //最多可保存的数值个数（即用户选择的串的个数）
	private int size = 0; //当前所保存的胜率个数
	private double values[] = null; //存放胜率的数组
	
	public SortedRates(int count) {
		this.capacity = count;
		this.values = new double[this.capacity];
	}
	
	/**
	 * 将指定胜率插入正确的位置
	 * @param r 当前胜率
	 */
	public void insert(double r) {
		int index = 0;
		// Equal values are passed, so a new rate goes after its equals.
		while ((size > index) && !(values[index] > r)) {
			index ++;
		}
		
		if (size != this.capacity) { //容量未装满情况，需拓展插入后的数组元素范围
			for (int i = size; i > index; -- i) {
				values[i] = values[i-1];
			}
			values[index] = r;
			++ size;
		} else { //容量装满，丢弃最大值，按照从小到大排列
			for (int i = size - 1; i > index; -- i) {
				values[i] = values[i-1];
			}
			
			// A rate larger than every stored value on a full array gets index capacity and is
			// discarded.
			if (index < this.capacity) {
				values[index] = r;
			}
		}
	}
	
	/**
	 * 当串数目较大时，预计用户最小收益即其丢弃最大串后的最终收益
	 */
	public double product() {
		double p = 1;
		// Unfilled slots are 0, so fewer inserts than capacity give 0.
		for (int i = 0; i < this.capacity; ++ i) {
			p *= values[i];
		}
		return p;
	}
}
