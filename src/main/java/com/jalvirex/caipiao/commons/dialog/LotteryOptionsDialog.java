/*
 * Options dialog whose layout and behaviour depend on dialogType. Type 0 shows one radio group
 * backed by the "set0_prefer" preferences. Type 1 shows play-mode rows that change the static
 * XSHApplication.danType. Type 2 shows radio groups and check boxes backed by "set_prefer".
 * onCreate sizes the window to a fraction of the screen width, then runs the init, load and bind
 * steps for that type in order, because binding uses the views and the editor the earlier steps
 * create. Choices are kept in int fields, written to preferences on confirm, and reported through
 * OnOptionSelectedListener codes. Any other dialogType inflates no layout.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.XSHApplication;

public class LotteryOptionsDialog extends Dialog {
	
	private Context context;
	private int dialogType;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * 0 when set_type1_1 is checked, 1 otherwise; updated by the group listener and saved under
	 * "type1".
	 */
	private int type1Selection;
	/**
	 * The "type1" value at the moment the type 2 dialog opened; ok compares against it to decide
	 * whether to report code 11.
	 */
	private int initialType1;
	private int type2Selection;
	/**
	 * This field and the check box fields below use an inverted flag: 0 means checked and 1
	 * unchecked, so a missing key (default 0) shows the box checked.
	 */
	private int type311Selection;
	
	private int checkedType312;
	private int checkedType313;
	private int checkedType314;
	
	private int checkedType41;
	private int checkedType42;
	
	private Button cancelButton;
	private Button okButton;
	
	private RadioGroup typeGroup1;
	private RadioGroup typeGroup2;
	
	private RadioButton type1Option1;
	private RadioButton type1Option2;
	
	private RadioButton type2Option1;
	private RadioButton type2Option2;
	
	private CheckBox option31;
	private CheckBox option32;
	private CheckBox option33;
	private CheckBox option34;
	
	private CheckBox option41;
	private CheckBox option42;
	private LinearLayout option42Layout;
	
	private LinearLayout danGuanLayout;
	private LinearLayout hunHeLayout;
	private LinearLayout danChangLayout;
	private LinearLayout shengFuLayout;
	private LinearLayout ren9Layout;
	private LinearLayout basketballLayout;
	
	/**
	 * Codes sent by this dialog: 0 after a radio tap in type 0, 2 from ok in type 0, 11 from ok in
	 * type 2 when type1 changed, and 1, 3 or 4 from the mode rows.
	 */
	private OnOptionSelectedListener listener;
	
	public interface OnOptionSelectedListener {
		
		/**
		 * @param type	选项的类型，标志是哪一项被选中
		 */
		public void onOptionSelected(int type);
	}
	
	/**
	 * listener is called without a null check wherever a choice is reported, so it must be
	 * non-null for types 0, 1 and 2.
	 */
	public LotteryOptionsDialog(Context context, int dialogType, OnOptionSelectedListener listener) {
		super(context, R.style.MySetDialog);
		
		this.context = context;
		this.dialogType = dialogType;
		this.listener = listener;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getSize fills point with the screen size in pixels. For example, a width of 1080 gives
		// 972, 864 and 810 for types 0, 1 and 2, with the int cast truncating any fraction.
		final Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		final WindowManager.LayoutParams wlp = this.getWindow().getAttributes();
		
		if (dialogType==0) {
			this.setContentView(R.layout.set_dialog);
			
			wlp.width = (int) (point.x * 0.9);
			
			// Preferences are loaded before listeners are bound, so the initial setChecked calls
			// fire no listener and the fields keep the stored values.
			initCommonViews();
			loadType1Prefs();
			bindType1Listeners();
		} else if (dialogType==1) {
			this.setContentView(R.layout.set_dialog1);
			
			wlp.width = (int) (point.x * 0.8);
			
			initModeLayouts();
			bindModeListeners();
		} else if (dialogType==2) {
			this.setContentView(R.layout.set_dialog2);
			
			wlp.width = (int) (point.x * 0.75);
			
			initType2Views();
			loadAllPrefs();
			bindAllListeners();
		}
		
		// Changes made to wlp take effect only once the attributes are set back on the window.
		this.getWindow().setAttributes(wlp);
		this.getWindow().setGravity(Gravity.CENTER);
	}
	
	/**
	 * Also reached from initType2Views, so both set_dialog and set_dialog2 must contain the type1
	 * group and the cancel and ok ids.
	 */
	private void initCommonViews() {
		// 常用控件的获取和缓存
		initType1Views();
		cancelButton = (Button) this.findViewById(R.id.set_button_cancle);
		okButton = (Button) this.findViewById(R.id.set_button_ok);
	}
	
	private void initType1Views() {
		// 控件的获取和缓存
		typeGroup1 = (RadioGroup) this.findViewById(R.id.set_type1);
		type1Option1 = (RadioButton) this.findViewById(R.id.set_type1_1);
		type1Option2 = (RadioButton) this.findViewById(R.id.set_type1_2);
	}
	
	private void initModeLayouts() {
		danGuanLayout = (LinearLayout) this.findViewById(R.id.dan_guan);
		hunHeLayout = (LinearLayout) this.findViewById(R.id.hun_he);
		danChangLayout = (LinearLayout) this.findViewById(R.id.dan_chang);
		shengFuLayout = (LinearLayout) this.findViewById(R.id.sheng_fu);
		ren9Layout = (LinearLayout) this.findViewById(R.id.ren_9);
		basketballLayout = (LinearLayout) this.findViewById(R.id.basketball);
	}
	
	private void initType2Views() {
		initCommonViews();
		
		typeGroup2 = (RadioGroup) this.findViewById(R.id.set_type2);
		
		type2Option1 = (RadioButton) this.findViewById(R.id.set_type2_1);
		type2Option2 = (RadioButton) this.findViewById(R.id.set_type2_2);
		
		option31 = (CheckBox) this.findViewById(R.id.set_type3_1);
		option32 = (CheckBox) this.findViewById(R.id.set_type3_2);
		option33 = (CheckBox) this.findViewById(R.id.set_type3_3);
		option34 = (CheckBox) this.findViewById(R.id.set_type3_4);
		
		option41 = (CheckBox) this.findViewById(R.id.set_type4_1);
		option42 = (CheckBox) this.findViewById(R.id.set_type4_2);
		option42Layout = (LinearLayout) this.findViewById(R.id.set_type4_2_ll);
	}
	
	/**
	 * Type 0 uses its own preference file, separate from the "set_prefer" file of type 2, so the
	 * two keep independent "type1" values.
	 */
	private void loadType1Prefs() {
		prefs = XSHApplication.instance.getSharedPreferences("set0_prefer", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		// 读取已存的选择
		type1Selection = prefs.getInt("type1", 0);
		
		// Any stored value other than 0 checks the second button.
		if (type1Selection==0) {
			type1Option1.setChecked(true);
		} else {
			type1Option2.setChecked(true);
		}
	}
	
	/**
	 * Every key defaults to 0, so on first use the first option of each radio group is selected
	 * and every check box is checked.
	 */
	private void loadAllPrefs() {
		// 从存储中读取数据
		prefs = XSHApplication.instance.getSharedPreferences("set_prefer", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		// 读取已存的选择
		type1Selection = prefs.getInt("type1", 0);
		// The same key is read a second time into initialType1, so later edits of type1Selection
		// can be compared against the starting value.
		initialType1 = prefs.getInt("type1", 0);
		type2Selection = prefs.getInt("type2", 0);
		type311Selection = prefs.getInt("type311", 0);
		checkedType312 = prefs.getInt("type312", 0);
		checkedType313 = prefs.getInt("type313", 0);
		checkedType314 = prefs.getInt("type314", 0);
		checkedType41 = prefs.getInt("type41", 0);
		checkedType42 = prefs.getInt("type42", 0);
		
		// 读取各个选项中已存的选中信息
		if (type1Selection==0) {
			type1Option1.setChecked(true);
		} else {
			type1Option2.setChecked(true);
		}
		
		if (type2Selection==0) {
			type2Option1.setChecked(true);
		} else {
			type2Option2.setChecked(true);
		}
		
		// Inverted mapping: a stored 0 checks the box and any other value clears it.
		if (type311Selection==0) {
			option31.setChecked(true);
		} else {
			option31.setChecked(false);
		}
		
		if (checkedType312==0) {
			option32.setChecked(true);
		} else {
			option32.setChecked(false);
		}
		
		if (checkedType313==0) {
			option33.setChecked(true);
		} else {
			option33.setChecked(false);
		}
		
		if (checkedType314==0) {
			option34.setChecked(true);
		} else {
			option34.setChecked(false);
		}
		
		if (checkedType41==0) {
			option41.setChecked(true);
		} else {
			option41.setChecked(false);
		}
		
		if (checkedType42==0) {
			option42.setChecked(true);
		} else {
			option42.setChecked(false);
		}
	}
	
	/**
	 * 绑定第一个选项组的监听事件
	 */
	private void bindType1Listeners() {
		// Only tracks the selection; nothing is saved until a radio click handler or ok runs.
		typeGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.set_type1_1) {
					type1Selection = 0;
				} else {
					type1Selection = 1;
				}
			}
		});
		
		// In type 0 these handlers save and close on a single tap. In type 2 they are not
		// attached, so changes wait for ok.
		if (dialogType==0 || dialogType==1) {
			type1Option1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A RadioButton click toggles the check, firing the group listener, before
					// this OnClickListener runs, so type1Selection already reflects this tap.
					prefsEditor.putInt("type1", type1Selection);
					// commit writes synchronously, so the value is stored before the listener is
					// notified.
					prefsEditor.commit();

					dismiss();
					
					if (dialogType==0) {
						listener.onOptionSelected(0);
					} else if (dialogType==1) {
						listener.onOptionSelected(2);
					}
				}
			});
			
			type1Option2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					prefsEditor.putInt("type1", type1Selection);
					prefsEditor.commit();
					
					dismiss();
					
					if (dialogType==0) {
						listener.onOptionSelected(0);
					} else if(dialogType==1) {
						listener.onOptionSelected(2);
					}
				}
			});
		}
		
		// Cancel writes nothing, so the preferences keep their earlier values and the field edits
		// are dropped.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In type 0 only type1 is loaded; the remaining fields still hold their initial 0
				// and are written to "set0_prefer" as 0.
				prefsEditor.putInt("type1", type1Selection);
				prefsEditor.putInt("type2", type2Selection);
				prefsEditor.putInt("type311", type311Selection);
				prefsEditor.putInt("type312", checkedType312);
				prefsEditor.putInt("type313", checkedType313);
				prefsEditor.putInt("type314", checkedType314);
				prefsEditor.putInt("type41", checkedType41);
				prefsEditor.putInt("type42", checkedType42);
				prefsEditor.commit();
				
				// Type 2 reports 11 only when type1 differs from its opening value. For example,
				// opened at 0 and left at 0 reports nothing, while changed to 1 reports 11. Other
				// types report 2.
				if (dialogType==2) {
					if (initialType1==type1Selection) {
						// do nothing
					} else {
						listener.onOptionSelected(11);
					}
				} else {
					listener.onOptionSelected(2);
				}
				
				// Dismissed after notifying here, whereas the radio handlers dismiss first.
				dismiss();
			}
		});
	}
	
	/**
	 * 绑定玩法切换布局的点击事件
	 */
	private void bindModeListeners() {
		// The dan_guan and hun_he rows share this test: danType 0 or 1 counts as the current mode.
		// Any other value becomes 1 and reports 1; for example, 2 becomes 1 with code 1, while 0
		// stays 0 with no callback.
		danGuanLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (XSHApplication.danType != 1 && XSHApplication.danType != 0) {
					XSHApplication.danType = 1;
					listener.onOptionSelected(1);
				}
				dismiss();
			}
		});
		
		hunHeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (XSHApplication.danType != 1 && XSHApplication.danType != 0) {
					XSHApplication.danType = 1;
					listener.onOptionSelected(1);
				}
				dismiss();
			}
		});
		
		// Reports 3 only when danType is not already 2, and sets it to 2.
		danChangLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (XSHApplication.danType != 2) {
					XSHApplication.danType = 2;
					listener.onOptionSelected(3);
				}
				dismiss();
			}
		});
		
		// 3 and 4 both count as the basketball mode; any other value becomes 4 and reports 4.
		basketballLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (XSHApplication.danType != 4 && XSHApplication.danType != 3) {
					XSHApplication.danType = 4;
					listener.onOptionSelected(4);
				}
				dismiss();
			}
		});
		
		// The ren_9 row only closes the dialog, leaving danType and the listener untouched.
		ren9Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * 绑定所有的监听事件
	 */
	private void bindAllListeners() {
		typeGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.set_type1_1) {
					type1Selection = 0;
				} else {
					type1Selection = 1;
				}
			}
		});
		
		typeGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.set_type2_1) {
					type2Selection = 0;
				} else {
					type2Selection = 1;
				}
				
			}
		});
		
		// Each check box listener stores the inverted flag, checked as 0 and unchecked as 1,
		// matching loadAllPrefs.
		option31.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					type311Selection = 0;
				} else {
					type311Selection = 1;
				}
			}
		});
		
		option32.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedType312 = 0;
				} else {
					checkedType312 = 1;
				}
			}
		});
		
		option33.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedType313 = 0;
				} else {
					checkedType313 = 1;
				}
			}
		});

		option34.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedType314 = 0;
				} else {
					checkedType314 = 1;
				}
			}
		});
		
		option41.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedType41 = 0;
				} else {
					checkedType41 = 1;
				}
			}
		});
		
		option42.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedType42 = 0;
				} else {
					checkedType42 = 1;
				}
			}
		});
		
		// Tapping the row toggles option42 through setChecked, which fires its change listener and
		// updates checkedType42 just as a direct tap would.
		option42Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (option42.isChecked()) {
					option42.setChecked(false);
				} else {
					option42.setChecked(true);
				}
			}
		});
		
		// Sets the type1 group listener again, replacing the one above, and binds cancel and ok.
		// The per-button radio handlers are skipped here because dialogType is 2.
		bindType1Listeners();
	}
}
