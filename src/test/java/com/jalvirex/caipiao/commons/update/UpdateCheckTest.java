/*
 * Checks the app's update path from the settings screen: publishes a newer version on the backend,
 * waits for the offer dialog and taps its download button. The test then acts as the device's
 * DownloadManager: it reads the one queued request, fetches the request's URI, writes the bytes to
 * the request's destination, marks the request successful and broadcasts completion. Finally it
 * checks that the app started a package-install view intent whose file holds exactly the
 * downloaded bytes. The LegacyDownloadRequest shadow is installed through Config for this class.
 */
package com.jalvirex.caipiao.commons.update;

import static com.jalvirex.caipiao.testing.AppDriver.meTab;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.LegacyDownloadRequest;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MoreActivity;
import com.jalvirex.caipiao.ui.MyFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The update job from 设置 → 检查新版本: the offer, 下载, the download, then the install of the package. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp", shadows = LegacyDownloadRequest.class)
public class UpdateCheckTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void aNewerPublishedVersionIsOfferedDownloadedAndInstalled() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		TestUser.login(backend, main, "13900009981");
		UserSession.clearUserData(); // registered; the login is the screen's
		tap(meTab(main, "13900009981", MyFragment.class).getView().findViewById(R.id.my_set));
		MoreActivity more = next(main, MoreActivity.class);
		// Publishing after the settings screen opens and before the tap means only the check
		// itself can find the newer version.
		backend.server.publishVersion("2.0");
		tap(more, R.id.more_check_newversion);
		String title = more.getString(R.string.findnewversion);
		// Polls at most 100 times, 50 ms apart (about 5 s), running StubBackend.idle each round;
		// it stops early once the dialog shows.
		for (int t = 0; t < 100 && offer(title) == null; t++) {
			Thread.sleep(50);
			StubBackend.idle();
		}
		Dialog offer = offer(title);
		assertNotNull("no update offer", offer);
		assertEquals("修复已知问题", ((TextView) offer.findViewById(R.id.message)).getText().toString());
		assertEquals(more.getString(R.string.download), ((TextView) offer.findViewById(R.id.button2)).getText().toString());
		tap(offer.findViewById(R.id.button2));

		// the device's download manager: fetches the URL the request names, writes it where the request says, reports completion
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor queued = downloads.query(new DownloadManager.Query());
		// Exactly one download must be queued; its id links the request to the completion
		// broadcast.
		assertEquals(1, queued.getCount());
		queued.moveToFirst();
		long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
		// The test fetches the URL itself, so the file served must be labelled as an APK.
		URLConnection served = new URL(request.getUri().toString()).openConnection();
		assertEquals("application/vnd.android.package-archive", served.getContentType());
		byte[] apk;
		try (InputStream in = served.getInputStream()) {
			apk = in.readAllBytes();
		}
		// The bytes go to the path the app chose, where its completion handler looks for them.
		Files.write(new File(request.getDestination().getPath()).toPath(), apk);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The broadcast carries the same id, so the app can match it to its own request.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		StubBackend.idle();

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point to the file that holds the downloaded bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** The dialog on screen with this title, if one shows. */
	private static Dialog offer(String title) {
		// Iterates a copy of the shadow's list of shown dialogs.
		for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
			View t = d.findViewById(R.id.alertTitle);
			// Keeps only a dialog still showing whose alertTitle is text equal to title; a dialog
			// without such a view is skipped.
			if (d.isShowing() && t instanceof TextView && title.equals(((TextView) t).getText().toString())) {
				return d;
			}
		}
		return null;
	}
}
