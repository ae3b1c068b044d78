/*
 * Routes broadcast intents to the RoomActivity it was built with, choosing an action by the
 * intent's "type" extra. Text and envelope bodies become local messages, a "red" type may show the
 * member badge, a type equal to the room id reloads the message list, and a "message" type passes
 * a serialized response on when it belongs to this room. Every branch reads or changes the
 * activity's fields directly.
 */
package com.jalvirex.caipiao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.response.RoomMessageResponse$MessageResponse;

/**
 * BroadcastReceiver for room broadcasts: messages to send, red dot updates,
 * room refreshes, envelopes and incoming messages.
 */
public class RoomActivity$MsgReceiver extends BroadcastReceiver {

    final RoomActivity activity;

    public RoomActivity$MsgReceiver(RoomActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks run in this order, so a type that equals the room id is handled as a refresh
        // before the envelope and message checks.
        if ("to".equals(intent.getStringExtra("type"))) {
            // The unique name is generated from the current user's uid.
            activity.addLocalMessage(intent.getStringExtra("body"), 2, null,
                    com.jalvirex.caipiao.commons.util.CacheFileUtils
                            .generateUniqueName(activity.userInfo.uid), true);
        } else if ("red".equals(intent.getStringExtra("type"))) {
            // The badge appears only when the store reports this flag for the current room;
            // otherwise nothing changes.
            if (NewFlagStore.isShown(activity.roomId, "is_new_o_flag")) {
                activity.memberBadge.show();
            }
        } else if (activity.roomId != null && activity.roomId.equals(intent.getStringExtra("type"))) {
            // Clearing first means the reload rebuilds the list from scratch.
            activity.messages.clear();
            activity.loadRoomMessages(true, true, null, null);
            Log.e("RoomActivity", "refresh");
        } else if ("envelope".equals(intent.getStringExtra("type"))) {
            activity.addLocalMessage(intent.getStringExtra("body"), 6, null,
                    com.jalvirex.caipiao.commons.util.CacheFileUtils
                            .generateUniqueName(activity.userInfo.uid), true);
            // If the extra panel is open, it is hidden and the send button plays the hide
            // animation.
            if (activity.moreLayout != null && activity.moreLayout.getVisibility() == View.VISIBLE) {
                activity.moreLayout.setVisibility(View.GONE);
                activity.sendSmsButton.startAnimation(activity.hideMoreAnim);
            }
        } else if ("message".equals(intent.getStringExtra("type"))) {
            RoomMessageResponse$MessageResponse msgResponse =
                    (RoomMessageResponse$MessageResponse) intent
                            .getSerializableExtra("messageResponse");
            if ("0".equals(activity.roomId)) {
                // Room "0" matches messages by sender instead of recipient
                if (activity.roomId.equals(msgResponse.from)) {
                    activity.handleIncomingMessage(msgResponse);
                }
            } else {
                // Responses addressed to any other room are ignored.
                if (activity.roomId.equals(msgResponse.to)) {
                    activity.handleIncomingMessage(msgResponse);
                }
            }
        }
    }
}
