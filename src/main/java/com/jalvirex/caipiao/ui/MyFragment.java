/*
 * Shows the signed-in user's account page: main balance, red-packet balance, points, avatar,
 * nickname, level badges and a set of rows that open other screens. Each time the fragment resumes
 * or is shown again, checkLoginAndRefresh either sends a signed-out user to LoginActivity or
 * fetches the user through UserInfoTask, which stores the first record in UserSession and passes
 * it to showUserInfo. Tapping the balance first runs checkWithdrawalIdentity, then
 * showRechargeDialog, then withdraw, which reloads the user info when it finishes. The activity
 * reference and the default avatar bitmap are shared state: the first is set in onCreate, and the
 * second is built in onActivityCreated and recycled in onDestroyView.
 */
package com.jalvirex.caipiao.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.KeyboardUtil;
import com.jalvirex.caipiao.commons.util.LevelBadgeHelper;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.request.WithDrawalRequest;
import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.response.IndentityResponse;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.task.UserInfoTask;
import com.jalvirex.caipiao.task.WithdrawalInfoTask;
import com.jalvirex.caipiao.task.WithdrawalTask;

public class MyFragment extends Fragment implements View.OnClickListener {

	 /**
	  * Shows the remote avatar, loaded through ImageLoader with displayOptions, or defaultAvatar
	  * when the user has no avatar URL.
	  */
	 private ImageView avatarView;
	 /**
	  * Every one of these rows sends its click to onClick, which tells them apart by view id.
	  */
	 private LinearLayout settingsLayout,lotteryLayout,winOrderLayout,waitLayout,willPayLayout,presentLayout,phoneShellLayout,kitsLayout,
	 giftsLayout,recordsLayout,collectLayout,shareLayout;
	 /**
	  * Filled by showUserInfo. presentView's text is also passed on as the title of
	  * MyPresentActivity.
	  */
	 private TextView nickNameView,levelView,balanceView,presentView,redPacketView;
	 private ImageView levelIcon;
	 /**
	  * Built in initDisplayOptions from onActivityCreated, so it already exists before onResume
	  * can trigger showUserInfo.
	  */
	 private DisplayImageOptions displayOptions;
	 /**
	  * Set again each time showRechargeDialog inflates a new dialog. The dialog's button and
	  * cancel listeners read the current value.
	  */
	 private EditText rechargeInput;
     /**
      * Cast in onCreate, so the host must be a MainFragmentActivity, or the cast throws
      * ClassCastException. Its currentTab, openWebView and toast helpers are used throughout.
      */
     private MainFragmentActivity activity = null;
     /**
      * Rounded placeholder shown when the user has no avatar. It is recycled and set to null in
      * onDestroyView.
      */
     private Bitmap defaultAvatar = null;
     /**
      * Package-visible static handle to the live fragment. It is non-null only from
      * onActivityCreated until onDestroyView.
      */
     static MyFragment instance = null;

     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainFragmentActivity)getActivity();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
		
		// Inflates through the activity rather than the supplied inflater, with no parent, and
		// returns the view as the fragment's root.
		View view = LayoutInflater.from(activity).inflate(R.layout.my, null);
		avatarView = (ImageView)view.findViewById(R.id.mylottery_userinfo__icon);
        levelIcon = (ImageView)view.findViewById(R.id.icon_level);
		settingsLayout=(LinearLayout) view.findViewById(R.id.my_set);
		lotteryLayout=(LinearLayout) view.findViewById(R.id.my_lottre);
		winOrderLayout=(LinearLayout) view.findViewById(R.id.my_win_order);
		waitLayout=(LinearLayout) view.findViewById(R.id.my_wait);
		willPayLayout=(LinearLayout) view.findViewById(R.id.my_will_pay);
		presentLayout=(LinearLayout) view.findViewById(R.id.my_present);
		phoneShellLayout=(LinearLayout) view.findViewById(R.id.my_phone_shell);
		kitsLayout=(LinearLayout) view.findViewById(R.id.my_kits);
		giftsLayout=(LinearLayout) view.findViewById(R.id.my_orter_gifts);
		recordsLayout=(LinearLayout) view.findViewById(R.id.my_records);
		collectLayout=(LinearLayout) view.findViewById(R.id.collect_order);
		shareLayout=(LinearLayout) view.findViewById(R.id.share_friend);
		balanceView=(TextView) view.findViewById(R.id.mylottery_userinfo_balance);
		nickNameView=(TextView) view.findViewById(R.id.name);
		levelView=(TextView) view.findViewById(R.id.lvl);
        presentView = (TextView)view.findViewById(R.id.my_present_tv);
        redPacketView = (TextView)view.findViewById(R.id.mylottery_userinfo_red_packet_num);
		
		// The balance and recharge containers are not kept as fields, because only their clicks
		// are needed.
		view.findViewById(R.id.mylottery_userinfo_balance_layout).setOnClickListener(this);
		view.findViewById(R.id.mylottery_userinfo_recharge_layout).setOnClickListener(this);
		// The avatar and the nickname share one case in onClick, so either one opens the profile
		// screen.
		avatarView.setOnClickListener(this);
		nickNameView.setOnClickListener(this);

		settingsLayout.setOnClickListener(this);
		lotteryLayout.setOnClickListener(this);
		winOrderLayout.setOnClickListener(this);
		waitLayout.setOnClickListener(this);
		willPayLayout.setOnClickListener(this);
		presentLayout.setOnClickListener(this);
		phoneShellLayout.setOnClickListener(this);
		kitsLayout.setOnClickListener(this);
		giftsLayout.setOnClickListener(this);
		recordsLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		return view; 
	} 

     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
         initDisplayOptions();
         // Decodes the bundled user icon and crops it to a rounded square once per created view,
         // because onDestroyView recycles it.
         defaultAvatar = ImageUtils.cropToRoundedSquare(
                 BitmapFactory.decodeResource(getResources(), R.drawable.user_icon)
         );
         avatarView.setImageBitmap(defaultAvatar);
         instance = this;
     }

     @Override
    public void onResume() {
	    super.onResume();
        Logger.log("MainFragmentFive...onResume");
        // Refreshes on every resume so the balance reflects changes made on other screens.
        checkLoginAndRefresh();
    }
	
	 @Override
	public void onHiddenChanged(boolean hidden){
	    // Showing a hidden fragment through a transaction does not call onResume, so the same
	    // refresh runs here when the fragment becomes visible.
	    if(!hidden){
            checkLoginAndRefresh();
	    }
	    super.onHiddenChanged(hidden);
	}

    /**
     * Signed out: opens LoginActivity for request code 1 with extra willgotoactivity set to 18.
     * Signed in: reloads user info only while the activity's currentTab is 4, so showing this
     * fragment on another tab fetches nothing.
     */
    private void checkLoginAndRefresh() {
        if(!UserSession.isLoggedIn()){
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("willgotoactivity", 18);
            startActivityForResult(intent, 1);
        } else if(activity.currentTab == 4){
            loadUserInfo(false);
        }
    }
	    
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    	 super.onActivityResult(requestCode, resultCode, intent);
	    	 Logger.log("MyLotteryActivity...onActivityResult");
	    	 if(intent!=null){
	    		 String pay_result = intent.getExtras().getString("pay_result");
	    		 if(!TextUtils.isEmpty(pay_result)){
	    		 }
	    	 }
	    	 
	    }

	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Most cases start an activity; the balance case
		// starts an asynchronous check instead.
		switch (v.getId()) {
		case R.id.mylottery_userinfo_recharge_layout:
            Intent it = new Intent(activity, GoPayActivity.class);
            startActivity(it);
			break;
		// Falls through to the nickname case. Both start ChangePersonalInformationActivity for
		// request code 3.
		case  R.id.mylottery_userinfo__icon://更换头像
        case  R.id.name:
            Intent selectIntent = new Intent();
            selectIntent.setClass(activity, ChangePersonalInformationActivity.class);
            startActivityForResult(selectIntent,3);
            break;
		case R.id.mylottery_userinfo_balance_layout:
			// The withdrawal dialog opens only after the server confirms that withdrawal details
			// are on file.
			checkWithdrawalIdentity();
			break;
		// The four order rows open the same MyLotteryActivity, told apart only by the flag extra:
		// 0, 1, 2 or 3.
		case R.id.my_lottre:
			Intent i0 = new Intent(activity,MyLotteryActivity.class);
			i0.putExtra("flag", 0);
			startActivity(i0);
			break;
		case R.id.my_win_order:
			Intent i1 = new Intent(activity,MyLotteryActivity.class);
			i1.putExtra("flag", 1);
			startActivity(i1);
			break;
		case R.id.my_wait:
			Intent i2 = new Intent(activity,MyLotteryActivity.class);
			i2.putExtra("flag", 2);
			startActivity(i2);
			break;
		case R.id.my_will_pay:
			Intent i3 = new Intent(activity,MyLotteryActivity.class);
			i3.putExtra("flag", 3);
			startActivity(i3);
			break;
		case R.id.my_present:
			Intent i4 = new Intent(activity,MyPresentActivity.class);
            // Passes whatever showUserInfo last wrote into presentView, so the title follows the
            // formatted points text.
            i4.putExtra("title", presentView.getText().toString());
			startActivity(i4);
			break;	
		case R.id.my_phone_shell:
			// The three shop rows open web pages through the activity. They differ only in title
			// and in the cat_id query value: 4, 5 or 6.
			activity.openWebView(activity,"手机壳", "http://app.lottery-shop.example/shop/list?cat_id=4");
			break;	
		case R.id.my_kits:
			activity.openWebView(activity,"正品球衣", "http://app.lottery-shop.example/shop/list?cat_id=5");
			break;
		case R.id.my_orter_gifts:
			activity.openWebView(activity,"其他礼品","http://app.lottery-shop.example/shop/list?cat_id=6");
			break;
		case R.id.my_records:
			Intent transactionIntent = new Intent(activity,TransactionActivity.class);
			startActivity(transactionIntent);
			break;
		case R.id.collect_order:
			Intent collectIntent = new Intent(activity, CollectLotteryActivity.class);
			startActivity(collectIntent);
			break;
		case R.id.my_set:
			Intent intent = new Intent(activity,MoreActivity.class);
			startActivity(intent);
			break;
		case R.id.share_friend:
			// Puts the share URL string resource on the clipboard and confirms with a toast. No
			// share intent is sent.
			ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(activity.getResources().getString(R.string.share_friend_copy_url));
			activity.showToastText(activity.getResources().getString(R.string.share_friend_copy));
			break;
		default:
			break;
		}
	}


    /**
     * Builds the withdrawal amount dialog with a hint of a 10 minimum. The positive slot carries
     * the cancel label and only hides the keyboard. The negative slot carries the ok label,
     * validates the amount and calls withdraw.
     */
    private void showRechargeDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.mylottery_recharge_layout,null);
        ((TextView)view.findViewById(R.id.dialog_input_toast_message)).setText(getResources().getString(R.string.getmoney));
        rechargeInput = (EditText)view.findViewById(R.id.dialog_input_recharge);
        // Focuses the field and shows the keyboard before the dialog is built, so input can start
        // as soon as it appears.
        rechargeInput.requestFocus();
        KeyboardUtil.toggleKeyboard(getActivity(),rechargeInput,true);
        rechargeInput.setHint("不少于10元");
        XSHAlertDialog dialog = new XSHAlertDialog.Builder(activity).setView(view)
                .setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyboardUtil.toggleKeyboard(getActivity(),rechargeInput,false);
                    }
                }).setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input becomes "0" so that it fails the minimum check. For example,
                        // "" gives 0, which is below 10 and shows the toast, while "25" calls
                        // withdraw("25").
                        String rechargeMoney = null;
                        if(TextUtils.isEmpty(rechargeInput.getText().toString())){
                            rechargeMoney = "0";
                        }else {
                            rechargeMoney = rechargeInput.getText().toString();
                        }
                        if (Long.parseLong(rechargeMoney) < 10) {
                            activity.showToastText("提现金额不少于10元");
                        } else {
                            KeyboardUtil.toggleKeyboard(getActivity(), rechargeInput, false);
                            withdraw(rechargeMoney);
                        }
                    }
                }).show();
        // Attached after show(). Dismissing with back or an outside tap bypasses both buttons, so
        // the keyboard is hidden here as well.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                KeyboardUtil.toggleKeyboard(getActivity(),rechargeInput,false);
            }
        });
        // Let the dialog's input field bring up the soft keyboard
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Asks for the soft keyboard to be visible when the dialog window gets focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

     /**
      * isHolder is passed unchanged to UserInfoTask. The empty showLoadingView override means this
      * task shows no loading view of its own. Only a response with code 0 and non-null data is
      * used, and only its first record is saved to UserSession and displayed.
      */
     private void loadUserInfo(boolean isHolder){
         new UserInfoTask(activity,isHolder){
             @Override
             protected void onSuccess(LoginResponse result) {
                 if(result != null && result.code == 0 && result.data != null){
                     UserSession.saveUserInfo(result.data.get(0));
                     showUserInfo(result.data.get(0));
                 }
             }

             @Override
             protected void showLoadingView() {
             }
         }.executeTask(true);
     }

     /**
      * A null user leaves the views unchanged. The two balances are colored over their full
      * length. The points string is colored from index 2 to its end, so its first two characters
      * keep the default color; a 6-character string colors indices 2 to 5. Level badges are
      * applied to the level label, nickname, level icon and avatar.
      */
     private void showUserInfo(UserInfo userInfo){
         if(userInfo != null){
             String balanceText = userInfo.master_balance;
             CommonUtils.setColoredText(balanceView, getResources().getColor(R.color.color_ff9933), balanceText, 0, balanceText.length(), 0);
             String redPackText = userInfo.slave_balance;
             CommonUtils.setColoredText(redPacketView,getResources().getColor(R.color.color_ff9933),redPackText,0,redPackText.length(),0);
             String integralText = getString(R.string.mylottery_userinfo_integral,userInfo.available_score);
             CommonUtils.setColoredText(presentView,getResources().getColor(R.color.color_ff9933),integralText,2,integralText.length(),0);
             if(!TextUtils.isEmpty(userInfo.avatar)){
                 ImageLoader.getInstance().displayImage(userInfo.avatar,avatarView,displayOptions);
             } else {
                 avatarView.setImageBitmap(defaultAvatar);
             }
             nickNameView.setText(userInfo.nick_name);
             LevelBadgeHelper.setLevelBackground(activity,userInfo.level,levelView,nickNameView);
             LevelBadgeHelper.setLevelIcon(activity,userInfo.level,levelIcon);
             LevelBadgeHelper.setLevelBackgroundIcon(activity,userInfo.level,avatarView);
         }
     }

     /**
      * Any non-null response shows the server message, whatever its code, and then reloads the
      * user info with isHolder true so the displayed balance follows the withdrawal.
      */
     private void withdraw(String rechargeMoney) {
        new WithdrawalTask(activity){
            @Override
            protected void onSuccess(BasicResponse response) {
                if(response != null){
                    activity.showPrompt(response.message);
                    loadUserInfo(true);
                }
            }
        }.execute(new WithDrawalRequest(rechargeMoney));
     }

     @Override
     public void onDestroyView(){
         System.out.println("---------onDestroyView-------");
         super.onDestroyView();
         // Recycles the placeholder with the view and clears the static handle, so neither
         // outlives the view hierarchy.
         if(defaultAvatar!=null && !defaultAvatar.isRecycled()) {
             defaultAvatar.recycle();
             defaultAvatar = null;
         }
         instance = null;
     }

    /**
     * Caches avatars in memory and on disk and applies EXIF rotation. The rounded displayer with
     * radius 360 draws them circular at ordinary avatar sizes.
     */
    private void initDisplayOptions(){
        displayOptions=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .delayBeforeLoading(0)
                .build();
    }

    /**
     * Package-private hook that reloads the user info the same way a resume does, but without the
     * tab or login check.
     */
    void onPaySuccess(){
        Logger.log("MainFragmentFive...paySuccess");
        loadUserInfo(false);
    }

    /**
     * Code 0 with withdrawal_info present on the first data record opens the amount dialog. Any
     * other result shows the server message with two buttons: cancel, which does nothing, and
     * goImProve, which opens MyIdentityCardActivity.
     */
    private void checkWithdrawalIdentity(){
        new WithdrawalInfoTask(activity){
            @Override
            protected void onSuccess(IndentityResponse result) {
                if(result.code == 0 && result.data.get(0).withdrawal_info!=null){
                    showRechargeDialog();
                }else{
                    new XSHAlertDialog.Builder(activity).setMessage(result.message)
                            .setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton(R.string.goImProve,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, MyIdentityCardActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
