/*
 * Handles the room broadcast for a BasicTwoActivity. If NewFlagStore.newCount differs from 6, it
 * shows roomBadge. Otherwise it clears NewFlagStore.saveEnabled and hides the badge. Either way it
 * ends by calling onRoomRedRefresh.
 */
package com.jalvirex.caipiao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvirex.caipiao.commons.util.NewFlagStore;

public class BasicTwoActivity$MsgReceiver extends BroadcastReceiver {

    final BasicTwoActivity activity;

    public BasicTwoActivity$MsgReceiver(final BasicTwoActivity base) {

        this.activity = base;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (NewFlagStore.newCount != 6) {

            activity.roomBadge.show();
        } else {
            NewFlagStore.saveEnabled = false;
            activity.roomBadge.hide();
        }

        activity.onRoomRedRefresh();
    }
}
