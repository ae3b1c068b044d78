/*
 * One-time hint overlays chosen by promptType: 1 shows a main hint followed by a second hint, 2 a
 * schedule hint, and 3 an odds hint. Each variant inflates its own layout and shows its hint only
 * if the matching UserSession flag is not yet set. Pressing the ok image or back sets that flag
 * and dismisses. For type 1 the two flags are handled in sequence, so the second hint appears only
 * after the first has been acknowledged or was already seen.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.UserSession;

/**
 * 用于显示提示对话框
 * 提供了三种类型的提示对话框的展示，分别对不同功能模块进行相应的提示
 *
 */
public class PromptDialog extends Dialog {
	
	/**
	 * 提示对话框的类型，由构造方法参数传入
	 */
	private int promptType;
	
	private Context context;
	
	/**
	 * 每个提示对话框的主要布局，用于显示提示信息
	 */
	private LinearLayout promptLayout;
	
	/**
	 * 主提示对话框中的第二个提示布局
	 */
	private LinearLayout mainJczclLayout;
	
	/**
	 * 点击取消对话框所在的图片
	 */
	private ImageView okImage;
	
	/**
	 * 关闭第二个提示布局的按钮
	 */
	private ImageView mainJczclOk;

	/**
	 * 构造方法
	 * @param context
	 * @param promptType
	 * 提示信息对话框的类型
	 * 1：主提示对话框
	 * 2：跟赛程相关的提示对话框
	 * 3：跟赔率相关的提示对话框
	 */
	public PromptDialog(Context context, int promptType) {
		super(context, R.style.PromptDialog);
		this.context = context;
		this.promptType = promptType;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = this.getWindow();
		// Clears the decor padding so that, with MATCH_PARENT width, the layout spans the full
		// screen width.
		window.getDecorView().setPadding(0, 0, 0, 0);
		
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		
		// Any other type inflates no layout and leaves promptLayout null; onBackPressed then does
		// nothing for that type.
		if (promptType==1) {
			showMainPrompt();
		} else if (promptType==2) {
			showSchedulePrompt();
		} else if (promptType==3) {
			showOddPrompt();
		}
	}
	
	/**
	 * 显示主提示对话框，点击确认后，
	 * 若第二个提示尚未显示过则显示它，
	 * 并记录相应的已显示标记
	 */
	private void showMainPrompt() {
		this.setContentView(R.layout.main_prompt);
		
		// Both layouts are looked up in the same layout, and mainJczclLayout is shown once
		// promptLayout is hidden.
		promptLayout = (LinearLayout) this.findViewById(R.id.prompt);
		okImage = (ImageView) this.findViewById(R.id.ok);
		mainJczclLayout = (LinearLayout) this.findViewById(R.id.main_jczcl_prompt);
		mainJczclOk = (ImageView) this.findViewById(R.id.main_jczcl_ok);
		
		okImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserSession.setMainPrompt(true);
				
				promptLayout.setVisibility(View.GONE);
				
				if (!UserSession.isMainJczclPromptShown()) {
					mainJczclLayout.setVisibility(View.VISIBLE);
				} else {
					mainJczclLayout.setVisibility(View.GONE);
					dismiss();
				}
			}
		});
		
		// Giving the layout a click listener makes it clickable, so taps on it are consumed rather
		// than passed to the views beneath.
		promptLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 只是点击布局，不需要进行什么操作
			}
		});
		
		mainJczclOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserSession.setMainJczclPromptShown(true);
				
				mainJczclLayout.setVisibility(View.GONE);
				
				dismiss();
			}
		});
		
		mainJczclLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 只是用于点击布局，不需要再进行什么操作
			}
		});
		
		// Sets the starting state. For example, if the main flag is set and the second is not, the
		// dialog opens on the second hint; if both are set, dismiss is called while the dialog is
		// still being created.
		if (!UserSession.isMainPrompt()) {
			promptLayout.setVisibility(View.VISIBLE);
		} else {
			promptLayout.setVisibility(View.GONE);
			
			if (!UserSession.isMainJczclPromptShown()) {
				mainJczclLayout.setVisibility(View.VISIBLE);
			} else {
				mainJczclLayout.setVisibility(View.GONE);
				dismiss();
			}
		}
	}

	/**
	 * 显示跟赛程相关的提示对话框
	 */
	private void showSchedulePrompt() {
		this.setContentView(R.layout.schedule_prompt);
		
		promptLayout = (LinearLayout) this.findViewById(R.id.prompt);
		okImage = (ImageView) this.findViewById(R.id.ok);
		
		okImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserSession.setSchedulePromptShown(true);
				
				promptLayout.setVisibility(View.GONE);
				
				dismiss();
			}
		});
		
		promptLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// do nothing
			}
		});
		
		// When the flag is already set, dismiss is called from onCreate, so the hint is never
		// shown.
		if (!UserSession.isSchedulePromptShown()) {
			promptLayout.setVisibility(View.VISIBLE);
		} else {
			// 不显示提示框
			dismiss();
		}
	}
	
	/**
	 * 跟赔率相关的提示信息对话框
	 */
	private void showOddPrompt() {
		this.setContentView(R.layout.odd_prompt);
		
		promptLayout = (LinearLayout) this.findViewById(R.id.prompt);
		okImage = (ImageView) this.findViewById(R.id.ok);
		
		okImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserSession.setOddPrompt(true);
				
				promptLayout.setVisibility(View.GONE);
				
				dismiss();
			}
		});
		
		promptLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});
		
		// Same pattern as the schedule hint, keyed on the odds flag.
		if (!UserSession.isOddPrompt()) {
			promptLayout.setVisibility(View.VISIBLE);
		} else {
			// 不显示提示框
			dismiss();
		}
	}

	/**
	 * Back acts like the ok image of the visible hint, and super is not called, so the default
	 * back handling never runs. For type 1, back on the first hint moves to the second hint unless
	 * that was seen before; back on the second hint marks it seen and dismisses.
	 */
	@Override
	public void onBackPressed() {
		if (promptType==1) {
			UserSession.setMainPrompt(true);
			promptLayout.setVisibility(View.GONE);
			
			// Checked before the flag test below, so when the second hint is on screen its flag is
			// set here and the branch below dismisses instead of showing it again.
			if (mainJczclLayout.getVisibility()==View.VISIBLE) {
				UserSession.setMainJczclPromptShown(true);
			}
			
			if (!UserSession.isMainJczclPromptShown()) {
				mainJczclLayout.setVisibility(View.VISIBLE);
			} else {
				mainJczclLayout.setVisibility(View.GONE);
				dismiss();
			}
		} else if (promptType==2) {
			UserSession.setSchedulePromptShown(true);
			promptLayout.setVisibility(View.GONE);
			dismiss();
			
		} else if (promptType==3) {
			UserSession.setOddPrompt(true);
			promptLayout.setVisibility(View.GONE);
			dismiss();
		}
	}
}
