package com.jalvirex.caipiao.commons.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.FeedBackActivitiy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check a screen runs when the app comes to the foreground (UpdateAppManager's broadcast, its thread, the handler's dialog). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void aNewerPublishedVersionIsOffered() throws Exception {
		backend.server.publishVersion("2.0");
		TabStateStore.setForeground(false); // as at a fresh start (a static: earlier tests leave it set)
		FeedBackActivitiy screen = Robolectric.buildActivity(FeedBackActivitiy.class).setup().get();
		for (int t = 0; t < 100 && ShadowDialog.getLatestDialog() == null; t++) {
			Thread.sleep(50);
			StubBackend.idle();
		}
		Dialog offer = ShadowDialog.getLatestDialog();
		assertNotNull("no update offer", offer);
		assertEquals(screen.getString(R.string.findnewversion), ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals("修复已知问题", ((TextView) offer.findViewById(R.id.message)).getText().toString());
		assertEquals(screen.getString(R.string.download), ((TextView) offer.findViewById(R.id.button2)).getText().toString());
	}
}
