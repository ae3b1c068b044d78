/*
 * Runs an MQTT client inside an Android service that holds a session with a push broker,
 * subscribes to a fixed list of topics, and turns incoming messages into activity launches,
 * broadcasts, stored flags, sounds and pop-up notices. onBind returns null, so callers never bind;
 * the static helpers send intents carrying action strings, and onStartCommand sends each action to
 * start, stop, publish or reconnect. Connecting and publishing run on new threads, and the
 * connection state lives in mqttClient and running, which both the synchronized methods and those
 * threads read and write. Outgoing messages pass through the static publishTopic, publishPayload
 * and publishTag fields, and publish() sends whatever those fields hold when it copies them. Match
 * updates arriving on the broadcast topic refresh OperationDataManager and notify listening
 * screens. Depending on keys in the "set_prefer" preferences, they then queue a dialog on the main
 * looper or play a raw sound.
 */
package com.jalvirex.caipiao.push;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.AppInfo;
import com.jalvirex.caipiao.commons.util.FocusStore;
import com.jalvirex.caipiao.commons.util.PlayedSoundStore;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.PrefStore2;
import com.jalvirex.caipiao.commons.util.MemberStore;
import com.jalvirex.caipiao.commons.util.DeviceUtil;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.util.WinMessageStore;
import com.jalvirex.caipiao.commons.util.StampedFlag;
import com.jalvirex.caipiao.commons.view.ToastDialog;
import com.jalvirex.caipiao.commons.view.WindowDialog;
import com.jalvirex.caipiao.core.ActivityStackManager;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.task.FocusListTask;
import com.jalvirex.caipiao.task.ServerAddressTask;
import com.jalvirex.caipiao.task.AccessTokenTask;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.FocusResponse;
import com.jalvirex.caipiao.response.IsNewSetPubshResponse;
import com.jalvirex.caipiao.response.IsNewSetResponse;
import com.jalvirex.caipiao.response.RoomMatchDetail;
import com.jalvirex.caipiao.response.RoomMessageResponse;
import com.jalvirex.caipiao.response.ScheduleBasketball;
import com.jalvirex.caipiao.response.ScheduleResponse;
import com.jalvirex.caipiao.response.ServerResponse;
import com.jalvirex.caipiao.response.TokenResponse;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.RoomActivity;
import com.jalvirex.caipiao.ui.RoomMatchDetailActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.json.JSONObject;

public class Pushservice extends Service implements MqttCallback {

	/**
	 * Prefix for every action string below. Those constants are built from its value when the
	 * class initializes, so assigning a new value later does not change them.
	 */
	public static String actionPrefix="Jalvirex";
	public static String defaultText="";
	public  static final String[] emptyStrings=new String[]{""};
	public static int[] counterArray=new int[1];
	private static final byte[] lock=new byte[1];
	/**
	 * Passed unchanged as the "roomFlag" extra when a join_room answer for this user opens
	 * RoomActivity.
	 */
	public static int roomFlag=1;
	private static final String startAction=actionPrefix+".START";
	private static final String stopAction=actionPrefix+".STOP";
	private static final String stopNoRestartAction=actionPrefix+".STOPNO";
	private static final String stopAllAction=actionPrefix+".STOPALL";
	private static final String keepAliveAction=actionPrefix+".KEEPALIVE";
	private static final String reconnectAction=actionPrefix+".RECONNECT";
	private static final String publishAction=actionPrefix+".PUBLISH";
	
	/**
	 * Passed as the "peopleNum" extra to RoomActivity on a join_room answer. It stays null unless
	 * other code sets it.
	 */
	public static String peopleNum;
	
	/**
	 * Sent as the MQTT user name on every connect. connectMqtt picks the password separately from
	 * the session token.
	 */
	private String userName="YOUR_MQTT_USER";

	/** The topics messageArrived handles, subscribed once connected */
	private static final String[] SUBSCRIBED_TOPICS = {"close_app", "query_room_info", "join_room", "leave_room",
			"groupchat", "custom_service", "broadcast", "is_newest_message", "notification/draw", "notification/buy",
			"notification/buy/basketball", "notification/alert", "error"};

	/**
	 * Holds a single static slot, so each call replaces the previous callback. fetchIsNewMessages
	 * sets the slot to null before its own publish, which means a callback set earlier can
	 * disappear after any connect by a logged-in user.
	 */
	public static void setPublishCallback(PublishCallback callback) {
		publishCallback=callback;
	}

	public static PublishCallback publishCallback;

	/**
	 * Holds the most recently created player from playSound. Each player is released by its own
	 * completion or error listener, not through this field.
	 */
	public static MediaPlayer player;

	/**
	 * A null value means there is no client. startConnectionIfIdle refuses to connect while this
	 * is non-null, so every path that wants a new connection clears it first.
	 */
	private MqttClient mqttClient;
	private MqttDefaultFilePersistence persistence;
	private MqttConnectOptions connectOptions;
	private String clientId;
	/**
	 * Set to true only on the connect thread, after the connect call and all subscriptions have
	 * succeeded. isConnected requires it together with a live client.
	 */
	private boolean running=false;
	/**
	 * Bound to the HandlerThread started in onCreate. onDestroy quits that thread's looper through
	 * this handler.
	 */
	private Handler workerHandler;
	private  Handler messageHandler;
	private AudioManager audioManager;
	/**
	 * Raw sound resource chosen by showWinNotification or showFootballEvent. showNotifyUi copies
	 * it into the bundle that the dialog receives.
	 */
	private int soundResId;
	/**
	 * Set to 1 for a win notice, 2 for the red-card group and 3 for score, half-time and end
	 * events. The value carries over between calls, and showNotifyUi sends nothing while it is
	 * still 0.
	 */
	private int notifyType = 0;

	/**
	 * These three fields are shared by publishMessage, onStartCommand and fetchIsNewMessages.
	 * publish() copies them into locals, so its thread sends the values present at that moment
	 * even if another caller overwrites them afterwards.
	 */
	private static String publishTopic="";
	private static String publishPayload;
	public static String publishTag;

	/**
	 * Sends the START action. When isStartMonitor is true, it also sets ServiceOne.enabled to
	 * false and then starts ServiceOne; the stop-without-restart path sets that flag back to true.
	 */
	public static void startPushService(Context context, boolean isStartMonitor) {
		System.out.println("====开启服务====");
		Intent intent=new Intent(context,Pushservice.class);
		intent.setAction(startAction);
		context.startService(intent);
		if (isStartMonitor) {
			// 启动监控
			ServiceOne.enabled=false;
			Intent intent2=new Intent();
			intent2.setClass(context, ServiceOne.class);
			context.startService(intent2);
		}
	}
	/**
	 * onStartCommand handles this action with stopConnection(false, false). That call disconnects
	 * a running client and connects again, or simply connects if nothing was running.
	 * fetchTokenForPassword also uses this helper, so that the next connect carries the new token.
	 */
	public static void stopAndRestartPushService(Context context) {
		System.out.println("====关闭服务重启====");

		Intent intent=new Intent(context,Pushservice.class);
		intent.setAction(stopAction);
		context.startService(intent);
	}

	/**
	 * The handler dismisses ToastDialog, sends "stop" to ServiceOne with ServiceOne.enabled set to
	 * true, and then calls stopConnection(true, false). Every branch of that call ends in
	 * stopSelf.
	 */
	public static void stopPushServiceNoRestart(Context context) {
		System.out.println("====关闭服务不重启====");
	
		Intent intent=new Intent(context,Pushservice.class);
		intent.setAction(stopNoRestartAction);
		context.startService(intent);
	}
	

	/**
	 * The values are written to the static fields and also to the intent extras. onStartCommand
	 * then writes the extras back into the static fields, so the publish uses what this particular
	 * intent carried.
	 */
	public static void publishMessage(Context context, String payload, String topic, String tag) {
		Intent intent=new Intent(context,Pushservice.class);
		intent.setAction(publishAction);
		publishPayload = payload;
		publishTopic = topic;
		publishTag = tag;
		intent.putExtra("payload", payload);
		intent.putExtra("topic", topic);
		intent.putExtra("tag", tag);
		context.startService(intent);
	}

	/**
	 * The handler reconnects only when isNetworkAvailable reports an active connected network.
	 * Otherwise this request does nothing.
	 */
	public static void reconnectPushService(Context context) {
		System.out.println("====重启服务====");
		Intent intent=new Intent(context,Pushservice.class);
		intent.setAction(reconnectAction);
		context.startService(intent);
	}




	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("fc", "oncreate");
		// The client id is derived from the device id, so it stays the same across restarts. With
		// clean session off, the broker keeps this id's subscriptions and QoS 1 messages while the
		// client is away.
		clientId=String.format("android_%s",DeviceUtil.getDeviceId());
		
		HandlerThread handlerThread=new HandlerThread("threadName");
		handlerThread.start();
		workerHandler=new Handler(handlerThread.getLooper());
	
		// Paho stores in-flight QoS 1 messages in files under the app cache directory, keyed by
		// client id and server.
		persistence=new MqttDefaultFilePersistence(getCacheDir().getAbsolutePath());
	
		alarmManager=(AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		connectivityManager=(ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
	}

	@Override
	public boolean isRestricted() {
		return super.isRestricted();
	}

	@Override
	public void onDestroy() {
		System.out.println("----Pushservice-----onDestroy-----------");
		// Stops the worker thread started in onCreate, so its looper does not outlive the service.
		workerHandler.getLooper().quit();
		super.onDestroy();
	}
	/**
	 * Read when the service object is constructed, which happens before onCreate. Only
	 * XSHApplication.instance is needed at that point, not the service context. The keys type2,
	 * type41, type42 and type311 to type314 read from here decide which notices and sounds appear.
	 */
	private SharedPreferences prefs=XSHApplication.instance
			.getSharedPreferences("set_prefer",Context.MODE_PRIVATE);
	/**
	 * Ensures that at most one "isNew" broadcast is sent per is_newest_message payload. It is
	 * cleared after the first send and set back to true once the loop finishes.
	 */
	private boolean isNewNotified = true;

	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.e("Pushservice","Pushservice  onStartCommand");
		if(intent!=null){
			String action=intent.getAction();
			Log.e("Pushservice","推送服务接收到一个请求 "+action);

			if(action==null){
				Log.e("Pushservice","推送服务接收到的请求为null！推送服务不执行任何操作");
			}else if(action.equals(startAction)){
				Log.e("Pushservice","接收到《启动》推送服务命令");
				// connectMqtt builds its URL from the stored broker address, so when no IP is
				// stored yet the address is fetched first and the connect happens in that task's
				// callback.
				if (TextUtils.isEmpty(UserSession.getPublishIp())) {
					// 需要获取服务器IP地址和端口
					fetchServerThenConnect(false);
				} else {
					startConnectionIfIdle();
				}
			}else if(action.equals(stopAction)){
				Log.e("Pushservice","接收到《停止》推送服务并重启命令");
				stopConnection(false, false);
			}else if(action.equals(stopNoRestartAction)){
				Log.e("Pushservice","接收到《停止》推送服务不重启命令");
				ToastDialog.getInstance(this).dismiss();
				ServiceOne.enabled=true;
				Intent intent1=new Intent(this,ServiceOne.class);
				intent1.setAction("stop");
				this.startService(intent1);
				stopConnection(true, false);
			}else if(action.equals(stopAllAction)){
				Log.e("Pushservice","接收到《停止All》推送服务命令");
				stopConnection(true, true);
			}else if(action.equals(keepAliveAction)){
				// 保持活动命令不做处理
			}else if(action.equals(publishAction)){
				Log.e("Pushservice","接收到《发送消息》推送服务命令");
				// Locks the same monitor as the synchronized methods, so writing the three fields
				// and calling publishPending cannot interleave with fetchIsNewMessages, which
				// writes the same fields.
				synchronized (this) {
					publishPayload = intent.getStringExtra("payload");
					publishTopic = intent.getStringExtra("topic");
					publishTag = intent.getStringExtra("tag");
					publishPending();
				}
			}else if(action.equals(reconnectAction)){
				Log.e("Pushservice","接收到《重启》推送服务命令");
				// With no network, nothing happens here. A later RECONNECT or START has to trigger
				// the connection.
				if (isNetworkAvailable()) {
					reconnect();
				}

			}
		}
		return Service.START_REDELIVER_INTENT;
	}

	private void fetchServerThenConnect(final boolean showProgress) {
		// Stores only the first entry of response.data. A null response, a non-zero code or null
		// data leaves the service without a connection. showLoadingView is overridden as empty, so
		// this task shows no progress UI.
		new ServerAddressTask(this, showProgress) {
			@Override
			protected void onSuccess(ServerResponse response) {
				if (response != null && response.code == 0 && response.data != null) {
					UserSession.savePublishAddress(response.data.get(0));
					startConnectionIfIdle();
				}
			}
			@Override
			protected void showLoadingView() {
			}
		}.execute();
	}
	//////同步方法

	private synchronized void startConnectionIfIdle() {
		// Either a true running flag or a leftover client blocks a new connect. A client that
		// exists but never reached running therefore also blocks it, until some path resets
		// mqttClient to null.
		if(running||mqttClient!=null){
			Log.e("Pushservice","尝试启动推送服务，但推送服务已经启动");
		}else {
			connectMqtt();
		}
	}

	/** 
	 * 尝试停止推送服务 
	 * @param noRestart 停止后是否不再重启推送服务 
	 */  
	private synchronized void stopConnection(final boolean noRestart, boolean isStopAll) {
		// Not running: when a restart is wanted, this only tries startConnectionIfIdle. Otherwise
		// it disconnects any leftover client and stops the service.
		if(!running){
			Log.e("Pushservice","试图停止推送服务器但是推送服务并没有运行");
			if (!noRestart) {
				startConnectionIfIdle();
			} else {
				if (mqttClient != null) {
					(new Thread() {
						public void run() {
							try {
								if (mqttClient != null && mqttClient.isConnected()) {
									mqttClient.disconnect();
								}
							} catch (MqttException e) {
								e.printStackTrace();
							}
							mqttClient = null;
							running = false;
							if(!noRestart){
								startConnectionIfIdle();
							}else{
								try {
									stopSelf();
								} catch(Exception ex) {
								}
							}
						}
					}).start();
				} else {
					// With no client to close, the service can stop at once.
					stopSelf();
				}

			}
		}else{
			// Running: disconnect off-thread, clear the client and running, and then either
			// connect again or stop the service, depending on noRestart.
			if (mqttClient != null) {
				(new Thread() {
					public void run() {
						try {
							if (mqttClient != null && mqttClient.isConnected()) {
								mqttClient.disconnect();
							}
						} catch (MqttException e) {
							e.printStackTrace();
						}
						mqttClient = null;
						running = false;
						if(!noRestart){
							startConnectionIfIdle();
						}else{
							try {
								stopSelf();
							} catch(Exception ex) {
							}
						}
					}
				}).start();
			}
		}
}
	private void resetAndStop() {
		// Drops the client reference without disconnecting it, stops the service and sets
		// ServiceOne.notifyOnLost. It also sets TabStateStore states 11, 13, 1 and 20 to 0; ids 1,
		// 11 and 20 are the ones connectMqtt checks with needsRefresh after its next successful
		// connect.
		mqttClient = null;
		stopSelf();
		ServiceOne.notifyOnLost = true;
		TabStateStore.setState(11,0);
		TabStateStore.setState(13,0);
		TabStateStore.setState(1,0);
		TabStateStore.setState(20,0);

	}


	/*
	* 连接MQTT推送服务器
	*/ 
	private synchronized void connectMqtt() {
		String tcpUrl=String.format(Locale.US,"tcp://%s:%d",UserSession.getPublishIp(),UserSession.getPublishPort());
		Log.e("Pushservice","连接推送服务器 设备id:"+clientId+" with URL: "+tcpUrl);
		try{
			mqttClient = new MqttClient(tcpUrl,clientId,persistence);
			connectOptions=new MqttConnectOptions();
			// With clean session off, the broker keeps the subscriptions and queued QoS 1 messages
			// for clientId between connections.
			connectOptions.setCleanSession(false);
			connectOptions.setUserName(userName);

			Log.e("Pushservice", "Token " + (TextUtils.isEmpty(UserSession.getToken()) ? "empty" : "present"));
			// Password choice. A stored token is used if present. A logged-in user without a token
			// gets an asynchronous token request, and this connect goes ahead without setting a
			// password; the STOP that fetchTokenForPassword sends later reconnects with the token.
			// Anyone else connects with an empty password.
			if (!TextUtils.isEmpty(UserSession.getToken())) {
				connectOptions.setPassword(UserSession.getToken().toCharArray());
			} else if (UserSession.isLoggedIn()) {
				fetchTokenForPassword();
			} else {
				connectOptions.setPassword("".toCharArray());
			}
			// Uses protocol MQTT 3.1, waits up to 10 seconds for the connect, and pings the broker
			// every 60 seconds when the link is idle.
			connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
			connectOptions.setConnectionTimeout(10);
			// 心跳包
			connectOptions.setKeepAliveInterval(60);
		}catch(MqttException e){
			// This catch only covers failures in building the client. Connect failures are handled
			// on the thread below.
			e.printStackTrace();
			Log.e("Pushservice", "连接异常");
			resetAndStop();
			return;
		}
		final MqttClient client = mqttClient; // reconnect() may replace the field meanwhile
		(new Thread(){
			public void run() {
				try {
					Log.e("Pushservice","connect");
					if(client!=null){
						// connect blocks for up to the 10-second timeout, which is why it runs on
						// this thread rather than on the caller's.
						client.connect(connectOptions);
					}
					Log.e("Pushservice","connectOver");
					if(client!=null){
						// The callback is set after connect returns, and each listed topic is
						// subscribed at QoS 1. An exception from any single subscribe skips the
						// rest and leads to resetAndStop.
						client.setCallback(Pushservice.this);
						// 订阅回调处理的主题
						for (String topic : SUBSCRIBED_TOPICS) {
							client.subscribe(topic, 1);
						}
					}
					// Reached only when connect and every subscription succeeded, so running being
					// true means the full topic set is active.
					running=true;
					ServiceOne.notifyOnLost=false;

					Log.e("Pushservice","成功连接推送服务器并启动心跳包闹钟");
					// Only the first matching branch sends anything. Tab 1 notifies both the
					// football receiver and the basketball receiver, while tabs 11 and 20 each
					// notify their own receiver.
					if(TabStateStore.needsRefresh(1)&&TabStateStore.currentTab==1){
						Intent intent = new Intent("com.jalvirex.caipiao.RECEIVER");
						intent.putExtra("isrefresh",true);
						sendBroadcast(intent);

						Intent intent1 = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
						intent1.putExtra("isrefresh",true);
						sendBroadcast(intent1);
					}else if(TabStateStore.needsRefresh(11)&&TabStateStore.currentTab==11){
						Intent intent2 = new Intent("com.jalvirex.caipiao.ADDANALYSIS");
						intent2.putExtra("isrefresh",true);
						sendBroadcast(intent2);
					}else if(TabStateStore.needsRefresh(20)&&TabStateStore.currentTab==20){
						Intent intent2 = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
						intent2.putExtra("isrefresh",true);
						sendBroadcast(intent2);
					}

					// Logged-in users ask the broker straight away which rooms have newer
					// messages. The reply arrives on the is_newest_message topic.
					if (UserSession.isLoggedIn()) {
						fetchIsNewMessages();
					}
				} catch (MqttException e) {
					e.printStackTrace();
					Log.e("Pushservice", "连接异常2");
					resetAndStop();
				}
			}
		}).start();
	}

	private synchronized void fetchIsNewMessages() {
		// Builds the request from the JSON list stored under "is_new", keeping only the
		// last_unique_id and rid of each entry. A stored list of two rooms gives a two-element
		// array. An empty stored string sends nothing, and a stored "[]" sends "[]". publishTag
		// keeps whatever the previous publish set. The reply handler saves its result under
		// "is_new_flag", not under "is_new".
		publishTopic = "is_newest_message";
		PrefStore2 pref=PrefStore2.getInstance(XSHApplication.instance,PrefStore2.PREFS_NAME);
		Gson gson=new Gson();
		List<IsNewSetPubshResponse> isNewPunblish=new ArrayList<>();
		Type type=new TypeToken<List<IsNewSetResponse>>(){}.getType();
		if(!"".equals(pref.getString("is_new", ""))) {
			List<IsNewSetResponse> isNewList = gson.fromJson(pref.getString("is_new", ""),type);
			if(isNewList.size()>0){
				for(int i=0;i<isNewList.size();i++){
					IsNewSetPubshResponse pubshResponse = new IsNewSetPubshResponse();
					pubshResponse.last_unique_id = isNewList.get(i).last_unique_id;
					pubshResponse.rid = isNewList.get(i).rid;
					isNewPunblish.add(pubshResponse);
				}
			}
			publishPayload = gson.toJson(isNewPunblish);
			publishCallback = null;
			publishPending();
		}
	}


	private synchronized void publishPending() {
		// When not connected, the only effect is onFailure2 with the current tag, and only if a
		// callback is set. The catches reset the client and stop the service.
		if (isConnected()) {
			try {
				publish();
			}
			catch (PublishException e) {
				e.printStackTrace();
				resetAndStop();
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
				resetAndStop();
			} catch (MqttException e) {
				e.printStackTrace();
				resetAndStop();
			}
		} else if (publishCallback != null) {
			publishCallback.onFailure2(publishTag);
		}
	}

	private synchronized void reconnect() {
		// Runs under the instance lock and disconnects on the calling thread, so a connectionLost
		// or RECONNECT call waits here until the old session is closed.
		Log.e("Pushservice","重新连接");
		try {
			if (mqttClient != null && mqttClient.isConnected()) {
				mqttClient.disconnect(); // the broker would drop one of two clients with one id
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		// Clearing the client lets connectMqtt build a new one. When AppInfo.isActive returns
		// false, the service stays without a client until a later start command.
		mqttClient=null; // force reconnect by clearing client
		if (AppInfo.isActive(this)) {
			connectMqtt();
		}
	}

	private ConnectivityManager connectivityManager;
	/** 检查是否有可用的网络连接 */
	private boolean isNetworkAvailable(){
		// Returns true only when the active network reports both isConnected and the CONNECTED
		// state. A missing manager or no active network gives false.
		boolean result=false;
		if(connectivityManager!=null){
			NetworkInfo	info=connectivityManager.getActiveNetworkInfo();
			if(info!=null){
				if(info.isConnected()&&info.getState()==NetworkInfo.State.CONNECTED){
					result=true;
				}
			}
		}
		return result;
	}
	/**
	 * 查询推送服务是否已经连接
	 */
	private boolean isConnected(){
		// The log covers the gap where the flag still says running but the client has dropped,
		// before connectionLost has reset things.
		if(running&&mqttClient!=null&&!mqttClient.isConnected()){
			Log.e("Pushservice","判断推送服务已经断开");
		}
		return ((mqttClient!=null)&&(running==true)&&(mqttClient.isConnected()));
	}

	private synchronized MqttDeliveryToken publish() throws PublishException, MqttPersistenceException, MqttException {
		// Returns null at once, because the send happens on the thread below. The result reaches
		// callers only through publishCallback, which is read when the send finishes rather than
		// when publish is called.
		final String pubTopic = publishTopic;
		final String pubPayload = publishPayload;
		final String pubTag = publishTag;
		(new Thread(){
			@Override
			public void run() {
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				MqttMessage message=new MqttMessage(pubPayload.getBytes());
				Log.e("Pushservice", "Publish 内容    " + pubPayload);
				message.setQos(1);
				// The connection is checked again on this thread, because it can drop between
				// publishPending and the moment this thread runs. In that case only onFailure2 is
				// reported.
				if (isConnected()) {
					try {
						// This listener is never registered with the client. It is called by hand
						// below, so onSuccess2 and onFailure2 run on this publish thread.
						IMqttActionListener listener = new IMqttActionListener() {

							@Override
							public void onSuccess(IMqttToken asyncActionToken) {
								Log.e("Pushservice", "onSuccess内容    " + publishCallback);
								if (publishCallback != null) {
									publishCallback.onSuccess2(pubTag);
								}
							}

							@Override
							public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
								Log.e("Pushservice", "onFailure 内容    " + publishCallback);
								if (publishCallback != null) {
									publishCallback.onFailure2(pubTag);
								}
							}
						};
						// The client is synchronous: publish returns once the broker has the
						// message (QoS 1), or throws.
						try {
							mqttClient.publish(pubTopic, message);
							listener.onSuccess(null);
						} catch (MqttException e) {
							listener.onFailure(null, e);
							// The rethrown exception is caught by the outer MqttException handler
							// below and only printed, so a failed send does not reset the client.
							throw e;
						}
					} catch (MqttPersistenceException e) {
						e.printStackTrace();
					} catch (MqttException e) {
						e.printStackTrace();
					}

				} else {
					if (publishCallback != null) {
						publishCallback.onFailure2(pubTag);
					}
				}
			}
		}).start();

		return null;
	}



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	//丢失连接
	@Override
	public void connectionLost(Throwable cause) {
		// Paho calls this on its own thread. Without a network the service stays disconnected
		// until a RECONNECT or START request arrives.
		Log.e("Pushservice","推送回调函数连接丢失connectionLost方法执行");
		if(isNetworkAvailable()){
			reconnect();
		}

	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		// Runs on the Paho callback thread. The outer catch keeps exceptions from escaping,
		// because an exception thrown out of messageArrived makes the Paho client close the
		// connection.
		Log.e("Pushservice", "收到推送信息如下\n  Topic:\t" + topic + "  Message:\t" + new String(message.getPayload()) + "  QoS:\t" + message.getQos());

		try {
			// close_app finishes every activity and ends the process; its payload is never parsed.
			if("close_app".equals(topic)){
				ActivityStackManager.getInstance().finishAll();
				System.exit(0);
			}
			// Every other topic needs a JSON object payload. Anything else throws here and ends in
			// the catch.
			JSONObject obj =new JSONObject(new String(message.getPayload()));
			// every client gets each raw chat publish (its own too): only the server's relays of others' messages count
			if (topic.matches("groupchat|custom_service") && (!obj.has("unique_id") || obj.optString("from").equals(UserSession.getUserId()))) return;
			if ("query_room_info".equals(topic)) {
				// Reads only the first element of the data array. Type "1" does nothing, and type
				// "2" opens RoomMatchDetailActivity for that rid. FLAG_ACTIVITY_NEW_TASK is
				// required because a service context has no task of its own.
				JSONObject content=(JSONObject) obj.optJSONArray("data").get(0);
				if ("1".equals(content.optString("type"))) {
				} else if ("2".equals(content.optString("type"))) {
					RoomMatchDetail roomMatchDetail = (RoomMatchDetail) NetClient.parse(obj.toString(), RoomMatchDetail.class);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), RoomMatchDetailActivity.class);
					intent.putExtra("rid",roomMatchDetail.data.get(0).rid);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}
			}else if("join_room".equals(topic) && obj.optString("uid").equals(UserSession.getUserId())){ // answers to all: only one's own opens the room
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RoomActivity.class);
				// The rid extra is publishPayload, that is, whatever the most recent publish sent.
				// It is the room id only if the join request was the last thing published.
				intent.putExtra("rid",publishPayload);
				intent.putExtra("peopleNum",peopleNum);
				intent.putExtra("roomFlag",roomFlag);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);

				Intent intent1 = new Intent("com.jalvirex.caipiao.ROOMLISTBROADCAST");
				intent1.putExtra("isRefresh", true);
				sendBroadcast(intent1);
			}else if("leave_room".equals(topic)){
				Intent intent1 = new Intent("com.jalvirex.caipiao.ROOMLISTBROADCAST");
				intent1.putExtra("isRefresh", true);
				sendBroadcast(intent1);
			}else if ("groupchat".equals(topic)) {
				// Marks the target room (messageResponse.to) with "is_new_flag" and sets the four
				// NewFlagStore switches before the chat screen receives the message.
				RoomMessageResponse.MessageResponse messageResponse = (RoomMessageResponse.MessageResponse) NetClient.parse(obj.toString(), RoomMessageResponse.MessageResponse.class);
				Intent intent = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
				intent.putExtra("messageResponse",messageResponse);

				NewFlagStore.setRoomShown(messageResponse.to,"is_new_flag",true);
				NewFlagStore.saveEnabled = true;
				NewFlagStore.newFlagEnabled = true;
				NewFlagStore.redDotEnabled = true;
				NewFlagStore.showNewEnabled = true;
				intent.putExtra("type","message");
				sendBroadcast(intent);
			}else if ("custom_service".equals(topic)) {
				RoomMessageResponse.MessageResponse messageResponse = (RoomMessageResponse.MessageResponse) NetClient.parse(obj.toString(), RoomMessageResponse.MessageResponse.class);
				Intent intent = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
				intent.putExtra("messageResponse",messageResponse);

				// Same as groupchat, except that it raises the system red flag instead of a
				// per-room flag.
				NewFlagStore.setSystemRedFlag(true);
				NewFlagStore.saveEnabled = true;
				NewFlagStore.newFlagEnabled = true;
				NewFlagStore.redDotEnabled = true;
				NewFlagStore.showNewEnabled = true;
				intent.putExtra("type","message");
				sendBroadcast(intent);
			}else if ("broadcast".equals(topic)) {
				// type "4" carries a JSON football schedule in body, "1" a member id to remove,
				// and "5" a caret-separated basketball record. Type "3" and any other type are
				// ignored.
				String type = obj.optString("type");
				if ("4".equals(type)) {
					ScheduleResponse.MessageRes.Schedule msg = (ScheduleResponse.MessageRes.Schedule) NetClient.parse(obj.optString("body"), ScheduleResponse.MessageRes.Schedule.class);
					handleFootballSchedule(msg);
				} else if ("1".equals(type)) {
					MemberStore.removeUser(obj.optString("body"));
				} else if ("5".equals(type)) {
					handleBasketballSchedule(obj.optString("body"));
				} else if ("3".equals(type)) {
				}
			} else if ("is_newest_message".equals(topic)) {
				PrefStore2 prefStore2 = PrefStore2.getInstance(XSHApplication.instance, PrefStore2.PREFS_NAME);
				Gson gson = new Gson();
				Type type = new TypeToken<List<IsNewSetResponse>>() {
				}.getType();
				// For example, items with is_newest "1", "0" and "0" get is_show set to false,
				// true and true, and only one "isNew" broadcast goes out. The whole list is then
				// saved under "is_new_flag".
				List<IsNewSetResponse> isNewList = gson.fromJson(obj.optString("data"), type);
				for (IsNewSetResponse item : isNewList) {
					if (!"1".equals(item.is_newest)) {
						NewFlagStore.saveEnabled = true;
						NewFlagStore.newFlagEnabled = true;
						NewFlagStore.showNewEnabled = true;
						if (isNewNotified) {
							Intent intent = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
							intent.putExtra("type", "isNew");
							sendBroadcast(intent);
							isNewNotified = false;
						}
						item.is_show = true;
					} else {
						item.is_show = false;
					}
					// An item stored as shown under "is_new_o_flag" turns the NewFlagStore
					// switches on even when its own is_newest is "1".
					if (NewFlagStore.isShown(item.rid, "is_new_o_flag")) {
						NewFlagStore.saveEnabled = true;
						NewFlagStore.newFlagEnabled = true;
						NewFlagStore.showNewEnabled = true;
					}
				}
				isNewNotified = true;
				prefStore2.putString("is_new_flag", gson.toJson(isNewList));
			} else if ("notification/draw".equals(topic)) {
				//中奖
				RoomMessageResponse.MessageResponse messageResponse = (RoomMessageResponse.MessageResponse) NetClient.parse(obj.toString(), RoomMessageResponse.MessageResponse.class);
				// WinMessageStore decides whether this message should be shown and then records
				// it. The pop-up appears only when shouldShow returns true.
				if (WinMessageStore.shouldShow(messageResponse)) {
					WinMessageStore.markShown(messageResponse);
					showWinNotification();
				}
			} else if("notification/buy".equals(topic)){
				//会员购买套餐
				fetchFocusItems(false, 1);
				Intent intent = new Intent("com.jalvirex.caipiao.RECEIVER");
				intent.putExtra("isrefresh", true);
				sendBroadcast(intent);

				Intent intent1 = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
				intent1.putExtra("isrefreshFouce", true);
				sendBroadcast(intent1);

			}else if ("notification/buy/basketball".equals(topic)) {
				//会员购买篮球套餐
				fetchFocusItems(false, 2);
				Intent intent = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
				intent.putExtra("isrefresh", true);
				sendBroadcast(intent);

				Intent intent1 = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
				intent1.putExtra("isrefreshFouce", true);
				sendBroadcast(intent1);
			} else if ("notification/alert".equals(topic)) {
				RoomMessageResponse.MessageResponse messageResponse = (RoomMessageResponse.MessageResponse) NetClient.parse(obj.toString(), RoomMessageResponse.MessageResponse.class);
				// Shows the message body as a toast. showToast skips a null body.
				showToast(messageResponse.body);
			} else if ("error".equals(topic)) {
				// Opens LoginActivity in a new task, because it is started from the service's base
				// context.
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getBaseContext(),LoginActivity.class);
				getBaseContext().startActivity(intent);
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("Pushservice","Exception"+e.getMessage());
		}
	}

	private Handler toastHandler;
	private void showToast(final String messageResponse) {
		if (messageResponse != null) {
			// Toast must be created on a thread with a Looper, and messageArrived runs on the Paho
			// thread, so the toast is posted to the main looper.
			toastHandler = new Handler(Looper.getMainLooper());
			toastHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(Pushservice.this,messageResponse, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
	}

	private synchronized void handleBasketballSchedule(String obj) {
		// type2 set to 0 means sounds apply to every match; any other value limits them to matches
		// in FocusStore type 2.
		int type21 = prefs.getInt("type2", 0);

		boolean scoreFlag = false;
		String msgString=obj;
		// A limit of -1 keeps trailing empty fields, so "a^b^" splits into "a", "b" and "" rather
		// than just two fields. setData then receives a stable number of positions.
		String[] scheduleId=msgString.split("\\^",-1);
		ScheduleBasketball basketball = new ScheduleBasketball();
		basketball.setData(scheduleId);
		// scoreFlag can only become true while scheduleType is 3. In every other schedule view it
		// stays false and no goal sound is played.
		if (XSHApplication.scheduleType == 3) {
			//本周赛程只刷新内存
			scoreFlag = OperationDataManager.getInstance().updateWeekBasketball(basketball);
		}

		basketball.hightTime = new Date().getTime();
		if (isBasketballLive(basketball)) {
			basketball.needHight = true;
		} else {
			basketball.needHight = false;
		}
		// A status of "-1" marks the match as just finished. isBasketballLive also counts -1, so
		// such a match is highlighted as well.
		if ("-1".equals(basketball.status)) {
			basketball.justFinish = true;
		}
		OperationDataManager.getInstance().updateBasketballMatch(basketball);
		Intent intent = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
		intent.putExtra("change", true);
		sendBroadcast(intent);

		// Rooms get the update only when OperationDataManager holds some matches to map it into.
		if (OperationDataManager.getInstance().getMatchesList().size() > 0) {
			Intent intents = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
			intents.putExtra("type","schedule");
			intents.putExtra("item", OperationDataManager.getInstance().toMatchItemFromBasketball(basketball, true));
			sendBroadcast(intents);
		}

		Intent basketballAnalysis = new Intent("com.jalvirex.caipiao.BasketballADDANALYSIS");
		basketballAnalysis.putExtra("type",1);
		basketballAnalysis.putExtra("schedule",basketball);
		sendBroadcast(basketballAnalysis);


		if (type21 == 0) {
			maybePlayBasketballGoal(basketball, scoreFlag);
		} else {
			if (FocusStore.isFocused(basketball.id, 2)) {
				maybePlayBasketballGoal(basketball, scoreFlag);
			}
		}
	}

	private synchronized void handleFootballSchedule(ScheduleResponse.MessageRes.Schedule msg) {
		// msg.hightTime and needHight record when, and whether, the list should highlight this
		// match. The live states are those listed in isFootballLive.
		int type21 = prefs.getInt("type2", 0);
		msg.hightTime = new Date().getTime();
		if (isFootballLive(msg)) {
			msg.needHight = true;
		} else {
			msg.needHight = false;
		}
		// A state of "8" marks the match as just finished. showFootballEvent treats the same state
		// as the end-of-match notice.
		if ("8".equals(msg.state)) {
			msg.justFinish = true;
		}
		OperationDataManager.getInstance().updateSchedule(msg);
		Intent intent = new Intent("com.jalvirex.caipiao.RECEIVER");
		intent.putExtra("change", true);

		sendBroadcast(intent);
		if (msg.getState() != null && !"".equals(msg.getState())) {
			// Only states below 105 reach the rooms; for example 101 is forwarded, while the
			// red-card states 105 to 108 are not. A non-numeric state throws here and ends in
			// messageArrived's catch.
			if (Integer.parseInt(msg.getState()) < 105) {
				if (OperationDataManager.getInstance().getMatchesList().size() > 0) {
					Intent intents = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
					intents.putExtra("type","schedule");
					intents.putExtra("item", OperationDataManager.getInstance().toMatchItemFromSchedule(msg, true));
					sendBroadcast(intents);
				}
			}
		}
		Intent mintent = new Intent("com.jalvirex.caipiao.ADDANALYSIS");
		mintent.putExtra("type",1);
		mintent.putExtra("isrefresh",false);
		mintent.putExtra("schedule",msg);
		sendBroadcast(mintent);
		// A pop-up is considered only when the current schedule view matches the match's flag:
		// view 1 with is_jingcai, or view 2 with is_beidan. Other views never show football event
		// notices.
		if ((XSHApplication.scheduleType == 1 && msg.is_jingcai == 1) || (XSHApplication.scheduleType == 2 && msg.is_beidan == 1)) {
			if (type21 == 0) {
				showFootballEvent(msg);
			} else {
				if (FocusStore.isFocused(msg.mid, 1)) {
					showFootballEvent(msg);
				}
			}
		}
	}

	private void showWinNotification() {
		// type41 and type42 are passed through to the dialog unchanged. The notice and its sound
		// appear only when AppInfo.isActive reports the app as active.
		int type41 = prefs.getInt("type41", 0);
		int type42 = prefs.getInt("type42", 0);
		Bundle bundle = new Bundle();
		notifyType = 1;
		bundle.putString("message", "恭喜您中奖了！");
		soundResId = R.raw.zhongjiang;
		bundle.putInt("type", notifyType);
		bundle.putInt("type41", type41);
		bundle.putInt("type42", type42);

		if (AppInfo.isActive(this)) {
			boolean isZj = true;
			bundle.putBoolean("isZJ", isZj);
			bundle.putBoolean("isShow", true);
			showNotifyUi(true, bundle);
		}
	}

	private void maybePlayBasketballGoal(ScheduleBasketball schedule, boolean scoreFlag) {
		// A sound plays only when all four conditions hold: the app is active, a score change was
		// detected, TabStateStore has sound enabled, and type42 is 0. PlayedSoundStore can still
		// block a repeat.
		int type42 = prefs.getInt("type42", 0);

		if (AppInfo.isActive(this) && scoreFlag) {
			if (TabStateStore.isSoundEnabled()) {
				if (type42 == 0) {
					playSound(R.raw.basketball_goal, false);
				}
			}
		}
	}

	private void showFootballEvent(ScheduleResponse.MessageRes.Schedule msg) {
		// Each event group has its own switch, and 0 means "show": type312 for states 105 to 108,
		// type313 for 7, type314 for 8 and type311 for 101 to 104. For example, state "101" with
		// type311 0 gives notifyType 3, the message "进球", color1 0 and color2 1, and the goal
		// sound.
		boolean isShow = false;
		int type311 = prefs.getInt("type311", 0);
		int type312 = prefs.getInt("type312", 0);
		int type313 = prefs.getInt("type313", 0);
		int type314 = prefs.getInt("type314", 0);
		int type41 = prefs.getInt("type41", 0);
		int type42 = prefs.getInt("type42", 0);

		Bundle bundle = new Bundle();
		int state = 0;
		if (msg.getState() != null) {
			state = Integer.parseInt(msg.getState());
		}
		// soundResId is set before the type312 check, but isShow stays false when the switch is
		// off, so nothing is shown or played. States 105 and 106 take the name from getHn, and 107
		// and 108 from getVn.
		if (105 <= state && state <= 108) {
			soundResId = R.raw.redcard;
			if (type312 == 0) {
				isShow = true;
				notifyType = 2;
				bundle.putString("event_no", msg.getEvent_no());
				bundle.putString("time", msg.getStart_time_str());
				if (state == 105) {
					bundle.putString("name", msg.getHn());
					bundle.putString("message", "红牌");
				} else if (state == 106) {
					bundle.putString("name", msg.getHn());
					bundle.putString("message", "红牌取消");
				} else if (state == 107) {
					bundle.putString("name", msg.getVn());
					bundle.putString("message", "红牌");
				} else if (state == 108) {
					bundle.putString("name", msg.getVn());
					bundle.putString("message", "红牌取消");
				}
			}
		} else if (state == 7 || state == 8 || (101 <= state && state <= 104)) {
			notifyType = 3;
			bundle.putString("event_no", msg.getEvent_no());
			bundle.putString("hn", msg.getHn());
			bundle.putString("hg", msg.getHg());
			bundle.putString("vn",msg.getVn());
			bundle.putString("vg", msg.getVg());
			if (state == 7) {
				if (type313 == 0) {
					isShow = true;
					bundle.putString("time", "");
					bundle.putString("message", "中场休息");
					bundle.putInt("color1", 1);
					bundle.putInt("color2", 1);
					soundResId = R.raw.halfend;
				}
			} else if (state == 8) {
				if (type314 == 0) {
					isShow = true;
					bundle.putString("time", "");
					bundle.putString("message", "比赛结束");
					bundle.putInt("color1", 1);
					bundle.putInt("color2", 1);
					soundResId = R.raw.end;
				}
			} else if (state == 101) {
				if (type311 == 0) {
					isShow = true;
					bundle.putString("time", msg.getStart_time_str());
					bundle.putString("message", "进球");
					bundle.putInt("color1", 0);
					bundle.putInt("color2", 1);
					soundResId = R.raw.goal;
				}
			} else if (state == 102) {
				if (type311 == 0) {
					isShow = true;
					bundle.putString("time", "");
					bundle.putString("message", "进球取消");
					bundle.putInt("color1", 0);
					bundle.putInt("color2", 1);
					soundResId = R.raw.goal;
				}
			} else if (state == 103) {
				if (type311 == 0) {
					isShow = true;
					bundle.putString("time", msg.getStart_time_str());
					bundle.putString("message", "进球");
					bundle.putInt("color1", 1);
					bundle.putInt("color2", 0);
					soundResId = R.raw.goal;
				}
			} else if (state == 104) {
				if (type311 == 0) {
					isShow = true;
					bundle.putString("time", "");
					bundle.putString("message", "进球取消");
					bundle.putInt("color1", 1);
					bundle.putInt("color2", 0);
					soundResId = R.raw.goal;
				}
			}
		}
		bundle.putInt("type", notifyType);
		bundle.putInt("type41", type41);
		bundle.putInt("type42", type42);
		if (AppInfo.isActive(this)) {
			bundle.putBoolean("isZJ", false);
			bundle.putBoolean("isShow", isShow);
			showNotifyUi(isShow, bundle);
		}
	}


	/**
	 * Declared by publish and caught in publishPending, where it triggers resetAndStop like the
	 * MQTT exceptions.
	 */
	private class PublishException extends Exception{
		private static final long serialVersionUID = -7385866796799469420L;
		
	}
	
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		// Only logs. Publish results reach callers through the hand-called listener in publish,
		// not through this callback.
		Log.e("Pushservice", "推送回调函数deliveryComplete方法执行---------" + token.getResponse());
	}

	/**
	 * Both methods receive the tag given to publishMessage, so one callback can tell its publishes
	 * apart. onFailure2 is called when the client is not connected at either check, or when the
	 * send throws.
	 */
	public interface PublishCallback {
		void onSuccess2(String tag);

		void onFailure2(String tag);
	}

	private boolean isBasketballLive(ScheduleBasketball scheduleBasketball) {
		boolean falgLive = false;
		int state = 0;
		if (scheduleBasketball.status != null) {
			state = Integer.parseInt(scheduleBasketball.status);
		}
		// Because && binds tighter than ||, this reads as (1 <= state <= 7) or state == -1. A null
		// status becomes 0 and gives false, while a non-numeric status throws
		// NumberFormatException.
		if (1 <= state && state <= 7 || state == -1) {
			falgLive = true;
		} else {
			falgLive = false;
		}
		return falgLive;
	}

	private boolean isFootballLive(ScheduleResponse.MessageRes.Schedule schedule) {
		boolean falgLive = false;
		int state = 0;
		if (schedule.getState() != null) {
			state = Integer.parseInt(schedule.getState());
		}
		// The live set is 7, 8 and 101 to 108, which are exactly the states that showFootballEvent
		// builds notices for.
		if ((105 <= state && state <= 108)
				|| (state == 7 || state == 8)
				|| (101 <= state && state <= 104)) {
			falgLive = true;
		} else {
			falgLive = false;
		}
		return falgLive;
	}

	/**
	 * 显示通知
	 * @param isShow
	 * @param bundle
	 */
	private void showNotifyUi(Boolean isShow, Bundle bundle) {
		// Checks the notifyType field rather than the bundle. The sound id is added here so the
		// dialog can play the sound itself.
		if (notifyType != 0 && isShow) {
			bundle.putInt("soundResId", soundResId);
			Message msg = getNotifyHandler().obtainMessage();
			msg.what = 2;
			msg.setData(bundle);
			getNotifyHandler().sendMessage(msg);
		}
	}

	private AlarmManager alarmManager;
	private Handler getNotifyHandler() {
		// Each call builds a new main-looper handler, and showNotifyUi calls this twice.
		// sendMessage makes the handler it is sent through the target, so the second instance
		// handles the message. Both instances run the same code.
		messageHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
					case 2:
						// Above API 23 (M), WindowDialog is used with the final argument true;
						// otherwise ToastDialog with false. A RuntimeException from either is
						// caught, so it does not propagate out of the main-thread handler.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
							try {
								Bundle b = msg.getData();
								WindowDialog.getInstance(Pushservice.this).show(b, b.getInt("type"), b.getBoolean("isShow"), b.getInt("type41"), b.getInt("type42"), b.getInt("soundResId"), b.getBoolean("isZJ"), true);
							} catch (RuntimeException f) {
							}
						} else {
							try {
								Bundle b = msg.getData();
								ToastDialog.getInstance(Pushservice.this).show(b, b.getInt("type"), b.getBoolean("isShow"), b.getInt("type41"), b.getInt("type42"), b.getInt("soundResId"), b.getBoolean("isZJ"), false);
							} catch (RuntimeException e) {
							}
						}
						break;
				}
			}
		};
		return messageHandler;
	}

	//音频配置信息,防止重复播放！播放声音
	private void playSound(int resourceId,boolean isStrict){
		// A sound id already present in PlayedSoundStore is skipped. Each play records a
		// StampedFlag holding the current time under that id.
		if (PlayedSoundStore.contains(resourceId)) {
			return;
		}
		player = MediaPlayer.create(this, resourceId);   //raw文件下的音频文件
		player.start();
		StampedFlag stampedFlag = new StampedFlag();
		stampedFlag.enabled = true;
		stampedFlag.timestamp = (new Date().getTime());
		PlayedSoundStore.put(resourceId,stampedFlag);
		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		float audioMaxVolumn = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumnCurrent = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The player's volume follows the music stream's level. For example, a current volume of 5
		// out of a maximum of 15 gives 0.333 on both channels.
		float volumnRatio = volumnCurrent / audioMaxVolumn;

		player.setVolume(volumnRatio, volumnRatio);
		// 设置播放完成时触发的操作
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					Log.e("tag", "播放完毕");
					// Releasing the player when playback completes or fails frees its native
					// resources, because the static player field is simply overwritten by the next
					// sound.
					mp.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					mp.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return false;
			}
		});
	}

	private void fetchTokenForPassword() {
		new AccessTokenTask(this, false) {
			@Override
			protected void onSuccess(TokenResponse response) {
				// On code 0 the token is stored, and STOP makes stopConnection connect again so
				// that connectMqtt sends the token as the password. Any other code leaves the
				// current connection as it is.
				if (response.code == 0) {
					UserSession.setToken(response.data.get(0).access_token);
					stopAndRestartPushService(Pushservice.this);
				}
			}
		}.execute();
	}

	private void fetchFocusItems(final boolean isShowProgress, final int type) {
		new FocusListTask(this, isShowProgress, type) {
			@Override
			protected void onSuccess(FocusResponse response) {
				// Saves only non-empty lists, so an empty response leaves the previously stored
				// focus list in place.
				if (response.data.size() != 0) {
					FocusStore.saveFocusFromResponse(response, type);
				}
			}
		}.execute();
	}
}
