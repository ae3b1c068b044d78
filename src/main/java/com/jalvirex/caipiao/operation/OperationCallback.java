/*
 * Receives a calculation's integer count and its bonus pair; both tasks in this package pass that
 * pair as {min, max}.
 */
package com.jalvirex.caipiao.operation;

public interface OperationCallback {
    /**
     * 接收计算结果中的整数值
     */
    public void onCodeReceived(int code);

    /**
     * 接收计算结果中的两个奖金值
     */
    public void onOddsReceived(double[] maxAndMinBonus);
}
