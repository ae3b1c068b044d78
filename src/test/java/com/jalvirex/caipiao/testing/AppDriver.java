package com.jalvirex.caipiao.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.commons.util.DeviceUtil;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.ui.LoadingActivity;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a user does, from its launcher: the main screen after the splash, taps, typing,
 * the screen a tap opens, the latest dialog and toast. Each screen is built by Robolectric from the
 * intent the app started.
 */
public final class AppDriver {

	private static final Map<Activity, ActivityController<?>> screens = new WeakHashMap<>();

	private AppDriver() {
	}

	/** Launches the app as the launcher does (a first start, logged out), runs the splash and opens the main screen. */
	public static MainFragmentActivity start() throws Exception {
		UserSession.clearUserData(); // the app's statics outlive a test in this JVM
		TabStateStore.setForeground(false);
		XSHApplication.danType = 0;
		XSHApplication.scheduleType = 1;
		OperationDataManager.getInstance().clearSquares(); // emptied when the square and rooms tabs' views go
		OperationDataManager.getInstance().getRooms().clear();
		AppState.reset(); // no list loaded yet (a login through the login screen resets these too)
		ShadowEnvironment.setIsExternalStorageLegacy(true); // as a device keeps it for an app that targets SDK 22
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY); // the device's media store
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		for (int i = 0; i < 200 && OperationDataManager.getInstance().getLoadState() != OperationDataManager.LoadState.LOADEND; i++) {
			Thread.sleep(50); // the football list loads in a thread while the splash shows
			StubBackend.idle();
		}
		wait(3);
		wait(1);
		return next(splash, MainFragmentActivity.class);
	}

	/** Taps the me tab; logged out, logs in on the login screen it opens (password secret1, as TestUser sets). */
	public static <T extends Fragment> T meTab(MainFragmentActivity main, String phone, Class<T> tab) throws Exception {
		tap(main, R.id.account_layout);
		if (main.currentTab != 4) {
			LoginActivity login = next(main, LoginActivity.class);
			type(login, R.id.login_edittext_phone, phone);
			type(login, R.id.login_edittext_password, "secret1");
			tap(login, R.id.login_btn);
			assertTrue(login.isFinishing());
			back(main);
		}
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible() && tab.isInstance(f)) {
				return tab.cast(f);
			}
		}
		throw new AssertionError("the me tab is not shown");
	}

	/** On a login screen the app opened: registers the phone (TestUser), then logs in on the screen. */
	public static void logIn(StubBackend backend, LoginActivity login, String phone) throws Exception {
		TestUser.login(backend, login, phone);
		UserSession.clearUserData(); // registered; the login is the screen's
		type(login, R.id.login_edittext_phone, phone);
		type(login, R.id.login_edittext_password, "secret1");
		tap(login, R.id.login_btn);
		assertTrue(login.isFinishing());
	}

	/** What the host does with the app's startService for one service class: creates it and hands it the command. */
	public static void runService(Class<? extends Service> type) {
		List<Intent> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			started.add(i);
		}
		for (Intent i : started) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(type, i).create().startCommand(0, 1);
				StubBackend.idle();
			}
		}
	}

	/** Runs the main looper for some seconds of the app's clock. */
	public static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Runs the main looper for a second, drawing the whole screen each frame as the host does (a drawer slides in, a pager scrolls over frames). */
	public static void frames(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	/** The next screen the activity started, which must be of this class. */
	public static Intent nextIntent(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen opened", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the next screen the activity started, which must be of this class; the activity pauses behind it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = nextIntent(from, type);
		if (screens.containsKey(from)) {
			screens.get(from).pause();
		}
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.put(screen.get(), screen);
		StubBackend.idle();
		return screen.get();
	}

	/** Back on a screen after the one it opened closed: it resumes. */
	public static void back(Activity to) {
		screens.get(to).resume();
		StubBackend.idle();
	}

	/** The app opened a running single-task screen again (the next screen from started): it gets the intent, then resumes. */
	public static void newIntent(Activity from, Activity to) {
		screens.get(to).newIntent(nextIntent(from, to.getClass()));
		back(to);
	}

	/** Back on a screen after the one it opened for a result closed: it gets the result, then resumes. */
	public static void returnResult(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		back(to);
	}

	public static void tap(Activity screen, int id) {
		tap(screen.findViewById(id));
	}

	/** Taps a view the screen shows (it and every view around it visible); one not shown fails. */
	public static void tap(View view) {
		assertTrue("not shown: " + view, view.isShown());
		boolean handled = view.performClick();
		assertTrue("not clickable: " + view, handled || view.isClickable()); // a toggle has no listener
		StubBackend.idle();
	}

	/** A phone's 24 dp status bar, as the host hands it to a window that draws under it (the app's translucent status bar). */
	public static void statusBar(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		int bar = Math.round(24 * decor.getResources().getDisplayMetrics().density);
		decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, bar, 0, 0)).build());
		decor.requestLayout();
		StubBackend.idle();
	}

	/**
	 * A finger down and up in the middle of a view, through its window as on the phone's screen. The view must be
	 * shown, not 0 px, and whole on the window, below the status bar of a full-screen one; what the touch does is the caller's to check.
	 */
	public static void touch(View view) {
		assertTrue("not shown: " + view, view.isShown());
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int top = root.getHeight() == root.getResources().getDisplayMetrics().heightPixels
				? Math.round(24 * root.getResources().getDisplayMetrics().density) : 0;
		String where = view + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
		assertTrue("0 px: " + where, view.getWidth() > 0 && view.getHeight() > 0);
		assertTrue("off the screen: " + where, at[0] >= 0 && at[1] >= top && at[0] + view.getWidth() <= root.getWidth()
				&& at[1] + view.getHeight() <= root.getHeight());
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		StubBackend.idle();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The page a pager is on (its scroll to it is not drawn here). */
	public static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	/** Taps a row of a pull-to-refresh list (the header above it not counted). */
	public static void tapRow(View root, int id, int row) {
		ListView list = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		StubBackend.idle();
	}

	/** The rows of a pull-to-refresh list (the header left out). */
	public static List<Object> rows(View root, int id) {
		ListAdapter adapter = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView().getAdapter();
		adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		List<Object> rows = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	/** The dialog on screen: the latest shown that is still showing. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		throw new AssertionError("no dialog on screen");
	}

	public static String dialogMessage() {
		return ((TextView) dialog().findViewById(R.id.message)).getText().toString();
	}

	/** Taps a button (R.id.button1 / button2) of the dialog on screen. */
	public static void dialogButton(int id) {
		tap(dialog().findViewById(id));
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static ServiceController<Pushservice> push;

	/**
	 * What the host does with startService for push: creates Pushservice once and hands it each
	 * command the app sent since (start, publish, stop). The first time, it drops the session an
	 * earlier run left in the broker under the app's client id (the app connects with cleanSession false).
	 */
	public static void push() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (!Pushservice.class.getName().equals(intent.getComponent().getClassName())) {
				continue; // ServiceOne restarts push when the system kills it: nothing is killed here
			}
			if (push == null) {
				MqttClient former = new MqttClient(broker(), "android_" + DeviceUtil.getDeviceId(), new MemoryPersistence());
				former.connect();
				former.disconnect();
				push = Robolectric.buildService(Pushservice.class, intent).create();
			}
			push.withIntent(intent).startCommand(0, 1);
			StubBackend.idle();
		}
	}

	/** The broker the stand-in hands out (chat/server): its stub.broker setting. */
	public static String broker() {
		return "tcp://" + System.getProperty("stub.broker", "127.0.0.1:1885");
	}

	/** Stops push as the app does when the user leaves it, so no client with the app's id outlives a test. */
	public static void stopPush() throws Exception {
		if (push != null) {
			Pushservice.stopPushServiceNoRestart(RuntimeEnvironment.getApplication());
			push();
			for (int i = 0; i < 100 && !shadowOf(push.get()).isStoppedBySelf(); i++) {
				Thread.sleep(50);
			}
			push = null;
		}
	}
}
