/*
 * Checks push against a connectivity broadcast, driving the app through AppDriver with a
 * StubBackend rule. It starts push, opens the results tab and waits for one "成功连接" line under log
 * tag Pushservice, then sends CONNECTIVITY_ACTION and waits for a second one. A type-4 message
 * built from the first schedule row is then published on topic "broadcast" through the test's own
 * MQTT client, and the row's score must become 2:1. After a pause, the log counts must show
 * exactly one "重新连接", no connection-lost line and two connections.
 */
package com.jalvirex.caipiao.push;

import static com.jalvirex.caipiao.rooms.Rooms.until;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.ScheduleResponse.MessageRes.Schedule;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Push across a network change (PushserviceReceiver): one reconnect, and a live update still reaches the results tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class PushserviceTest {

	/**
	 * JUnit applies the rule around each test, so every test runs against its own StubBackend
	 * instance.
	 */
	@Rule
	public StubBackend backend = new StubBackend();

	@After
	public void leave() throws Exception {
		// Runs after every test, pass or fail, so no push client started here is left running into
		// the next test.
		AppDriver.stopPush();
	}

	@Test
	public void afterANetworkChangeALiveUpdateStillReachesTheResultsTabWithOneReconnect() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		AppDriver.push();
		tap(main, R.id.kaijiang_layout);
		AppDriver.wait(1);
		// The count of 1 is the baseline: the reconnect after the broadcast must raise it to
		// exactly 2.
		until(() -> logged("成功连接") == 1);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // a network is up again
		until(() -> logged("成功连接") == 2);

		// the second half began 20 minutes ago, 2:1: the results tab's row shows the score
		ExpandableListView list = dayList(main);
		// The row's mid, team names and event number are copied into the message, so the update
		// refers to a match the list already shows.
		Schedule s = (Schedule) list.getExpandableListAdapter().getChild(0, 0);
		// Epoch seconds: 1210 s is 20 min 10 s before now, which places the kick-off just past the
		// 20 minutes named above.
		String kickedOff = String.valueOf(System.currentTimeMillis() / 1000 - 1210);
		String update = "{\"type\":\"4\",\"body\":{\"mid\":\"" + s.mid + "\",\"state\":\"6\",\"start_time\":\"" + kickedOff
				+ "\",\"hg\":\"2\",\"vg\":\"1\",\"is_jingcai\":1,\"hn\":\"" + s.hn + "\",\"vn\":\"" + s.vn + "\",\"event_no\":\"" + s.event_no + "\"}}";
		// This second client, with in-memory persistence, publishes as the backend would.
		MqttClient backendSide = new MqttClient(AppDriver.broker(), "push-test-backend", new MemoryPersistence());
		backendSide.connect();
		// QoS 1 and not retained: only a client subscribed at this moment gets the message, so it
		// doubles as a check that push resubscribed after the reconnect.
		backendSide.publish("broadcast", update.getBytes(StandardCharsets.UTF_8), 1, false);
		backendSide.disconnect();
		until(() -> "2:1".equals(AppDriver.text(firstMatch(list), R.id.schedule_score)));

		Thread.sleep(1000); // a reconnect loop would go on meanwhile
		// The counts run after the sleep above, so a repeated reconnect in that second would push
		// this count above 1.
		assertEquals(1, logged("重新连接"));
		assertEquals(0, logged("推送回调函数连接丢失connectionLost方法执行"));
		assertEquals(2, logged("成功连接"));
	}

	/** How often push logged a line that starts so. */
	private static long logged(String start) {
		// Filters ShadowLog's entries for tag Pushservice by message prefix; gives 0 when nothing
		// matches.
		return ShadowLog.getLogsForTag("Pushservice").stream().filter(l -> l.msg.startsWith(start)).count();
	}

	/** The list of the results tab's day page on screen. */
	private static ExpandableListView dayList(MainFragmentActivity main) {
		// Child fragments of the fragment tagged "game" are the day pages; the first one that is
		// user-visible and already has a view is taken.
		for (Fragment day : main.getSupportFragmentManager().findFragmentByTag("game").getChildFragmentManager().getFragments()) {
			if (day.getUserVisibleHint() && day.getView() != null) {
				return day.getView().findViewById(android.R.id.list);
			}
		}
		throw new AssertionError("no day page on screen");
	}

	/**
	 * Returns the first laid-out row holding a care_layout view; rows without one are passed over,
	 * and only views currently on screen are searched, since getChildCount counts laid-out
	 * children.
	 */
	private static View firstMatch(ExpandableListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.care_layout) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no match shown");
	}
}
