/*
 * Handles the room broadcast for a BasicEnvelopeActivity. When NewFlagStore.newCount is anything
 * but 6, it shows the activity's roomBadge. Otherwise it clears NewFlagStore.saveEnabled and hides
 * the badge. In both cases it then calls the activity's onRoomRedRefresh hook.
 */
package com.jalvirex.caipiao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvirex.caipiao.commons.util.NewFlagStore;

public class BasicEnvelopeActivity$MsgReceiver extends BroadcastReceiver {

    final BasicEnvelopeActivity activity;

    public BasicEnvelopeActivity$MsgReceiver(final BasicEnvelopeActivity base) {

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
