package com.jalvirex.caipiao.square;

import static com.jalvirex.caipiao.testing.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.StorageDirUtil;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.XSHShareActivity;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Sharing a square item's page from its share bar: WeChat (its app is absent here) and Weibo (the stand-in keeps the status). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ShareTest {

	@Rule
	public StubBackend backend = new StubBackend();

	/** The square tab's first item, opened from the main screen. */
	static WXEntryActivity newsPage(MainFragmentActivity main) throws Exception {
		tap(main, R.id.square_layout);
		AppDriver.wait(1);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.mylottery_userinfo_order_list1)).getRefreshableView();
		tap(list.getChildAt(1));
		return next(main, WXEntryActivity.class);
	}

	@Test
	public void weChatSessionAndTimelineTellTheUserWeChatIsMissing() throws Exception {
		WXEntryActivity page = newsPage(start());
		for (int button : new int[] {R.id.play_detail_share_wechat, R.id.play_detail_share_wechatmoments}) {
			int toasts = ShadowToast.shownToastCount();
			tap(page, button);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("您还未安装微信客户端", toast());
		}
		File shot = new File(StorageDirUtil.getStorageDir(page), "xshshot.jpg");
		assertNotNull("the screenshot for the thumbnail was saved", BitmapFactory.decodeFile(shot.getPath()));
	}

	@Test
	public void weiboShareSignsInAndPostsTheTextAndScreenshotWhichWeiboKeeps() throws Exception {
		WXEntryActivity page = newsPage(start()); // not logged in to the app: Weibo signs in an account no app user holds
		tap(page, R.id.play_detail_share_weibo);
		XSHShareActivity share = next(page, XSHShareActivity.class);
		assertEquals(share.getString(R.string.weibo_share_default_content), text(share.getWindow().getDecorView(), R.id.edit_share));
		assertNotNull("the screenshot shown", ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_img)).getDrawable()).getBitmap());
		tap(share, R.id.title_right_layout);
		dialogButton(android.R.id.button1); // Weibo's authorization page: 授权
		assertEquals(share.getString(R.string.share_success), toast());
		assertTrue(share.isFinishing());

		back(page); // signed in now: the same text again goes straight to Weibo, which refuses a repeat
		tap(page, R.id.play_detail_share_weibo);
		share = next(page, XSHShareActivity.class);
		tap(share, R.id.title_right_layout);
		assertEquals(share.getString(R.string.share_denied_repeat), toast());
	}
}
