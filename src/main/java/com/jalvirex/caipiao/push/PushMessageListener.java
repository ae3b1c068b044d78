package com.jalvirex.caipiao.push;

/**
 * PushMessageListener MQTT操作结果的监听类
 *
 */
public interface PushMessageListener {
	
	/**
	 * onMessage 操作成功时的监听方法。
	 * @param roomId 房间Id
	 */
	void onMessage(String roomId);
	
	/**
	 * onError 操作失败时的监听方法。
	 * @param roomId 房间Id
	 */
	void onError(String roomId);
	
}
