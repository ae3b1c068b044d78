/*
 * Shows a bottom-anchored popup that lists strings and reports the tapped one to a Handler
 * supplied by the caller. The caller sets the list and a message code with setItems, then calls
 * show. createContentView wires a ListView to the inner adapter, which reads the shared items
 * list. A tap sends a Message whose what is that code and whose obj is the tapped string, then
 * dismisses the popup. Calling show again while the window is visible returns the same window
 * instead of opening a second one.
 */
package com.jalvirex.caipiao.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.DeviceUtil;
import com.jalvirex.caipiao.ui.BasicActivity;

import java.util.ArrayList;

public class BankSelectPopup {
    private PopupWindow popupWindow;
    private ListView listView;
    private Handler handler;
    private BasicActivity activity;
    private BankListAdapter adapter;
    /**
     * Held by reference and read by both the adapter and the click listener, so setItems must be
     * called with a non-null list before show.
     */
    private ArrayList<String> items;
    /**
     * Copied into the what field of each outgoing Message, so one Handler can tell several popups
     * apart.
     */
    private int messageWhat=0;

    public BankSelectPopup(BasicActivity activity, Handler handler){
        this.activity = activity;
        this.handler = handler;
    }

    public void setItems(ArrayList<String> items,int messageWhat){
        this.items = items;
        this.messageWhat=messageWhat;
    }

    public PopupWindow show(Context context,View layout) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return popupWindow;
        } else {
            // The height is two fifths of the screen, with the integer division done first: a
            // 1921-pixel screen gives 1921 / 5 = 384, then 768.
            popupWindow = new PopupWindow(createContentView(), ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceUtil.getScreenHeight() / 5 * 2);
            // A non-null background together with outside touch lets a tap outside the popup close
            // it.
            popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Keeps the soft keyboard from covering or resizing the list while the focusable popup
            // is up.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindow.update();
            return popupWindow;
        }
    }

    private View createContentView(){
        View view = LayoutInflater.from(activity).inflate(R.layout.more_bank_select_layout, null);
        listView = (ListView)view.findViewById(R.id.more_bank_select_layout_listview);
        adapter = new BankListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message msg = new Message();
                msg.what = messageWhat;
                // position indexes the same items list that the adapter counts, so it stays in
                // range as long as the list is unchanged.
                msg.obj = items.get(position);
                handler.sendMessage(msg);
                // The message is sent before the window closes, so the Handler still gets the
                // choice.
                dismissPopup();
            }
        });
        return view;
    }


    public boolean isShowing(){
        if (popupWindow!=null){
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * The guard makes the call do nothing when the window was never created or is already closed.
     */
    private void dismissPopup(){
        if (popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }


    private class ItemHolder {
        private TextView textView;
    }

    private class BankListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // A row is inflated only when the ListView offers no recycled view; a recycled row
            // reuses the TextView stored in its tag.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.more_identity_textview, null);
                holder.textView = (TextView) convertView.findViewById(R.id.common_textview);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.textView.setText(items.get(position));
            return convertView;
        }
    }
}
