/*
 * Records a single chosen friend when a row of the invited-friends list in
 * WeiboActionInvitedActivity is tapped. The tapped entry's auth_id and uid replace any earlier
 * choice, and the adapter is told to redraw so the new selection shows.
 */
package com.jalvirex.caipiao.weiboactioin;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalvirex.caipiao.response.WeiboInvitedFriendsResponse.InvitedFriendInfo;

class WeiboActionInvitedItemClickListener implements AdapterView.OnItemClickListener {

    private final WeiboActionInvitedActivity activity;
    
    WeiboActionInvitedItemClickListener(WeiboActionInvitedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InvitedFriendInfo friend = activity.invitedFriends.get(position);
        // Entries without an auth_id are blank rows and ignore taps.
        if (TextUtils.isEmpty(friend.auth_id)) {
            return;
        }
        activity.selectedAuthId = friend.auth_id;
        activity.selectedUid = friend.uid;
        activity.friendAdapter.notifyDataSetChanged();
    }

}
