package com.jalvirex.caipiao.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvirex.caipiao.commons.util.DeviceUtil;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.response.ScheduleResponse;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Pushservice against the stand-in and mosquitto (started as .ci/run and TEAM2.md say). */
@RunWith(RobolectricTestRunner.class)
public class PushserviceTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void connectsToTheHandedOutBrokerAndTurnsALiveUpdateIntoTheScreensBroadcasts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> received = new ArrayList<>();
		BroadcastReceiver screens = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		};
		IntentFilter filter = new IntentFilter("com.jalvirex.caipiao.RECEIVER");
		filter.addAction("com.jalvirex.caipiao.ADDANALYSIS");
		app.registerReceiver(screens, filter);

		// the app connects with cleanSession false: drop the session (subscriptions) an earlier run left in the broker
		MqttClient former = new MqttClient(AppDriver.broker(), "android_" + DeviceUtil.getDeviceId(), new MemoryPersistence());
		former.connect();
		former.disconnect();

		Pushservice.startPushService(app, false);
		ServiceController<Pushservice> service = Robolectric.buildService(Pushservice.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		StubBackend.idle();
		assertEquals("127.0.0.1", UserSession.getServerHost());
		assertEquals(AppDriver.broker(), "tcp://127.0.0.1:" + UserSession.getServerPort());

		// a football live update as the backend broadcasts it: type 4, the schedule row in body
		String update = "{\"type\":\"4\",\"body\":{\"mid\":\"90017\",\"state\":\"6\",\"hg\":\"1\",\"vg\":\"0\"}}";
		MqttClient backendSide = new MqttClient(AppDriver.broker(), "push-test-backend", new MemoryPersistence());
		backendSide.connect();
		try {
			// messages published before Pushservice has subscribed reach nobody: repeat, bounded
			for (int t = 0; t < 50 && received.size() < 2; t++) {
				backendSide.publish("broadcast", update.getBytes(StandardCharsets.UTF_8), 1, false);
				Thread.sleep(100);
				StubBackend.idle();
			}
		} finally {
			backendSide.disconnect();
			service.get().onStartCommand(new Intent("Jalvirex.STOPALL"), 0, 2);
		}
		assertTrue("no broadcast from Pushservice", received.size() >= 2);
		assertEquals("com.jalvirex.caipiao.RECEIVER", received.get(0).getAction());
		assertTrue(received.get(0).getBooleanExtra("change", false));
		Intent analysis = received.get(1);
		assertEquals("com.jalvirex.caipiao.ADDANALYSIS", analysis.getAction());
		ScheduleResponse.MessageRes.Schedule row = (ScheduleResponse.MessageRes.Schedule) analysis.getSerializableExtra("schedule");
		assertEquals("90017", row.mid);
		assertEquals("1", row.hg);
	}
}
