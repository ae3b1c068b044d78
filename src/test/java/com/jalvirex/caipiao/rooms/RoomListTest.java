package com.jalvirex.caipiao.rooms;

import static com.jalvirex.caipiao.rooms.Rooms.until;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.RoomActivity;
import com.jalvirex.caipiao.ui.RoomChatFragment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The rooms tab: the stand-in's union rooms, joined ones first, new-message badges, the tips page's system room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RoomListTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@After
	public void leave() throws Exception {
		AppDriver.stopPush();
	}

	@Test
	public void unionRoomsJoinedFirstWithNewMessageBadgesAndTheTipsPagesSystemRoom() throws Exception {
		NewFlagStore.setAllShown("is_new_flag", false); // a first start: no room has news (the store outlives tests)
		MainFragmentActivity main = Rooms.start(backend, "13900006001");
		ListView list = Rooms.list(main);
		assertEquals(List.of("竞彩联盟 2人", "篮球之家 1人", "北单俱乐部 2人"), rooms(list)); // union rooms only, match rooms not

		Rooms.join(main, "北单俱乐部"); // the join's answer refreshes the list
		until(() -> rooms(list).equals(List.of("北单俱乐部 3人 已加入", "竞彩联盟 2人", "篮球之家 1人")));

		MqttClient other = Rooms.other("groupchat", new ArrayList<JsonObject>());
		try {
			other.publish("groupchat", "{\"to\":\"1\",\"body\":\"开会了\",\"type\":1,\"from\":\"10001\"}".getBytes(StandardCharsets.UTF_8), 1, false);
			until(() -> rooms(list).contains("竞彩联盟 2人 新消息"));
		} finally {
			other.disconnect();
		}

		tap(RoomChatFragment.instance.getView().findViewById(R.id.lottery_order_status_win_select_view)); // the tips page
		RoomActivity system = systemRoom(main);
		assertEquals("小秘书", text(system.getWindow().getDecorView(), R.id.header));
		type(system, R.id.input_sms, "怎么提现？"); // to customer service: in its history next time
		tap(system, R.id.image_face); // the face panel, with its send
		tap(system, R.id.face_send);
		until(() -> !ChatTest.last(system).failed);
		Thread.sleep(300); // the broker hands it to the stand-in
		tap(system, R.id.title_left_layout);
		assertEquals(List.of("我: 怎么提现？"), ChatTest.shown(systemRoom(main)));
	}

	/** Touches the tips page's entry: the system room it opens. */
	static RoomActivity systemRoom(MainFragmentActivity main) {
		View tip = RoomChatFragment.instance.getView().findViewById(R.id.my_tip);
		long t = SystemClock.uptimeMillis();
		tip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
		return next(main, RoomActivity.class);
	}

	/** Each row as the list shows it: name, members, and whether the joined mark and the news badge show. */
	static List<String> rooms(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.title) != null) {
				rows.add(text(row, R.id.title) + " " + text(row, R.id.people) + (row.findViewById(R.id.add).isShown() ? " 已加入" : "")
						// the news badge is drawn in the row's overlay (BadgeView)
						+ (ReflectionHelpers.<Boolean>callInstanceMethod(row.findViewById(R.id.room_red).getOverlay(), "isEmpty") ? "" : " 新消息"));
			}
		}
		return rows;
	}
}
