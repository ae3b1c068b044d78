/*
 * Lets the user change their nickname. The text entered is checked locally and sent with
 * ModifyNicknameTask. On success the profile is reloaded with UserInfoTask, stored in UserSession
 * and returned to the caller, and then the screen closes.
 */
package com.jalvirex.caipiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.task.ModifyNicknameTask;
import com.jalvirex.caipiao.task.UserInfoTask;

public class MyUserNickActivity extends BasicActivity
{

	private EditText nickInput;
	private Button confirmButton;
	@Override
	public void setupViews(Bundle savedInstanceState)
	{
		setTitleRes(R.string.change_nick_name);
		setRightVisibility(View.GONE);
	}

	@Override
	public View createContentView()
	{
		View contentView = LayoutInflater.from(this).inflate(R.layout.update_nickname, null);
		nickInput = (EditText) contentView.findViewById(R.id.update_nick_nickname);
		confirmButton = (Button)contentView.findViewById(R.id.ok);
		confirmButton.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected void onButtonClick(View v)
	{
		switch(v.getId())
		{
			case R.id.ok:
				// The checks run in order: not empty, length 4 to 12 by isLengthInRange, then the
				// name-or-email format check. Each failure refocuses the input, shows a prompt and
				// sends nothing.
				String nick =nickInput.getText().toString();
				if(!TextUtils.isEmpty(nick))
				{
					boolean isValid = CommonUtils.isLengthInRange(nick, 4, 12);
					if(!isValid)
					{
						nickInput.requestFocus();
						showPrompt("2-6个汉字或4-12个字母");
						return;
					}

					isValid=CommonUtils.isValidNameOrEmail(nick);
					if(!isValid)
					{
						nickInput.requestFocus();
						showPrompt("昵称格式不正确");
						return;
					}

					modifyNickname(nick);
				}
				else{
					nickInput.requestFocus();
					showPrompt("昵称不能为空");
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRightClick(View v)
	{
		super.onRightClick(v);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void modifyNickname(String nick)
	{
		ModifyNicknameTask task = new ModifyNicknameTask(this, nick)
		{
			@Override
			protected void onSuccess(BasicResponse t)
			{
				// A zero code means the change was accepted, so the profile is fetched again;
				// otherwise the server's message is shown.
				if (t.code == 0)
				{
					fetchUserInfo(false);
				} else
				{
					showPrompt(t.message);
				}
			}
		};
		task.execute();
	}

	public void fetchUserInfo(boolean refresh)
	{
		UserInfoTask task = new UserInfoTask(this, refresh)
		{
			@Override
			protected void onSuccess(LoginResponse t)
			{
				// A failed or empty response returns quietly and leaves the screen open.
				if (t == null || t.code != 0 || t.data == null)
				{
					return;
				}

				// Only the first user record is saved, and the caller gets RESULT_OK with the
				// launching intent flagged "userinfo".
				UserSession.saveUserInfo(t.data.get(0));
				Intent intent = getIntent();
				intent.putExtra("userinfo", true);
				setResult(RESULT_OK, intent);
				MyUserNickActivity.this.finish();
			}
		};
		task.executeTask(true);
	}
}
