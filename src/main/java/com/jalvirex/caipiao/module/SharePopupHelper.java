/*
 * Shows a bottom-anchored popup of four share targets and turns a tap into a Message for the
 * Handler given at construction, then dismisses the popup. show builds a fresh popup unless one is
 * already showing; isPopupShowing and dismissPopup do nothing while none exists.
 */
package com.jalvirex.caipiao.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.ui.BasicActivity;

public class SharePopupHelper implements OnClickListener {

	private PopupWindow popupWindow;
	private BasicActivity activity;
	private LinearLayout shareLayout;
    private int mode = 0;
    private Handler handler;
    
    public SharePopupHelper(BasicActivity activity ,Handler handler,int mode) {
		this.activity = activity;
		this.mode = mode;
		this.handler=handler;
    }
    
    public PopupWindow show(Context context, View v) {
        // Returning the popup that is already showing prevents a second one from stacking over it.
        if (popupWindow != null && popupWindow.isShowing()) {
            return popupWindow;
        }
        
        popupWindow=new PopupWindow(createContentView(), LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
        // A background drawable combined with outside touch lets a tap outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(
                R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.update();
        return popupWindow;
    }

    private View createContentView() {
    	View contentView = null;
    	// Inflated with no parent; the popup's full-width, wrap-height size is set in show
    	// instead.
    	contentView = LayoutInflater.from(activity).inflate(R.layout.share_list, null);
    	shareLayout = (LinearLayout) contentView.findViewById(R.id.share_layout);
    	
    	contentView.findViewById(R.id.share_layout_weibo).setOnClickListener(this);
    	contentView.findViewById(R.id.share_layout_wechat).setOnClickListener(this);
    	contentView.findViewById(R.id.share_layout_wechatmoment).setOnClickListener(this);
    	contentView.findViewById(R.id.share_layout_copy).setOnClickListener(this);
		return contentView;
	}
    
    /**
     * 分享弹窗是否在显示
     */
    public boolean isPopupShowing(){
    	if(popupWindow != null){
    		return popupWindow.isShowing();
    	}else{
    		return false;
    	}
    }
    
    public void dismissPopup() {
    	if(popupWindow != null && popupWindow.isShowing()){
    		popupWindow.dismiss();
    	}
    }

	@Override
	public void onClick(View v) {
		Message msg = new Message();
		Bundle data = new Bundle();
		switch (v.getId()) {
		case R.id.share_layout_weibo:
			msg.what = 1;
			break;
		case R.id.share_layout_wechat:
            msg.what = 2;
            data.putString("shareMode", "person");
			break;
		case R.id.share_layout_wechatmoment:
            msg.what = 2;
            data.putString("shareMode", "moment");
			break;
		case R.id.share_layout_copy:
			msg.what = 6;
			data.putString("shareMode", "copy");
			break;
		}
		msg.setData(data);
		handler.sendMessage(msg);
		dismissPopup();
	}
}
