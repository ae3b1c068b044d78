/*
 * Supplies cells for the invited-friends list held by the owning activity, reading that list, the
 * selected auth id and the image options from the activity on each call rather than keeping
 * copies. getView inflates a cell once, stores its views in a holder set as the view tag, and
 * rebinds that holder for each position. The friend whose auth_id matches the activity's
 * selectedAuthId is drawn with the highlight colours, and every other cell is reset to the plain
 * ones.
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
import com.jalvirex.caipiao.response.WeiboInvitedFriendsResponse;

public class WeiboActionFriendsAdapter extends BaseAdapter{

	final WeiboActionInvitedActivity activity;
	
	public WeiboActionFriendsAdapter(WeiboActionInvitedActivity activity) {
		this.activity = activity;
	}
	
	public int getCount() 
	{
		// A null list counts as zero items, so no cells are requested.
		return activity.invitedFriends != null ? activity.invitedFriends.size() : 0;
	}

	public Object getItem(int position) 
	{
		return activity.invitedFriends != null ? activity.invitedFriends.get(position) : null;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(activity.invitedFriends.size() == 0) {
			convertView = null;
		} else {
			WeiboActionInvitedViewHolder holder = null;
			// Only a fresh cell pays for inflation and findViewById; a recycled one gets its
			// holder back from the tag.
			if(convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.weibo_action_friends_item, null);
				holder = new WeiboActionInvitedViewHolder(activity);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.weibo_action_friend_gridview_item_layout);
				holder.avatar = (ImageView)convertView.findViewById(R.id.weibo_action_friend_gridview_image);
				holder.nameView = (TextView)convertView.findViewById(R.id.weibo_action_friend_gridview_name);
				holder.messageView = (TextView)convertView.findViewById(R.id.weibo_action_friend_gridview_message);
				convertView.setTag(holder);
			} else {
				holder = (WeiboActionInvitedViewHolder)convertView.getTag();
			}
			
			// Hidden on every bind, so a recycled cell never shows a message.
			holder.messageView.setVisibility(View.GONE);
			
			WeiboInvitedFriendsResponse.InvitedFriendInfo friend = (WeiboInvitedFriendsResponse.InvitedFriendInfo) activity.invitedFriends.get(position);
			if(!TextUtils.isEmpty(friend.auth_id)) {
				holder.nameView.setText(friend.auth_screen_name);
				
				// Both branches set background and text colour, so a recycled cell drops any
				// earlier highlight; for example, selectedAuthId "42" highlights only the friend
				// with auth_id "42", and an empty selectedAuthId highlights nobody.
				if(!TextUtils.isEmpty(activity.selectedAuthId) && activity.selectedAuthId.equals(friend.auth_id)) {
					holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.color_ff9933));
					holder.nameView.setTextColor(activity.getResources().getColor(R.color.color_ffffff));
				} else {
					holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.color_ffffff));
					holder.nameView.setTextColor(activity.getResources().getColor(R.color.black));
				}
				
				ImageLoader.getInstance().displayImage(friend.auth_avatar, holder.avatar, activity.imageOptions);
			} else {
				// An entry with an empty auth_id gets the plain background, a blank name and the
				// empty avatar, so a recycled cell shows nothing of the earlier friend.
				holder.layout.setBackgroundColor(activity.getResources().getColor(R.color.color_ffffff));
				holder.nameView.setText("");
				holder.nameView.setTextColor(activity.getResources().getColor(R.color.black));
				ImageLoader.getInstance().displayImage(null, holder.avatar, activity.imageOptions);
			}
		}
		
		return convertView;
	}
}
