/*
 * Screen where a user enters their real name, ID card number, phone number, bank card and
 * password, and picks a bank, province, city and branch, so that withdrawal details can be
 * submitted. On setup it loads existing withdrawal info. If the server already holds it, the form
 * is filled and locked, the password rows are hidden and the right-hand submit button becomes
 * invisible. Otherwise the pickers are enabled and the button is shown. Each picker runs a task
 * whose list opens in a BankSelectPopup tagged with a type from 1 to 4, and onMessage handles the
 * same codes 1 to 4 to store the chosen text.
 */
package com.jalvirex.caipiao.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.module.BankSelectPopup;
import com.jalvirex.caipiao.task.WithdrawalInfoTask;
import com.jalvirex.caipiao.task.SaveWithdrawalInfoTask;
import com.jalvirex.caipiao.task.BankBranchTask;
import com.jalvirex.caipiao.task.BankCityTask;
import com.jalvirex.caipiao.task.BankProvinceTask;
import com.jalvirex.caipiao.task.BankListTask;
import com.jalvirex.caipiao.request.BankRequest;
import com.jalvirex.caipiao.request.SubmitIndentityRequest;
import com.jalvirex.caipiao.response.BankBranchResponse;
import com.jalvirex.caipiao.response.BankCityResponse;
import com.jalvirex.caipiao.response.BankProvinceResponse;
import com.jalvirex.caipiao.response.BankResponse;
import com.jalvirex.caipiao.response.IndentityResponse;
import com.jalvirex.caipiao.response.SubmitIndentityResponse;

import java.util.ArrayList;

public class MyIdentityCardActivity extends BasicActivity {

	private EditText nameEdit;
	private EditText idCardEdit;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText bankCardEdit;
	private TextView messageView;
	private LinearLayout passwordLayout;
	private View passwordLayoutUp;
	private View passwordLineDown;
	private TextView bankNameView;
	private TextView bankProvinceView;
	private TextView bankCityView;
	private TextView subBankNameView;
	/**
	 * The chosen bank, province, city and branch are kept here rather than read back from the
	 * label views, because the labels hold prompt text when nothing is chosen. Validation and
	 * submission both use these strings.
	 */
	private String bankName;
	private String bankProvince;
	private String bankCity;
	private String bankBranch;
	/**
	 * Holds only the most recently loaded option list, and each load replaces it.
	 */
	private ArrayList<String> bankOptions;

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setTitleRes(R.string.more_indentity_card_info);
		setRightTextColor(getResources().getColor(R.color.color_ff9933));
		// The server's answer decides whether the form becomes editable or read-only.
		loadWithdrawalInfo();
	}

	@Override
	public View createContentView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.more_identity_card_layout, null);
		nameEdit = (EditText) view.findViewById(R.id.more_identity_username);
		idCardEdit = (EditText) view
				.findViewById(R.id.more_identity_user_identitycard);
		phoneEdit = (EditText) view.findViewById(R.id.more_identity_phonenum);
		bankCardEdit = (EditText) view
				.findViewById(R.id.more_identity_bank_card);
		passwordEdit = (EditText) view
				.findViewById(R.id.more_identity_password);
		passwordLayout = (LinearLayout) view
				.findViewById(R.id.more_identity_password_layout);
		passwordLayoutUp = view
				.findViewById(R.id.more_identity_password_layout_up);
		passwordLineDown = view
				.findViewById(R.id.more_identity_password_line_down);
		messageView = (TextView) view.findViewById(R.id.more_identity_message);
		bankNameView = (TextView) view
				.findViewById(R.id.more_identity_bank_card_layout_bankname);
		bankNameView.setOnClickListener(this);
		bankProvinceView = (TextView) view
				.findViewById(R.id.more_identity_bank_card_layout_bank_province);
		bankProvinceView.setOnClickListener(this);
		bankCityView = (TextView) view
				.findViewById(R.id.more_identity_bank_card_layout_bank_city);
		bankCityView.setOnClickListener(this);
		subBankNameView = (TextView) view
				.findViewById(R.id.more_identity_bank_card_layout_subbankname);
		subBankNameView.setOnClickListener(this);
		return view;
	}

	@Override
	protected void onButtonClick(View view) {
		// Each picker loads only when every level above it is chosen, and otherwise the tap does
		// nothing. For example, tapping the city picker with a bank chosen but bankProvince still
		// null sends no request.
		switch (view.getId()) {
		case R.id.more_identity_bank_card_layout_bankname:
			loadBanks(messageHandler);
			break;
		case R.id.more_identity_bank_card_layout_bank_province:
			if (!TextUtils.isEmpty(bankName))
				loadProvinces(messageHandler, bankName);
			break;
		case R.id.more_identity_bank_card_layout_bank_city:
			if (!TextUtils.isEmpty(bankName) && !TextUtils.isEmpty(bankProvince))
				loadCities(messageHandler, bankName, bankProvince);
			break;
		case R.id.more_identity_bank_card_layout_subbankname:
			if (!TextUtils.isEmpty(bankName)
					&& !TextUtils.isEmpty(bankProvince)
					&& !TextUtils.isEmpty(bankCity))
				loadBranches(messageHandler, bankName, bankProvince, bankCity);
			break;
		default:
			break;
		}
	}

	public void loadBanks(Handler handler) {
		new BankListTask(this) {
			@Override
			protected void onSuccess(BankResponse result) {
				// The popup opens only when code is 0 and data is non-null, and only the info list
				// of the first data element is shown. Type 1 marks the list as banks, which
				// onMessage case 1 handles.
				if (result.code == 0 && result.data != null) {
					bankOptions = result.data.get(0).info;
					showOptions(bankOptions, 1);
				}
			}
		}.execute();
	}

	public void loadProvinces(Handler handler, String bankName) {
		// Provinces are queried by bank name alone. The city query adds the province, and the
		// branch query adds the city as well.
		BankRequest request = new BankRequest();
		request.bank = bankName;

		new BankProvinceTask(this) {
			@Override
			protected void onSuccess(BankProvinceResponse result) {
				if (result.code == 0 && result.data != null) {
					bankOptions = result.data.get(0).info;
					showOptions(bankOptions, 2);
				}
			}
		}.execute(request);
	}

	public void loadCities(Handler handler, String bankName, String province) {
		BankRequest request = new BankRequest();
		request.bank = bankName;
		request.province = province;

		new BankCityTask(this) {
			@Override
			protected void onSuccess(BankCityResponse result) {
				if (result.code == 0 && result.data != null) {
					bankOptions = result.data.get(0).info;
					showOptions(bankOptions, 3);
				}
			}
		}.execute(request);
	}

	public void loadBranches(Handler handler, String bankName,
			String province, String city) {
		BankRequest request = new BankRequest();
		request.bank = bankName;
		request.province = province;
		request.city = city;

		new BankBranchTask(this) {
			@Override
			protected void onSuccess(BankBranchResponse result) {
				if (result.code == 0 && result.data != null) {
					bankOptions = result.data.get(0).info;
					showOptions(bankOptions, 4);
				}
			}
		}.execute(request);
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);

		// The what codes match the type numbers passed to showOptions: 1 is bank, 2 province, 3
		// city and 4 branch.
		switch (msg.what) {
		// 银行
		case 1:
			bankName = (String) msg.obj;
			bankNameView.setText(bankName);
			// A new bank invalidates the whole chain below it, so province, city and branch are
			// cleared and their labels reset to prompts. Without this, a branch of the earlier
			// bank could be submitted.
			bankProvince = null;
			bankProvinceView.setText("选择省份");
			bankCity = null;
			bankCityView.setText("选择城市");
			bankBranch = null;
			subBankNameView.setText("选择支行");
			break;
		// 省份
		case 2:
			// Choosing a province or a city does not clear the levels beneath it. Any earlier city
			// or branch stays stored and shown.
			bankProvince = (String) msg.obj;
			bankProvinceView.setText(bankProvince);
			break;
		// 城市
		case 3:
			bankCity = (String) msg.obj;
			bankCityView.setText(bankCity);
			break;
		// 支行
		case 4:
			bankBranch = (String) msg.obj;
			subBankNameView.setText(bankBranch);
			break;

		default:
			break;
		}
	}

	private void showOptions(ArrayList<String> bankOptions, int type) {
		BankSelectPopup window = new BankSelectPopup(this, messageHandler);
		window.setItems(bankOptions, type);
		// Every level's popup is anchored to bankNameView, whichever picker was tapped.
		window.show(this, bankNameView);
		window.isShowing();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);

		// The keyboard is hidden first so the prompt is not covered.
		CommonUtils.hideKeyboard(this, nameEdit);
		// Fields are checked in on-screen order, and only the first missing one is prompted, with
		// nothing sent. Text inputs are trimmed, so a field holding only spaces counts as empty.
		// For example, with the name filled but the ID card blank, only the ID card prompt
		// appears.
		if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
			showPromptRes(R.string.more_indentity_name);
		} else if (TextUtils.isEmpty(idCardEdit.getText().toString().trim())) {
			showPromptRes(R.string.more_indentity_code);
		} else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			showPromptRes(R.string.more_indentity_phone);
		} else if (TextUtils.isEmpty(bankName)) {
			showPromptRes(R.string.more_indentity_bank_name);
		} else if (TextUtils.isEmpty(bankProvince)) {
			showPromptRes(R.string.more_indentity_bank_province);
		} else if (TextUtils.isEmpty(bankCity)) {
			showPromptRes(R.string.more_indentity_bank_city);
		} else if (TextUtils.isEmpty(bankBranch)) {
			showPromptRes(R.string.more_indentity_bank_branch);
		} else if (TextUtils.isEmpty(bankCardEdit.getText().toString().trim())) {
			showPromptRes(R.string.more_indentity_bank_card);
		} else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
			showPromptRes(R.string.more_indentity_password);
		} else {
			submitIdentity();
		}
	}

	/**
	 * 提交身份信息请求
	 */
	private void submitIdentity() {
		// The same trimmed values that passed validation are sent, and the bank fields come from
		// the stored selections.
		SubmitIndentityRequest request = new SubmitIndentityRequest();
		request.user_real_name = nameEdit.getText().toString().trim();
		; // 姓名
		request.id_card_no = idCardEdit.getText().toString().trim();
		; // 身份证
		request.phone = phoneEdit.getText().toString().trim();
		; // 手机号
		request.bank_name = bankName;
		request.bank_province = bankProvince;
		request.bank_city = bankCity;
		request.bank_branch = bankBranch;
		request.bank_card_no = bankCardEdit.getText().toString().trim();
		// The password is the only field encrypted, with 3DES via DesUtils, before it goes into
		// the request.
		request.password = DesUtils.encrypt3DES(passwordEdit.getText()
				.toString().trim());

		new SaveWithdrawalInfoTask(this) {
			@Override
			protected void onSuccess(SubmitIndentityResponse result) {
				// On success the session is marked as having identity info (1), and the form
				// switches to read-only using the first returned element. This relies on the
				// response carrying withdrawal_info, because fillForm reads it in that mode. On
				// failure the server's message is shown and the form stays editable.
				if (result.code == 0) {
					UserSession.setIdentityCard(1);
					showToastText("提交身份信息成功");
					fillForm(result.data.get(0), false);
				} else {
					showToastText(result.message);
				}
			}
		}.execute(request);
	}

	private void loadWithdrawalInfo() {
		new WithdrawalInfoTask(this) {
			@Override
			protected void onSuccess(IndentityResponse result) {
				// info is the first data element, or null when data is null or empty.
				IndentityResponse.IndentityInfo info = (result.data != null && !result.data.isEmpty())
						? result.data.get(0) : null;
				// Details count as complete only when code is 0 and withdrawal_info is present.
				// Any other outcome sets the session flag to 2.
				if (result.code == 0 && info != null
						&& info.withdrawal_info != null) {
					UserSession.setIdentityCard(1);
					fillForm(info, false);
				} else {
					UserSession.setIdentityCard(2);
					// With no info at all, the form is left in its initial state and only the
					// session flag changes.
					if (info != null) {
						fillForm(info, true);
					}
				}
			}
		}.execute();
	}

	private void fillForm(IndentityResponse.IndentityInfo info,
			boolean isShowNewUserTips) {
		// Editable mode prefills only the phone number, enables the four pickers with a down-arrow
		// icon and shows the submit button. It returns early, so withdrawal_info is never read
		// here and may be null.
		if (isShowNewUserTips) {
			phoneEdit.setText(info.phone);

			bankNameView.setEnabled(true);
			bankProvinceView.setEnabled(true);
			bankCityView.setEnabled(true);
			subBankNameView.setEnabled(true);

			bankNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrow_under, 0);
			bankProvinceView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrow_under, 0);
			bankCityView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrow_under, 0);
			subBankNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrow_under, 0);
			setRightVisibility(View.VISIBLE);
			return;
		}
		// Read-only mode requires info.withdrawal_info to be non-null. The stored bank fields are
		// not updated; only the labels show the server's values.
		bankNameView.setText(info.withdrawal_info.bank_name);
		bankProvinceView.setText(info.withdrawal_info.bank_province);
		bankCityView.setText(info.withdrawal_info.bank_city);
		subBankNameView.setText(info.withdrawal_info.bank_branch);
		nameEdit.setText(info.withdrawal_info.user_real_name);
		idCardEdit.setText(info.withdrawal_info.id_card_no);
		phoneEdit.setText(info.phone);
		bankCardEdit.setText(info.withdrawal_info.bank_card_no);
		messageView.setText(info.tip_message);

		// The password is only needed when submitting, so its row and both divider views are
		// hidden.
		passwordLayoutUp.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.GONE);
		passwordLineDown.setVisibility(View.GONE);

		// Text inputs and pickers are disabled, and the arrow icons are removed so the pickers no
		// longer look tappable.
		nameEdit.setEnabled(false);
		idCardEdit.setEnabled(false);
		phoneEdit.setEnabled(false);
		bankCardEdit.setEnabled(false);

		bankNameView.setEnabled(false);
		bankProvinceView.setEnabled(false);
		bankCityView.setEnabled(false);
		subBankNameView.setEnabled(false);

		bankNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		bankProvinceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		bankCityView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		subBankNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// INVISIBLE hides the submit button while keeping its space in the title bar.
		setRightVisibility(View.INVISIBLE);
	}
}
