package com.jalvirex.caipiao.rooms;

import static com.jalvirex.caipiao.rooms.Rooms.until;
import static com.jalvirex.caipiao.testing.AppDriver.dialogButton;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.audio.AudioRecordButton;
import com.jalvirex.caipiao.chat.entity.ChatInfo;
import com.jalvirex.caipiao.chat.face.EmojiMap;
import com.jalvirex.caipiao.commons.util.AlbumUtil;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.BigPicActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.RoomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A union room's chat: text and emoji through the broker, another client's message, voice, pictures, the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ChatTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@After
	public void leave() throws Exception {
		AppDriver.stopPush();
	}

	@Test
	public void textAndEmojiReachTheRoomAnotherClientAndTheHistoryAndAnotherClientsMessageShows() throws Exception {
		MainFragmentActivity main = Rooms.start(backend, "13900005001");
		String me = UserSession.getUserId();
		List<JsonObject> seen = Rooms.inbox();
		MqttClient other = Rooms.other("groupchat", seen);
		try {
			RoomActivity room = Rooms.join(main, "竞彩联盟");
			type(room, R.id.input_sms, "今晚看好主队");
			tap(room, R.id.image_face); // the face panel, with its send
			tap(room, R.id.face_send);
			until(() -> seen.size() == 2); // the publish and the room's relay of it
			// the first face, then send
			GridView faces = (GridView) ((android.view.ViewGroup) room.findViewById(R.id.face_viewpager)).getChildAt(0);
			View face = faces.getAdapter().getView(0, null, faces);
			faces.performItemClick(face, 0, 0);
			tap(room, R.id.face_send);
			String emoji = "[" + text(face, R.id.face_text) + "]"; // [face/png/f_static_0nn.png]
			// the second client gets both as the room gets them: from this user, with an id; the face as its code
			until(() -> seen.stream().filter(m -> me.equals(m.has("from") ? m.get("from").getAsString() : null)).count() == 2 && seen.size() == 4);
			assertEquals(emoji, "[face/png/" + EmojiMap.emojis.get(seen.get(seen.size() - 1).get("body").getAsString()) + "]");
			assertEquals(List.of("我: 今晚看好主队", "我: " + emoji), shown(room)); // each once: the broker's echoes add nothing

			other.publish("groupchat", "{\"to\":\"1\",\"body\":\"欢迎新朋友\",\"type\":1,\"from\":\"10002\"}".getBytes(StandardCharsets.UTF_8), 1, false);
			until(() -> shown(room).size() == 3 && shown(room).get(2).equals("竞彩小王子: 欢迎新朋友"));

			tap(room, R.id.title_left_layout); // leave and come back: the history holds all three
			tap(Rooms.row(Rooms.list(main), "竞彩联盟").findViewById(R.id.layout));
			RoomActivity again = next(main, RoomActivity.class);
			assertEquals(List.of("我: 今晚看好主队", "我: " + emoji, "竞彩小王子: 欢迎新朋友"), shown(again));
		} finally {
			other.disconnect();
		}
	}

	@Test
	public void aSlowPullDownAtTheTopOfTheRoomLoadsTheOlderPageOnce() throws Exception {
		MainFragmentActivity main = Rooms.start(backend, "13900005005");
		List<JsonObject> seen = Rooms.inbox();
		MqttClient other = Rooms.other("groupchat", seen);
		for (int i = 0; i < 45; i++) { // more than two pages of 20
			other.publish("groupchat", ("{\"to\":\"1\",\"body\":\"第" + i + "条\",\"type\":1,\"from\":\"10002\"}").getBytes(StandardCharsets.UTF_8), 1, false);
		}
		until(() -> seen.size() == 90); // each with the room's relay of it
		other.disconnect();
		RoomActivity room = Rooms.join(main, "竞彩联盟"); // the newest page
		ListView list = room.findViewById(R.id.message_chat_listview);
		while (list.canScrollList(-1)) { // scrolled up to the oldest shown
			list.scrollListBy(-100);
		}
		View pull = room.findViewById(R.id.home_square_listview_refreshview);
		long t = SystemClock.uptimeMillis();
		for (int y = 100; y <= 700; y += 100) { // down, a move every 200 ms, then up
			int action = y == 100 ? MotionEvent.ACTION_DOWN : y == 700 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y * 2, action, 100, y, 0));
			Thread.sleep(200);
			StubBackend.idle();
		}
		until(() -> list.getAdapter().getCount() >= 40);
		assertEquals(40, list.getAdapter().getCount()); // the next older page, once
	}

	@Test
	public void aRecordingIsUploadedSentAndPlaysWhenTapped() throws Exception {
		RoomActivity room = Rooms.join(Rooms.start(backend, "13900005002"), "篮球之家");
		tap(room, R.id.send_sms); // the more panel, with today's voice count
		AudioRecordButton record = room.findViewById(R.id.recordButton);
		assertTrue(record.isShown());
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		StubBackend.idle();
		// Robolectric's recorder writes nothing: the microphone's AMR bytes land where the recorder was pointed
		byte[] amr = "#!AMR\n0123456789".getBytes(StandardCharsets.ISO_8859_1);
		Files.write(new File(AudioRecordButton.audioDir, "temp.amr").toPath(), amr);
		Thread.sleep(1200); // held for more than the 0.6 s a recording needs
		StubBackend.idle();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 5, 5, 0));
		until(() -> last(room).status == 4 && !last(room).failed);
		ChatInfo voice = last(room);
		assertEquals(4, voice.status);
		String url = new org.json.JSONObject(voice.content).getString("url");
		assertArrayEquals(amr, read(url)); // uploaded
		assertArrayEquals(amr, Files.readAllBytes(new File(voice.toIconResId).toPath())); // kept where playing finds it

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.toIconResId), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		tap(row(room, 0).findViewById(R.id.chatto_type4));
		until(() -> players.size() == 1 && players.get(0).isPlaying());
	}

	@Test
	public void pickedPicturesAreUploadedSmallAsTheyAreLargeCompressedAndOpenFullSizeToBeSaved() throws Exception {
		RoomActivity room = Rooms.join(Rooms.start(backend, "13900005003"), "北单俱乐部");
		RoomActivity.storageDir = Environment.getExternalStorageDirectory() + "/jalvirex"; // the host's /sdcard (no such folder yet)
		File small = png(20);
		assertArrayEquals(Files.readAllBytes(small.toPath()), read(send(room, small).getString("url"))); // under 200 KB: as it is
		File large = png(600); // noise: over 200 KB as a PNG
		org.json.JSONObject pic = send(room, large);
		assertTrue(read(pic.getString("url")).length < large.length() / 2); // compressed
		assertEquals(200, pic.getInt("thumb_width")); // the stand-in's thumbnail of a 600-pixel picture

		tap(row(room, 0).findViewById(R.id.chatto_pic));
		BigPicActivity big = next(room, BigPicActivity.class);
		tap(big, R.id.download);
		dialogButton(R.id.button2);
		File saved = new File(AlbumUtil.getAlbumPath(pic.getString("url"), "png"));
		until(() -> whole(saved)); // the file is there before its bytes are
		assertEquals(600, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	/** The saved picture's bytes are all written: the JPEG ends with its end marker. */
	private static boolean whole(File jpeg) {
		try {
			byte[] bytes = Files.readAllBytes(jpeg.toPath());
			return bytes.length > 2 && bytes[bytes.length - 2] == (byte) 0xff && bytes[bytes.length - 1] == (byte) 0xd9;
		} catch (IOException notYet) {
			return false;
		}
	}

	@Test
	public void aCameraPictureIsCompressedAndSent() throws Exception {
		RoomActivity room = Rooms.join(Rooms.start(backend, "13900005004"), "北单俱乐部");
		tap(room, R.id.send_sms);
		tap(room, R.id.camera);
		Intent capture = shadowOf(room).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera: takes a picture into the file the app named, then returns
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(png(600).toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		int before = ((ListView) room.findViewById(R.id.message_chat_listview)).getAdapter().getCount();
		shadowOf(room).receiveResult(capture, Activity.RESULT_OK, null);
		until(() -> ((ListView) room.findViewById(R.id.message_chat_listview)).getAdapter().getCount() == before + 1
				&& last(room).status == 5 && !last(room).failed);
		assertTrue(read(new org.json.JSONObject(last(room).content).getString("url")).length < photo.length() / 2); // compressed
	}

	/** A square picture of random pixels, size by size, as a PNG file on the device. */
	private static File png(int size) throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "photo" + size + ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(new Random(size).ints(size * size).toArray(), size, size, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo;
	}

	/** Picks the picture in the room's more panel: the content of the picture message, once sent. */
	private static org.json.JSONObject send(RoomActivity room, File photo) throws Exception {
		tap(room, R.id.send_sms);
		tap(room, R.id.pic);
		Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		int before = ((ListView) room.findViewById(R.id.message_chat_listview)).getAdapter().getCount();
		shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		until(() -> ((ListView) room.findViewById(R.id.message_chat_listview)).getAdapter().getCount() == before + 1
				&& last(room).status == 5 && !last(room).failed);
		return new org.json.JSONObject(last(room).content);
	}

	/** What the room's rows show, oldest first: "我: text" for the user's own, "name: text" for others'. */
	static List<String> shown(RoomActivity room) {
		ListView list = room.findViewById(R.id.message_chat_listview);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			boolean mine = row.findViewById(R.id.chart_to_container).getVisibility() == View.VISIBLE;
			rows.add(mine ? "我: " + text(row, R.id.chatto_content) : text(row, R.id.chatfrom_name) + ": " + text(row, R.id.chatfrom_content));
		}
		return rows;
	}

	/** A row of the room's list as the screen shows it (back 0 the latest), scrolled onto the screen. */
	static View row(RoomActivity room, int back) {
		ListView list = room.findViewById(R.id.message_chat_listview);
		int position = list.getAdapter().getCount() - 1 - back;
		list.setSelection(position);
		StubBackend.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static ChatInfo last(RoomActivity room) {
		ListView list = room.findViewById(R.id.message_chat_listview);
		return (ChatInfo) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
