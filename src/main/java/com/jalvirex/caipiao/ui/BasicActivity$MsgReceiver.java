/*
 * Broadcast receiver that shows or hides its BasicActivity's room badge based on the shared
 * NewFlagStore count, then calls onMsgReceived in both cases.
 */
package com.jalvirex.caipiao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvirex.caipiao.commons.util.NewFlagStore;

public class BasicActivity$MsgReceiver extends BroadcastReceiver{
    final BasicActivity activity;
    
    public BasicActivity$MsgReceiver(BasicActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(NewFlagStore.newCount != 6){
           activity.roomBadge.show();        
        }else{
            // When the count is exactly 6, the static saveEnabled flag is cleared before the badge
            // is hidden, so code outside this receiver also sees the change.
            NewFlagStore.saveEnabled = false;
            activity.roomBadge.hide();
        }
        activity.onMsgReceived();
    }
    
}
