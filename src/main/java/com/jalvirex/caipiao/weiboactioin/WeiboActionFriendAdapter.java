/*
 * Feeds the friend grid of WeiboActionActivity from that activity's friendList and highlights
 * entries found in its selectedAuthIds. The adapter keeps no data of its own. Callers change
 * friendList or selectedAuthIds and then call notifyDataSetChanged to redraw. Each cell is
 * inflated once and reused through a WeiboActionViewHolder stored as the view's tag.
 */
package com.jalvirex.caipiao.weiboactioin;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.WeiboActionFriendResponse.AttentionFriendInfo;

public class WeiboActionFriendAdapter extends BaseAdapter {
    final WeiboActionActivity activity;

    public WeiboActionFriendAdapter(WeiboActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be attached before WeiboActionLoadTask has
        // filled friendList.
        return activity.friendList == null ? 0 : activity.friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.friendList == null ? null : activity.friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot and not a particular friend once the list
        // is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // getView is only called for positions below getCount, so friendList is non-null whenever
        // this line runs.
        if (activity.friendList.size()==0) {
            return null;
        }
        
        WeiboActionViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.weibo_action_friends_item, null);
            holder = new WeiboActionViewHolder(activity);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.weibo_action_friend_gridview_item_layout);
            holder.avatar = (ImageView) convertView.findViewById(R.id.weibo_action_friend_gridview_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.weibo_action_friend_gridview_name);
            holder.messageView = (TextView) convertView.findViewById(R.id.weibo_action_friend_gridview_message);
            // Storing the holder as the tag lets a recycled convertView skip the four findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (WeiboActionViewHolder) convertView.getTag();
        }
        
        
         AttentionFriendInfo friend = activity.friendList.get(position);
         
         // An empty auth_id marks a blank cell, such as the filler entry that WeiboActionLoadTask
         // adds to make the count even. Such a cell is drawn with no name, message or avatar.
         if (!TextUtils.isEmpty(friend.auth_id)) {
             holder.nameView.setText(friend.auth_name);
             
             // Every branch sets both background and text colour, because a recycled view may
             // still carry the other selection state.
             if (activity.selectedAuthIds.contains(friend.auth_id)) {
                 holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.color_ff9933));
                 holder.nameView.setTextColor(activity.getResources().getColor(R.color.color_ffffff));
             } else {
                 holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.color_ffffff));
                 holder.nameView.setTextColor(activity.getResources().getColor(R.color.black));
             }
             holder.messageView.setText(friend.message);
             ImageLoader.getInstance().displayImage(friend.auth_avatar, holder.avatar, activity.imageOptions);
         } else {
             holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.color_ffffff));
             holder.nameView.setText("");
             holder.nameView.setTextColor(activity.getResources().getColor(R.color.black));
             holder.messageView.setText("");
             // The call is still made with a null URI so that this reused ImageView is not left
             // showing the previous friend's avatar.
             ImageLoader.getInstance().displayImage(null, holder.avatar, activity.imageOptions);
         }
         return convertView;

        
    }

}
