/*
 * Logs in a first user through Rooms.start and records their id and a shared order, then logs in a
 * second user who joins the 竞彩联盟 room. A separate broker client posts the order into the room as
 * the first user's chat message. The test opens that message's order page, checks the second user
 * sees the reward button and no delete, and rewards 5 from the balance. Push is stopped after each
 * test.
 */
package com.jalvirex.caipiao.square;

import static com.jalvirex.caipiao.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.response.Body;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.rooms.Rooms;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.Fixtures;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.RoomActivity;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The order page from a room: rewarding another member's shared order from the balance (sharing one is in rooms/). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RoomOrderTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@After
	public void leave() throws Exception {
		// Ends the app's push client so no connection under its client id carries over to the next
		// test.
		stopPush();
	}

	@Test
	public void anotherMembersSharedOrderIsRewardedFromTheBalance() throws Exception {
		MainFragmentActivity main = Rooms.start(backend, "13900008002");
		// Both values are taken before the next login replaces the session, so the order and uid
		// belong to the first user.
		String owner = UserSession.getUserId(), id = Fixtures.order(4, true);
		TestUser.login(backend, main, "13900008003"); // 10 on the balance
		RoomActivity room = Rooms.join(main, "竞彩联盟");
		Body shared = new Body(); // the owner's app shares it in the room
		shared.order_id = id;
		shared.uid = owner;
		shared.amount = 4;
		shared.state = "待开奖";
		shared.playType = "竞彩足球 混合过关";
		MqttClient other = new MqttClient(broker(), "square-test-" + System.nanoTime(), new MemoryPersistence());
		other.connect();
		// The bean is serialized twice: the inner toJson gives its JSON text and the outer one
		// quotes that text, so body holds an escaped JSON string rather than a nested object.
		other.publish("groupchat", ("{\"to\":\"1\",\"type\":2,\"from\":\"" + owner + "\",\"body\":" + new Gson().toJson(new Gson().toJson(shared))
				+ "}").getBytes(StandardCharsets.UTF_8), 1, false);
		other.disconnect();
		// Polls for up to 5 s, running the looper and push commands, until the message arrives and
		// shows as a shared-order row.
		Rooms.until(() -> lastRow(room).findViewById(R.id.chatfrom_type2).getVisibility() == View.VISIBLE);

		tap(lastRow(room).findViewById(R.id.chatfrom_type2));
		WXEntryActivity page = next(room, WXEntryActivity.class);
		assertEquals("打赏", text(page.findViewById(R.id.webview_bottom_pay), R.id.webview_bottom_pay_textview));
		assertFalse(page.findViewById(R.id.detele).isShown());
		tap(page, R.id.webview_bottom_pay_textview);
		tap(dialog().findViewById(R.id.raward_ok)); // no amount yet
		assertEquals("请输入打赏金额", toast());
		((EditText) dialog().findViewById(R.id.raward_money)).setText("5");
		tap(dialog().findViewById(R.id.raward_ok));
		assertEquals("打赏成功", dialogMessage());
		LoginResponse me = NetClient.getAndParse("http://app.lottery.example/v1.0/user/info", null, LoginResponse.class);
		// The balance of 10 less the reward of 5 leaves 5, which may be split between the master
		// and slave balances, so the test sums both.
		assertEquals(5.0, Double.parseDouble(me.data.get(0).master_balance) + Double.parseDouble(me.data.get(0).slave_balance), 0.001);
	}

	/** The room's latest row as the screen shows it. */
	static View lastRow(RoomActivity room) {
		ListView list = room.findViewById(R.id.message_chat_listview);
		// Selecting the last adapter position scrolls the newest message into the laid-out
		// children, and the idle that follows lays them out, so the last child is that message.
		list.setSelection(list.getAdapter().getCount() - 1);
		StubBackend.idle();
		return list.getChildAt(list.getChildCount() - 1);
	}
}
