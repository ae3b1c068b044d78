/*
 * Holds the mutable state of one order query: keyword, account name, paging, sort direction,
 * whether more data remains, and cached result lists for several record types. Every field is
 * public and is updated by callers directly.
 */
package com.jalvirex.caipiao.module;

import com.jalvirex.caipiao.response.GroupResponse;
import com.jalvirex.caipiao.response.MemberOrderResponse;
import com.jalvirex.caipiao.response.MyLotteryResponse;
import com.jalvirex.caipiao.response.MyPresentResponse;
import com.jalvirex.caipiao.response.TransacationResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单查询逻辑中间状态类
 */
public class OrderQueryState {

	/**
	 * 排序方向
	 */
	public enum SortDirection {
		DirectionUp,
		DirectionDown,
	}

	/**
	 * 关键字
	 */
	public String keyword = null;
	
	/**
	 * 用户名称
	 */
	public String accountName = null;

	/**
	 * 页码
	 */
	public int pageIndex = 1;

	/**
	 * 页面大小
	 */
	public int pageSize = 1;

	/**
	 * 是否还有数据
	 */
	public boolean hasMore = true;

	/**
	 * 排列方向
	 */
	public SortDirection direction = SortDirection.DirectionDown;

	/**
	 * 我的投注缓存队列
	 */
	public List<MyLotteryResponse.OrderLotteryInfo> lotteryOrders = new ArrayList<MyLotteryResponse.OrderLotteryInfo>();

	/**
	 * 我的合买缓存队列
	 */
	public List<GroupResponse.OrderLotteryInfo> groupOrders = new ArrayList<GroupResponse.OrderLotteryInfo>();

	/**
	 * 会员订单缓存队列
	 */
	public List<MemberOrderResponse.MemberOrderInfo> memberOrders = new ArrayList<MemberOrderResponse.MemberOrderInfo>();
	
	/**
	 * 我的赠券缓存队列
	 */
	public List<MyPresentResponse.MyPresent> presents = new ArrayList<MyPresentResponse.MyPresent>();
	
	/**
	 * 账户交易缓存队列
	 */
	public List<TransacationResponse.Transacation> transactions = new ArrayList<TransacationResponse.Transacation>();

	/**
	 * Sets only the search terms; paging starts at page 1 with size 1, with hasMore true,
	 * direction down and every cache empty.
	 */
	public OrderQueryState(String keyword, String accountName) {
		this.keyword = keyword;
		this.accountName = accountName;
	}
}
