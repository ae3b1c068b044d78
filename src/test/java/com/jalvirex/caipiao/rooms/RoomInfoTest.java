/*
 * Checks the room info screens of a union room and of a match room, and checks that a join answer
 * for another user opens nothing. Info screens are reached from a row in the rooms list, from a
 * room's title button, or from a message published on the broker. That message comes from a second
 * MQTT client made by Rooms.other. names and texts turn what a screen shows into one list or one
 * space-joined string, so each check is a single assertEquals. The push client is stopped after
 * every test.
 */
package com.jalvirex.caipiao.rooms;

import static com.jalvirex.caipiao.rooms.Rooms.until;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.push;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.AllMemberActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.RoomActivity;
import com.jalvirex.caipiao.ui.RoomMatchDetailActivity;
import com.jalvirex.caipiao.ui.RoomUnionNewDetailActivity;
import com.jalvirex.caipiao.task.RoomUnionDetailNewTask;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Room info: a union room's managers, members, join and leave; a match room's, also opened by the query_room_info push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RoomInfoTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@After
	public void leave() throws Exception {
		// Runs after each test, passed or failed, so no push client is left for the next test.
		AppDriver.stopPush();
	}

	@Test
	public void unionRoomInfoShowsManagersAndMembersAndJoinsAndLeaves() throws Exception {
		MainFragmentActivity main = Rooms.start(backend, "13900007001");
		// The user's own nick name, expected last in the member list once the user has joined.
		String me = UserSession.getUserInfo().nick_name;
		tap(Rooms.row(Rooms.list(main), "竞彩联盟").findViewById(R.id.layout));
		RoomUnionNewDetailActivity info = next(main, RoomUnionNewDetailActivity.class);
		// Opened from the list before joining: the button offers to join.
		assertEquals("竞彩联盟 房间号：1 加入联盟", texts(info, R.id.name, R.id.rid, R.id.but_tv));
		assertEquals(List.of("竞彩小王子"), names(info.findViewById(R.id.admin)));
		// Before joining, the members are only the room's two existing ones.
		assertEquals(List.of("老K说球", "竞彩小王子"), names(info.findViewById(R.id.all_meb)));
		tap(info, R.id.all_member);
		// The full member page lists the same names in the same order as the grid.
		assertEquals(List.of("老K说球", "竞彩小王子"), names(((com.handmark.pulltorefresh.library.PullToRefreshListView) next(info,
				AllMemberActivity.class).findViewById(R.id.mylottery_userinfo_order_list1)).getRefreshableView()));

		RoomActivity room = Rooms.join(main, "竞彩联盟");
		tap(room, R.id.title_right_image_lr2); // the room's info: joined now, with the user among the members
		RoomUnionNewDetailActivity joined = next(room, RoomUnionNewDetailActivity.class);
		// After joining through Rooms.join, the same button now offers to leave.
		assertEquals("退出联盟", text(joined.getWindow().getDecorView(), R.id.but_tv));
		assertEquals(List.of("老K说球", "竞彩小王子", me), names(joined.findViewById(R.id.all_meb)));
		tap(joined, R.id.but_layout); // leaving needs no confirmation: the room closes, the list shows it not joined
		assertTrue(room.isFinishing());
		ListView list = Rooms.list(main);
		// The list refreshes in the background, so until polls it. It passes once the first room's
		// row shows the member count back at 2.
		until(() -> RoomListTest.rooms(list).get(0).equals("竞彩联盟 2人"));
	}

	@Test
	public void theQueryRoomInfoPushOpensTheMatchRoomsInfoToJoinAndLeave() throws Exception {
		MainFragmentActivity main = Rooms.start(backend, "13900007002");
		Rooms.list(main); // the rooms tab has loaded the rooms, match rooms too
		// The inbox passed here is never read. This client is used only to publish the request.
		MqttClient server = Rooms.other("query_room_info", new ArrayList<JsonObject>());
		try { // the backend asks the app to show a match room, as RoomMatchDetail holds it (owner a list)
			server.publish("query_room_info", ("{\"code\":0,\"data\":[{\"rid\":\"m1023\",\"type\":\"2\",\"name\":\"北岸联 VS 红港城\","
					+ "\"owner\":[{\"uid\":\"10001\",\"nick_name\":\"老K说球\"}]}]}").getBytes(StandardCharsets.UTF_8), 1, false);
			// Rooms.opened picks up the activity the push started, since no tap on this screen led
			// to it.
			RoomMatchDetailActivity info = Rooms.opened(RoomMatchDetailActivity.class);
			// Before joining, the room shows a total of 1.
			assertEquals("北岸联 红港城 比赛聊天室 1 加入聊天", texts(info, R.id.match_detail_title_hn, R.id.match_detail_title_vn,
					R.id.description, R.id.total, R.id.but_tv));
			tap(info, R.id.but_layout);
			RoomActivity room = Rooms.opened(RoomActivity.class);
			assertEquals("北岸联 VS 红港城", text(room.getWindow().getDecorView(), R.id.header));
			assertEquals(View.GONE, room.findViewById(R.id.title_right_image_lr1).getVisibility()); // a match room: no members' orders
			tap(room, R.id.title_right_image_lr2);
			RoomMatchDetailActivity joined = next(room, RoomMatchDetailActivity.class);
			// Joining raised the total from 1 to 2.
			assertEquals("2 退出聊天", texts(joined, R.id.total, R.id.but_tv));
			tap(joined, R.id.but_layout);
			assertTrue(room.isFinishing());
		} finally {
			server.disconnect();
		}
	}

	@Test
	public void anotherUsersJoinAnswerOpensNoRoomHere() throws Exception {
		// The second user asks about room 2 and their id is saved. The first user is then logged
		// back in, so the join answer that follows belongs to someone else.
		MainFragmentActivity main = Rooms.start(backend, "13900007003");
		TestUser.login(backend, main, "13900007004"); // another user asks about room 2 (the stand-in credits his join)
		new RoomUnionDetailNewTask(main, false, "2").execute();
		StubBackend.idle();
		String other = UserSession.getUserId();
		TestUser.login(backend, main, "13900007003");
		List<JsonObject> answers = Rooms.inbox();
		MqttClient client = Rooms.other("join_room", answers);
		try {
			// Publishing "2" on join_room brings back answers to the broker. until waits for one
			// that carries the other user's uid.
			client.publish("join_room", "2".getBytes(StandardCharsets.UTF_8), 1, false);
			until(() -> answers.stream().anyMatch(a -> other.equals(a.get("uid").getAsString())));
			// Gives the app's own push client time to get the same answer, then processes it,
			// before checking that no activity was started.
			Thread.sleep(300);
			push();
			StubBackend.idle();
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			client.disconnect();
		}
	}

	/** The names a grid or list of members shows, in order. */
	static List<String> names(AdapterView<?> members) {
		// getView is called with no convertView, so each row is built fresh. Rows that are null or
		// have no name view are skipped, leaving only member names.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			View row = members.getAdapter().getView(i, null, members);
			if (row != null && row.findViewById(R.id.name) != null) {
				names.add(text(row, R.id.name));
			}
		}
		return names;
	}

	/**
	 * Joins the texts of the given ids with single spaces, for example a room's name, room number
	 * and button text in one string.
	 */
	static String texts(Activity screen, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() == 0 ? "" : " ").append(text(screen.getWindow().getDecorView(), id));
		}
		return s.toString();
	}
}
