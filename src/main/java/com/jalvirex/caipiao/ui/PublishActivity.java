/*
 * Abstract base for screens that also receive MQTT callbacks. onCreate builds and initializes the
 * content view, and the MqttCallback methods are left to subclasses.
 */
package com.jalvirex.caipiao.ui;

import android.os.Bundle;
import android.view.View;

import org.eclipse.paho.client.mqttv3.MqttCallback;

/**
 * Activity基类，负责创建并设置Activity的内容视图
 */
public  abstract class PublishActivity extends BasicActivityTwo implements MqttCallback
{

	
	/**
	 * 具体子类需要在该函数内创建并返回Activity显示的内容视图对象
	 * 
	 * @return 返回内容视图对象，如果为null则不调用setContentView
	 */
	public abstract View createContentView();
	
	public abstract void initContent();
	
	boolean shouldSkipContent(Bundle savedInstanceState)
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The default here returns false, so content is built unless a subclass overrides it; a
		// null view skips setContentView, but initContent still runs.
		if (!shouldSkipContent(savedInstanceState))
		{
			View contentView = createContentView();
			if (contentView != null)
			{
				setContentView(contentView);
			}
			initContent();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}
}
