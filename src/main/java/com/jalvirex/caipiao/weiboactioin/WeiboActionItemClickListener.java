/*
 * Toggles a followed friend in or out of selectedAuthIds on WeiboActionActivity when its cell is
 * tapped, then calls startAlipay and redraws the grid.
 */
package com.jalvirex.caipiao.weiboactioin;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalvirex.caipiao.response.WeiboActionFriendResponse.AttentionFriendInfo;

class WeiboActionItemClickListener implements AdapterView.OnItemClickListener {

    private final WeiboActionActivity activity;
    
    WeiboActionItemClickListener(WeiboActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AttentionFriendInfo friend = activity.friendList.get(position);
        // Taps are ignored on blank filler cells and on friends already invited, bound or with a
        // comment_status of "1". All three flag fields must be non-null here, since equals is
        // called on them.
        if (TextUtils.isEmpty(friend.auth_id) || friend.is_send_invite.equals("1") || friend.is_bind.equals("1") || friend.comment_status.equals("1")) {
            return;
        }
        
        String authId = activity.friendList.get(position).auth_id;
        // The contains check makes each tap flip membership, so the same id is never added twice.
        if (activity.selectedAuthIds.contains(authId)) {
            activity.selectedAuthIds.remove(authId);
        } else {
            activity.selectedAuthIds.add(authId);
        }
        
        activity.startAlipay();
        activity.friendAdapter.notifyDataSetChanged();
    }

}
