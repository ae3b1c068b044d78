/*
 * Screen for sending a red envelope: the user enters a count, a total amount and an optional
 * title. Two TextWatchers re-run validateAmount on every edit, which colours the fields and writes
 * the first rule broken into errorView. The text of errorView doubles as the validity state,
 * because onButtonClick sends only when it is empty. sendEnvelope runs CreateEnvelopeTask, and on
 * success serializes the returned data with Gson and broadcasts it inside this app before closing.
 * handleCustomCreate builds the views before calling setupViews, which relies on the fields filled
 * in by createContentView.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.StatusBarTintHelper;
import com.jalvirex.caipiao.response.CreatEnvelopeResponse;
import com.jalvirex.caipiao.task.CreateEnvelopeTask;

//红包界面
public class EnvelopeActivity extends BasicActivity {
	/**
	 * Bottom bar from basic_layout, hidden on this screen.
	 */
	private LinearLayout bottomLayout2;
	private TextView envelopeButton;
    private TextView errorView;
    private TextView peopleNumView;
    private TextView amountView;
    private EditText numberInput;
    private TextView number1View;
    private TextView number2View;
    private EditText totalAmountInput;
    private TextView totalAmountView1;
    private TextView totalAmountView2;
    private EditText titleInput;
    
    /**
     * Group size from the "peopleNum" intent extra. When it is null or empty, the people-count
     * line is hidden.
     */
    private String peopleNum;
    
    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {   
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// super.onCreate and handleCustomCreate's setContentView.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
            
		super.onCreate(savedInstanceState);
		// Tints the status bar red on KitKat and later, since translucent status bars exist only
		// from that level.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {               //自定义状态栏颜色，android4.4以上才支持
            setTranslucentStatus(true);       //设置状态栏；
            //创建状态栏的管理实例
            StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
            tintHelper.setStatusBarTintEnabled(true);
            tintHelper.setStatusBarTintResource(R.color.envelope_red); //设置一个颜色给系统栏
        }
    
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
    private void  setTranslucentStatus (boolean on) {
        Window win = getWindow();
        android.view.WindowManager.LayoutParams winParams = win.getAttributes();
        // Passing true sets the translucent-status flag and passing false clears it, leaving the
        // other window flags unchanged.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;     //沉浸式状态栏
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

	@Override
	boolean handleCustomCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.basic_layout, null, false);
		
		View contentView = createContentView();
        if (null != contentView) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout contentLayout =(LinearLayout) v.findViewById(R.id.content_lay);
            contentLayout.addView(contentView, lp);
        }
        
        setContentView(v);
        
        greenColor = getResources().getColor(R.color.color_bottom_green);
        bottomColor = getResources().getColor(R.color.color_bottom);
        bottomLayout2 = (LinearLayout) findViewById(R.id.bottom_lay);
        bottomLayout2.setVisibility(View.GONE);
        onInitComplete();
        //初始化标题栏
        initTitleBar();
        setupViews(savedInstanceState);
        return true;
	}
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
	    setTitleRes(R.string.envelope);
	    setRightVisibility(View.GONE);
	    
	    peopleNum = getIntent().getStringExtra("peopleNum");
	    if(peopleNum == null || "".equals(peopleNum)){
	    	peopleNumView.setVisibility(View.GONE);
	    }else{
	    	// For example, peopleNum "8" shows "本群共8人".
	    	peopleNumView.setText("本群共"+peopleNum+"人");
	    	peopleNumView.setVisibility(View.VISIBLE);	    	
	    }
	    // Opens the keyboard on the count field, so the user can type straight away.
	    CommonUtils.showKeyboard(new Handler(), numberInput);
	}
	
	@Override
	public View createContentView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.envelope, null);
		envelopeButton = (TextView) contentView.findViewById(R.id.envelope);
		errorView = (TextView) contentView.findViewById(R.id.error);
		peopleNumView = (TextView) contentView.findViewById(R.id.peopleNum);
		amountView = (TextView) contentView.findViewById(R.id.amount);
		numberInput = (EditText) contentView.findViewById(R.id.number);
		number1View = (TextView) contentView.findViewById(R.id.number1);
		number2View = (TextView) contentView.findViewById(R.id.number2);
		totalAmountInput = (EditText) contentView.findViewById(R.id.total_amount);
		totalAmountView1 = (TextView) contentView.findViewById(R.id.total_amount1);
		totalAmountView2 = (TextView) contentView.findViewById(R.id.total_amount2);
		titleInput = (EditText) contentView.findViewById(R.id.title);
		
		// Updates the amount preview and the error bar on each change to the total.
		totalAmountInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			    String number = totalAmountInput.getText().toString();
			    if(number == null || "".equals(number)){
			        amountView.setText("￥0.00");
			    }else if(number.equals(".")){
			        totalAmountInput.setText("0.");
			        totalAmountInput.setSelection(2);
			    }else{
			        double d =  Double.parseDouble(number);
	                // Zero or negative totals show "￥0.00" instead of the formatted value.
	                if(d > 0){
	                    amountView.setText("￥"+CommonUtils.formatDecimal(d, 1));						//格式话金额
	                }else{
	                    amountView.setText("￥0.00");
	                }	
			    }
			    
				// An empty total shows its own error. Otherwise the bar is cleared and
				// validateAmount may put a new message back.
				if(number == null || "".equals(number)){
				    errorView.setText("总金额不能为空");
				    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
				    errorView.setBackgroundColor(getResources().getColor(R.color.envelope_error));
				}else{	
				    errorView.setText("");
				    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.transparent));
					validateAmount();
				}
			}
			
		});
		
		// Same pattern for the count: an empty count shows an error, and any other value is
		// cleared and checked by validateAmount.
		numberInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
            
			@Override
			public void afterTextChanged(Editable s) {
			    String number = numberInput.getText().toString();
			    if(number == null || "".equals(number)){
			        errorView.setText("红包个数不能为空");
			        errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
			        errorView.setBackgroundColor(getResources().getColor(R.color.envelope_error));
			    }else{	
			        errorView.setText("");
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.transparent));
			    	validateAmount();
			    }
			}
		});
		
		envelopeButton.setOnClickListener(this);
		
		return contentView;
	}


	@Override
    protected void onBackClick(View v) {
		// Hides the keyboard before finishing, so it does not stay on the previous screen.
		CommonUtils.hideKeyboard(this, numberInput);
        finish();
    }
	@Override
	protected void onRightClick(View v) {
		
	}
	
	@Override
	protected void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.envelope:
			String totalAmount = totalAmountInput.getText().toString();			//红包总金额            
			String number = numberInput.getText().toString();  					//红包个数
			String title = titleInput.getText().toString();						//红包标题
			// An empty title falls back to the envelope_title string.
			if(title == null || "".equals(title)){
				title = getResources().getString(R.string.envelope_title);
			}
			// The count is checked before the amount, so with both empty only the count message
			// shows.
			if(number == null || "".equals(number)){
			    errorView.setText("红包个数不能为空");
                errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                errorView.setBackgroundColor(getResources().getColor(R.color.envelope_error));
			}else{
				if(totalAmount == null || "".equals(totalAmount)){
				    errorView.setText("总金额不能为空");
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.envelope_error));
				}else{
					double d = Double.parseDouble(totalAmount);
					// Sends only when errorView is empty. For example, if validateAmount left
					// "一次最多可发100个红包", pressing the button does nothing.
					if("".equals(errorView.getText().toString())){
						// isGroup is always true here, and the total is passed through
						// formatDecimal as a string.
						sendEnvelope(true,CommonUtils.formatDecimal(d,1),number, title);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs four checks in order. The first three return at the first failure, and every check that
	 * passes clears the bar, so the message shown is the first rule broken. For example, total
	 * 1.00 with count 200 fails rule one, since 1.00 < 0.01*200 = 2.00. Total 300 with count 1
	 * passes rules one and two, then fails rule three, since 300 > 200*1. Total 50 with count 150
	 * passes rules one to three and fails rule four. The method does nothing unless both fields
	 * are filled.
	 */
	private void validateAmount() {		//确定输入红包金额的合理性；
	    String totalAmount = totalAmountInput.getText().toString();
        String number = numberInput.getText().toString();  
        if((!"".equals(totalAmount))&&(null!=totalAmount)){       //总金额不为空		
            if((!"".equals(number))&&(null!=number)){       //个数不为空
                double d = Double.parseDouble(totalAmount);
                //第一：总金额一定要大于最小红包的金额
                if(d > 0.00 && d >= 0.01*(Integer.parseInt(number))){		//单位：元
                    setTotalAmountColor(false);
                    setCountColor(false);
                    errorView.setText("");
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.transparent));
                } else {
                    setTotalAmountColor(true);
                    setCountColor(true);
                    errorView.setText("单个红包金额不可低于0.01元");
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.envelope_error));
                    return;
                }
                //第二：红包总金额不可超过20000元；
                if(d > 20000){
                    setTotalAmountColor(true);
                    setCountColor(false);
                    errorView.setText("单次支付总额不可超过20000元");
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.envelope_error));
                    return;                    
                }else{
                    setTotalAmountColor(false);
                    setCountColor(false);
                    errorView.setText("");
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.transparent));
                }               
                
                //第三：每个红包的平均金额不能超过200元；
                if(d > 200*(Integer.parseInt(number))){		//单位：元
                    setTotalAmountColor(true);
                    setCountColor(false);
                    errorView.setText("单个红包金额不可超过200元");
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.envelope_error));
                    return;
                } else{
                    setTotalAmountColor(false);
                    setCountColor(false);
                    errorView.setText("");
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.transparent));                    
                }
                
                //第四：红包个数不能超过100个
                if((Integer.parseInt(number)) > 100){
                    setCountColor(true);
                    setTotalAmountColor(false);
                    errorView.setText("一次最多可发100个红包");
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.envelope_error));
                } else{
                    setTotalAmountColor(false);
                    setCountColor(false);
                    errorView.setText("");
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
                    
            }
        }
	}
	
	/**
	 * Colours the total input and its two labels red on error, or black otherwise.
	 */
	private void setTotalAmountColor(boolean isRed){
	    if(isRed){
	        totalAmountInput.setTextColor(getResources().getColor(R.color.envelope_red));		//输入红包金额栏变为红色
	        totalAmountView1.setTextColor(getResources().getColor(R.color.envelope_red));
	        totalAmountView2.setTextColor(getResources().getColor(R.color.envelope_red));
	    }else{
	        totalAmountInput.setTextColor(getResources().getColor(R.color.black));
	        totalAmountView1.setTextColor(getResources().getColor(R.color.black));
            totalAmountView2.setTextColor(getResources().getColor(R.color.black));
	    }
	}
	
    /**
     * Same as setTotalAmountColor, for the count input and its labels.
     */
    private void setCountColor(boolean isRed){
        if(isRed){
            numberInput.setTextColor(getResources().getColor(R.color.envelope_red));
            number1View.setTextColor(getResources().getColor(R.color.envelope_red));
            number2View.setTextColor(getResources().getColor(R.color.envelope_red));
        }else{
            numberInput.setTextColor(getResources().getColor(R.color.black));
            number1View.setTextColor(getResources().getColor(R.color.black));
            number2View.setTextColor(getResources().getColor(R.color.black));
        }
    }
    
    private void broadcastEnvelope(String json) {            //Intent传值；
        // setPackage limits delivery to receivers in this app. They get type "envelope" and the
        // JSON in "body".
        Intent i = new Intent("com.jalvirex.caipiao.ROOMBROADCAST");
        i.setPackage(getPackageName());
        i.putExtra("type", "envelope");
        i.putExtra("body", json);
        sendBroadcast(i);
        // The keyboard is hidden after finish, using numberInput, which is still attached at this
        // point.
        finish();
        CommonUtils.hideKeyboard(this, numberInput);
    }

	private void sendEnvelope(boolean isGroup,String totalAmount ,String number, String title) {
	    // On a null response the screen stays open with no message. Code 0 with non-null data is
	    // broadcast. Every other code, including 2, shows response.message in the red error bar.
	    new CreateEnvelopeTask(this, isGroup,totalAmount,number, title){
	        @Override
	        protected void onSuccess(CreatEnvelopeResponse response) {
	            if (response == null) {
	                return;
	            }
	            if (response!=null &&response.code == 0 && response.data != null) {
					Gson gson = new Gson();
					String json = gson.toJson(response.data);
					broadcastEnvelope(json);
				}else if(response.code ==2){
                    errorView.setText(response.message);
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.envelope_error));
                } else {
                	errorView.setText(response.message);
                    errorView.setTextColor(getResources().getColor(R.color.color_ff9933));
                    errorView.setBackgroundColor(getResources().getColor(R.color.envelope_error));
				}
	        };
	    }.execute();
	}

    @Override
    protected void onMessage(Message msg) {
        // No message codes are handled here, so every message goes only to the superclass.
        super.onMessage(msg);
        switch(msg.what){
        default:
            break;
		}
    }

    @Override
    protected void onResume() {
        super.onResume();                                
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
