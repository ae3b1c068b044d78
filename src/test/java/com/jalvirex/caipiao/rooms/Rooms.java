package com.jalvirex.caipiao.rooms;

import static com.jalvirex.caipiao.testing.AppDriver.dialogButton;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.push;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.RoomActivity;
import com.jalvirex.caipiao.ui.RoomChatFragment;
import com.jalvirex.caipiao.ui.RoomUnionNewDetailActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The rooms tab as a user reaches it from the app's start: logged in, push connected to the broker. */
public final class Rooms {

	private Rooms() {
	}

	/** The main screen after the start, the user registered and logged in, push connected. */
	public static MainFragmentActivity start(StubBackend backend, String phone) throws Exception {
		OperationDataManager.getInstance().getRooms().clear(); // a first start (the tab clears it when its view goes, never in a test)
		MainFragmentActivity main = AppDriver.start();
		TestUser.login(backend, main, phone);
		push();
		until(() -> ShadowLog.getLogsForTag("Pushservice").stream().anyMatch(l -> l.msg.startsWith("成功连接")));
		return main;
	}

	/** Taps the rooms tab: its room list. */
	static ListView list(MainFragmentActivity main) {
		tap(main, R.id.room_layout);
		AppDriver.wait(1);
		return ((PullToRefreshListView) RoomChatFragment.instance.getView().findViewById(R.id.mylottery_userinfo_order_list1))
				.getRefreshableView();
	}

	/** The list's row showing this room. */
	static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.title) != null && text(row, R.id.title).equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no room " + name);
	}

	/** Joins a union room from its row as a user does (info screen, join, confirm): the room the answer opens. */
	public static RoomActivity join(MainFragmentActivity main, String name) throws Exception {
		tap(row(list(main), name).findViewById(R.id.layout));
		RoomUnionNewDetailActivity info = next(main, RoomUnionNewDetailActivity.class);
		tap(info, R.id.but_layout);
		dialogButton(R.id.button2);
		return opened(RoomActivity.class);
	}

	/** Runs the push commands the app sent; the screen push opens once the broker answers. */
	static <T extends android.app.Activity> T opened(Class<T> type) throws Exception {
		push();
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(type.getName()));
		T screen = Robolectric.buildActivity(type, next[0]).setup().get();
		StubBackend.idle();
		return screen;
	}

	/** Waits (5 s at most), running the main looper and the push commands, until the condition holds (and throws nothing). */
	public static void until(BooleanSupplier condition) throws Exception {
		for (int i = 0; !holds(condition); i++) {
			assertTrue("timed out", i < 50);
			Thread.sleep(100);
			StubBackend.idle();
			push();
		}
	}

	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException notYet) { // e.g. no such row yet
			return false;
		}
	}

	/** A second client on the broker (its own client id), subscribed to a topic: the JSON objects it receives. */
	static MqttClient other(String topic, List<JsonObject> received) throws Exception {
		MqttClient c = new MqttClient(AppDriver.broker(), "rooms-test-" + System.nanoTime(), new MemoryPersistence());
		c.connect();
		c.subscribe(topic, (t, m) -> {
			JsonElement e = JsonParser.parseString(new String(m.getPayload(), StandardCharsets.UTF_8));
			if (e.isJsonObject()) { // join_room also carries the bare room ids clients publish
				received.add(e.getAsJsonObject());
			}
		});
		return c;
	}

	static List<JsonObject> inbox() {
		return new CopyOnWriteArrayList<>();
	}
}
