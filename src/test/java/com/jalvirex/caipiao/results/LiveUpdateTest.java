package com.jalvirex.caipiao.results;

import static com.jalvirex.caipiao.results.Screens.dump;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.view.WindowDialog;
import com.jalvirex.caipiao.response.ScheduleBasketball;
import com.jalvirex.caipiao.response.ScheduleResponse.MessageRes.Schedule;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Live updates (job 5): a broadcast published to the broker changes the schedule row and the open detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class LiveUpdateTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@After
	public void leave() throws Exception {
		AppDriver.stopPush();
	}

	@Test
	public void footballAndBasketballUpdates() throws Exception {
		subscribed = false;
		WindowDialog.instance = null; // the popup is a static of the app: none left from an earlier test
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(500, 0)); // the host plays the app's tones
		// a device of its own (the push client id is made from the IMEI), so no other app run on this broker takes its session
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86000009");
		MainFragmentActivity main = AppDriver.start();
		AppDriver.push();
		tap(main, R.id.kaijiang_layout);
		AppDriver.wait(1);

		// football: the second half began 20 minutes ago, 2:1; the row shows the score and the minute
		Schedule s = (Schedule) Screens.list(main).getExpandableListAdapter().getChild(0, 0);
		String names = ",\"is_jingcai\":1,\"hn\":\"" + s.hn + "\",\"vn\":\"" + s.vn + "\",\"event_no\":\"" + s.event_no + "\"}}";
		String kickedOff = String.valueOf(System.currentTimeMillis() / 1000 - 1210);
		publish("{\"type\":\"4\",\"body\":{\"mid\":\"" + s.mid + "\",\"state\":\"6\",\"start_time\":\"" + kickedOff + "\",\"hg\":\"2\",\"vg\":\"1\"" + names,
				() -> "2:1".equals(AppDriver.text(Screens.firstMatch(main), R.id.schedule_score)) // the stub's own score may be 2:1 too
						&& AppDriver.text(Screens.firstMatch(main), R.id.home_schedule_child_state).matches("6[67]"));
		// the open detail: a home goal changes its score and, with the goal popup on (as it starts), shows the popup
		Screens.touch(Screens.firstMatch(main));
		MatchDetailFragmentActivity detail = AppDriver.next(main, MatchDetailFragmentActivity.class);
		AppDriver.wait(1); // loaded
		publish("{\"type\":\"4\",\"body\":{\"mid\":\"" + s.mid + "\",\"state\":\"101\",\"hg\":\"3\",\"vg\":\"1\"" + names,
				() -> "3:1".equals(Screens.texts(detail, R.id.match_detail_title_score)) && !popup().isEmpty()); // the stub's may be 3:1 too
		assertEquals(s.event_no + "||进球|" + s.hn + "|3|:|1|" + s.vn + "|", popup());
		detail.finish();
		// goal popup off in the results tab's options: the next goal shows no popup
		Screens.tapIn(Screens.results(main), R.id.titile_prent_right_button);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.set_type3_1));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.set_button_ok));
		publish("{\"type\":\"4\",\"body\":{\"mid\":\"" + s.mid + "\",\"state\":\"103\",\"hg\":\"3\",\"vg\":\"2\"" + names,
				() -> "3:2".equals(AppDriver.text(Screens.firstMatch(main), R.id.schedule_score)));
		assertEquals(s.event_no + "||进球|" + s.hn + "|3|:|1|" + s.vn + "|", popup());

		// basketball: the row, then the open detail
		Screens.tapIn(Screens.results(main), R.id.title_left_layout1);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.basketball));
		AppDriver.wait(1);
		ScheduleBasketball b = (ScheduleBasketball) Screens.list(main).getExpandableListAdapter().getChild(0, 0);
		publish("{\"type\":\"5\",\"body\":\"" + b.id + "^2^05:00^^^50^44^30^20^20^24^^^^^^\"}",
				() -> dump(Screens.firstMatch(main)).contains("|50|44|30|20|20|24|"));
		assertTrue(dump(Screens.firstMatch(main)).contains("|第二节 05:00 总分94|"));
		Screens.touch(Screens.firstMatch(main));
		MatchBasketballDetailFragmentActivity court = AppDriver.next(main, MatchBasketballDetailFragmentActivity.class);
		AppDriver.wait(1);
		publish("{\"type\":\"5\",\"body\":\"" + b.id + "^2^04:00^^^52^44^30^20^22^24^^^^^^\"}",
				() -> "44:52".equals(Screens.texts(court, R.id.match_detail_title_score)));
	}

	/** The texts of the goal popup's cards on screen. */
	static String popup() {
		StringBuilder sb = new StringBuilder();
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			if (root.findViewById(R.id.prent) != null) {
				sb.append(dump(root));
			}
		}
		return sb.toString();
	}

	/**
	 * Publishes a message as the backend does and waits until the app shows it. The first is repeated until then: before
	 * push has subscribed nothing arrives.
	 */
	static void publish(String message, BooleanSupplier shown) throws Exception {
		MqttClient backendSide = new MqttClient(AppDriver.broker(), "results-test-backend", new MemoryPersistence());
		backendSide.connect();
		try {
			for (int t = 0; t < 50 && !shown.getAsBoolean(); t++) {
				if (t == 0 || !subscribed) {
					backendSide.publish("broadcast", message.getBytes(StandardCharsets.UTF_8), 1, false);
				}
				Thread.sleep(100);
				AppDriver.wait(1);
			}
			Thread.sleep(200); // the rest of what push does with the message (it runs in push's thread)
			AppDriver.wait(1);
		} finally {
			backendSide.disconnect();
		}
		assertTrue("not shown: " + message, subscribed = shown.getAsBoolean());
	}

	private static boolean subscribed;
}
