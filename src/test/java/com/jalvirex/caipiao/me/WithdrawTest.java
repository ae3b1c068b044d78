/*
 * Drives one withdrawal end to end on the me tab. A first tap on the balance asks for identity
 * details, so the identity screen is filled through its text fields and popup pickers and then
 * saved. Next a withdrawal of 9 is refused and one of 10 is accepted against the 10 credited by
 * Fixtures.reward. The transactions screen is then opened to check the newest row. The pick helper
 * finds an option by its text in the latest popup list and checks that the picker shows it
 * afterwards.
 */
package com.jalvirex.caipiao.me;

import static com.jalvirex.caipiao.testing.AppDriver.dialogButton;
import static com.jalvirex.caipiao.testing.AppDriver.dialogMessage;
import static com.jalvirex.caipiao.testing.AppDriver.meTab;
import static com.jalvirex.caipiao.testing.AppDriver.next;
import static com.jalvirex.caipiao.testing.AppDriver.tap;
import static com.jalvirex.caipiao.testing.AppDriver.text;
import static com.jalvirex.caipiao.testing.AppDriver.toast;
import static com.jalvirex.caipiao.testing.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.response.TransacationResponse.Transacation;
import com.jalvirex.caipiao.testing.AppDriver;
import com.jalvirex.caipiao.testing.Fixtures;
import com.jalvirex.caipiao.testing.StubBackend;
import com.jalvirex.caipiao.testing.TestUser;
import com.jalvirex.caipiao.ui.MainFragmentActivity;
import com.jalvirex.caipiao.ui.MyFragment;
import com.jalvirex.caipiao.ui.MyIdentityCardActivity;
import com.jalvirex.caipiao.ui.TransactionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 5: withdraw from the me tab: identity and bank first, then at least 10, which shows in the transactions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class WithdrawTest {

	/**
	 * JUnit rule handed to TestUser.login; as a rule, a fresh StubBackend is made for each test
	 * method.
	 */
	@Rule
	public StubBackend backend = new StubBackend();

	@Test
	public void withdrawAfterSavingTheIdentityAndBank() throws Exception {
		MainFragmentActivity main = AppDriver.start();
		UserInfo user = TestUser.login(backend, main, "13900007777");
		TestUser.login(backend, main, "13900007778");
		Fixtures.reward(user.uid, 10); // another user's tip: 10 on the main balance
		UserSession.clearUserData();
		View me = meTab(main, "13900007777", MyFragment.class).getView();

		// With no identity saved, tapping the balance gives a prompt dialog instead of an amount
		// input, and its second button leads on to MyIdentityCardActivity.
		tap(me.findViewById(R.id.mylottery_userinfo_balance_layout));
		assertEquals("请先完善身份信息后再提现", dialogMessage());
		dialogButton(R.id.button2);
		MyIdentityCardActivity identity = next(main, MyIdentityCardActivity.class);
		// The phone field is expected to be prefilled with the number the me tab was opened for,
		// not typed in.
		assertEquals("13900007777", text(identity.getWindow().getDecorView(), R.id.more_identity_phonenum));
		type(identity, R.id.more_identity_username, "王小明");
		type(identity, R.id.more_identity_user_identitycard, "11010119900101123X");
		// Each pick must find its exact text among the options the popup lists, or pick throws and
		// the test fails here.
		pick(identity, R.id.more_identity_bank_card_layout_bankname, "工商银行");
		pick(identity, R.id.more_identity_bank_card_layout_bank_province, "广东");
		pick(identity, R.id.more_identity_bank_card_layout_bank_city, "广州");
		pick(identity, R.id.more_identity_bank_card_layout_subbankname, "广州工商银行城东支行");
		type(identity, R.id.more_identity_bank_card, "6222020000005678");
		type(identity, R.id.more_identity_password, "secret1");
		// The title bar's right button submits the form; the toast and the disabled card field
		// below show the save took effect.
		tap(identity, R.id.title_right_layout);
		assertEquals("提交身份信息成功", toast());
		assertFalse(identity.findViewById(R.id.more_identity_bank_card).isEnabled()); // saved: shown, no longer editable

		tap(me.findViewById(R.id.mylottery_userinfo_balance_layout));
		((EditText) AppDriver.dialog().findViewById(R.id.dialog_input_recharge)).setText("9");
		dialogButton(R.id.button2);
		// 9 is below the minimum of 10, so only a toast shows, and the balance must be tapped
		// again to reopen the amount dialog.
		assertEquals("提现金额不少于10元", toast());
		tap(me.findViewById(R.id.mylottery_userinfo_balance_layout));
		((EditText) AppDriver.dialog().findViewById(R.id.dialog_input_recharge)).setText("10");
		dialogButton(R.id.button2);
		// The confirmation names the last four digits of the card typed above: 6222020000005678
		// gives 5678.
		assertEquals("提现申请已提交，将转入尾号5678的银行卡", dialogMessage());

		tap(me.findViewById(R.id.my_records));
		TransactionActivity records = next(main, TransactionActivity.class);
		Transacation last = (Transacation) AppDriver.rows(records.getWindow().getDecorView(), R.id.mylottery_userinfo_order_list1).get(0);
		// Row 0 is read as the newest entry; withdrawing 10 from the credited balance of 10 leaves
		// 0.00.
		assertEquals("提现 -10.00 0.00", last.type + " " + last.change + " " + last.master_balance);
	}

	/** Opens a picker of the identity form and picks one of the options the stand-in listed. */
	private static void pick(MyIdentityCardActivity screen, int picker, String option) {
		// Tapping the picker opens a popup window, and its option list is looked up in the latest
		// popup Robolectric tracked.
		tap(screen, picker);
		ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.more_bank_select_layout_listview);
		// Options are compared by equals on the adapter items, so the label must match exactly,
		// with no trimming.
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			if (option.equals(options.getAdapter().getItem(i))) {
				options.performItemClick(null, i, i);
				// Lets queued work settle before the picker's label is read back.
				StubBackend.idle();
				assertEquals(option, text(screen.getWindow().getDecorView(), picker));
				return;
			}
		}
		// Reached only when no adapter item equals the wanted option.
		throw new AssertionError(option + " not offered");
	}
}
