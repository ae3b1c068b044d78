package com.jalvirex.caipiao.square;

import static com.jalvirex.caipiao.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The square tab: the stand-in's news feed, paged on pull up, reloaded on pull down, an item opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SquareFeedTest {

	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void feedPagesOnPullUpReloadsOnPullDownAndOpensAnItemWithTheShareBar() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as the system does
		MainFragmentActivity main = start();
		tap(main, R.id.square_layout);
		AppDriver.wait(1);
		PullToRefreshListView feed = main.findViewById(R.id.mylottery_userinfo_order_list1);
		ListView list = feed.getRefreshableView();
		assertEquals(20, list.getAdapter().getCount() - 2); // the first page (less the pull header and footer)
		assertEquals("北岸联主帅：本周两线作战会轮换", titles(list).get(0));

		drag(list, 1000, 0); // pull up to the end: the next page is appended
		assertEquals(24, list.getAdapter().getCount() - 2);
		drag(list, 1000, 0);
		List<String> shown = titles(list);
		assertEquals("百合队长膝伤赛季报销", shown.get(shown.size() - 1)); // n24, the stand-in's last item

		drag(list, 0, 1200); // back to the top, then pull down: the first page again
		drag(feed, 100, 900);
		assertEquals(20, list.getAdapter().getCount() - 2);
		assertEquals("北岸联主帅：本周两线作战会轮换", titles(list).get(0));

		tap(list.getChildAt(3));
		WXEntryActivity page = next(main, WXEntryActivity.class);
		WebView web = page.findViewById(R.id.webview);
		assertEquals("http://web.sports-news.example/mobile/news/n3", shadowOf(web).getLastLoadedUrl());
		assertTrue(page.findViewById(R.id.webview_share_layout).isShown());
		assertEquals("详情", text(page.getWindow().getDecorView(), R.id.title_content));
	}

	/** A finger put on the view, moved from one height to another, held still, then lifted. */
	static void drag(View view, int fromY, int toY) {
		long down = SystemClock.uptimeMillis(), t = down;
		view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		int step = fromY < toY ? 20 : -20;
		for (int y = fromY + step; y != toY + step; y += step) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, t += 500, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, 100, toY, 0));
		AppDriver.wait(2);
	}

	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(R.id.home_square_show_listview_ietm_text1);
			if (t != null) {
				out.add(text(list.getChildAt(i), R.id.home_square_show_listview_ietm_text1));
			}
		}
		return out;
	}
}
