/*
 * Changes a user's nickname and avatar through the profile screens, then checks that both reach
 * the session and show on the profile screen and the me tab. The avatar path runs through
 * DialogHeadActivity: a pick intent, then a crop intent on the picked URI, then a cropped Bitmap
 * returned as the data extra, which is uploaded. DialogHeadActivity.saveDir is a static field the
 * test points at a TemporaryFolder. restore puts it back and also resumes the ImageLoader
 * singleton the test pauses, since both outlive the test in the JVM.
 */
package com.jalvirex.caipiao.me;

import static com.jalvirex.caipiao.testing.AppDriver.meTab;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.returnResult;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.ChangePersonalInformationActivity;
import com.jalvirex.caipiao.ui.DialogHeadActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MyFragment;
import com.jalvirex.caipiao.ui.MyUserNickActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 8: a new nickname and a new avatar (a picked picture, cropped, uploaded), saved and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ProfileTest {

	@Rule
	public StubBackend backend = new StubBackend();
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();
	/**
	 * Read when the test object is built, before the test changes the static, so restore can put
	 * the earlier value back.
	 */
	private final String saveDir = DialogHeadActivity.saveDir;

	@After
	public void restore() {
		DialogHeadActivity.saveDir = saveDir;
		ImageLoader.getInstance().resume();
	}

	@Test
	public void newNicknameAndAvatarAreSavedAndShown() throws Exception {
		// External storage is reported as mounted, and saveDir is redirected into the temporary
		// folder so the avatar file lands there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DialogHeadActivity.saveDir = sdcard.getRoot() + "/file/"; // the device's /sdcard/file/
		MainFragmentActivity main = AppDriver.start();
		TestUser.login(backend, main, "13900001010");
		UserSession.clearUserData();
		View me = meTab(main, "13900001010", MyFragment.class).getView();
		tap(me.findViewById(R.id.name));
		ChangePersonalInformationActivity profile = next(main, ChangePersonalInformationActivity.class);

		tap(profile, R.id.nickname);
		MyUserNickActivity nick = next(profile, MyUserNickActivity.class);
		type(nick, R.id.update_nick_nickname, "新昵称王");
		tap(nick, R.id.ok);
		// The nickname screen's result goes back to the profile screen, which then shows the typed
		// name.
		returnResult(profile, nick);
		assertEquals("新昵称王", text(profile.getWindow().getDecorView(), R.id.nickname_tv));

		tap(profile, R.id.head);
		DialogHeadActivity head = next(profile, DialogHeadActivity.class);
		tap(head, R.id.photo);
		Intent pick = shadowOf(head).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked picture's URI is the MediaStore external images URI with an id appended. The
		// crop assertion checks that the crop intent carries the same URI as its data.
		Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(head).getNextStartedActivity();
		// Action and data are joined into one string, so one assertion shows both on failure.
		assertEquals("com.android.camera.action.CROP " + picture, crop.getAction() + " " + crop.getData());
		// A 180 by 180 solid red bitmap goes back as the crop result's data extra.
		Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// idle lets the upload that the crop result starts finish before the profile screen gets
		// the result.
		StubBackend.idle();
		ImageLoader.getInstance().pause(); // loads wait: a finished one lets its view go, so the address below is read while it is pending
		returnResult(profile, head);
		String avatar = UserSession.getUserInfo().avatar;
		// Only the first byte of the file at the session's avatar URL is read and compared with
		// the first byte of the PNG signature. The pixels are not checked.
		try (InputStream in = new URL(avatar).openStream()) { // uploaded as a PNG file
			assertEquals(0x89, in.read());
		}
		ImageView shown = profile.findViewById(R.id.mylottery_userinfo_icon);
		// startsWith lets the loader's URI carry more after the avatar address.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(shown).startsWith(avatar));

		// The title's left button leaves the profile screen. back returns to main, whose me tab is
		// then checked for the same name and avatar.
		tap(profile, R.id.title_left_layout);
		AppDriver.back(main);
		assertEquals("新昵称王", text(me, R.id.name));
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) me.findViewById(R.id.mylottery_userinfo__icon)).startsWith(avatar));
	}
}
