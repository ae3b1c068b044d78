package com.jalvirex.caipiao.core;

import android.content.Context;
import android.webkit.WebView;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

public class XSHApplication extends FrontiaApplication {

	public static boolean isDebugMode = false;
	
	public static int appEnvironment = 1;
	
	public static int retryCount = 0;
	
	public static XSHApplication instance = null;
	// Cleared when the app exits
	public static boolean running = false;
	// Set while a screen has sent the user to pick or take a picture, so leaving for it is no trip to the background
	public static boolean choosingPicture = false;
	// Results tab play type (PlayTypeDialog): 1 jingcai, 2 beidan, 3 basketball
	public static int scheduleType = 1;
	public static boolean isBackgroundRunning = false;
	public static boolean enableStatistics = true;
	// Buy tab play state: the lottery family (0/1 football pass/single, 2 beidan, 3/4 basketball pass/single)
	public static int danType = 0;
	// Single-bet toggle of the buy tab (1 = single bets only)
	public static int singlePassMode = 0;
    
	// Returns the "AppleWebKit/x.y" part of the system WebView user agent
	private static String getWebKitUserAgent() {
		WebView webView = new WebView(instance);
		String userAgent = webView.getSettings().getUserAgentString();
		final String WEBKIT_SYMBOL = "AppleWebKit";
		final int USER_AGENT_LENGEH = 18;
		int suffixStartIndex = userAgent.indexOf(WEBKIT_SYMBOL);
		if(suffixStartIndex == -1) {
			return "AppleWebKit/534.30";
		}

		if (suffixStartIndex + USER_AGENT_LENGEH >= userAgent.length()) {
			return userAgent.substring(suffixStartIndex);
		}

		return userAgent.substring(suffixStartIndex, suffixStartIndex + USER_AGENT_LENGEH);
	}
	
	private static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.discCacheSize(2 * 1024 * 1024)
			.build();
		ImageLoader.getInstance().init(config);
		L.disableLogging();
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		running = true;
		AppConfig.userAgent = getWebKitUserAgent();
		initImageLoader(XSHApplication.this);
	}

}
