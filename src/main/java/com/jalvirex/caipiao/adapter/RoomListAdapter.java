/*
 * Shows a ListView of rooms built from response objects. setRooms turns each type 1 room into a
 * map keyed by field name: joined rooms ("1") come first, then not-joined rooms ("0"), and all
 * other rooms are dropped. getView reads those maps by key to fill a row, loads the room picture
 * with Universal Image Loader, and shows a badge while NewFlagStore reports "is_new_flag" for the
 * room's rid. RoomClickListener clears that flag, broadcasts a refresh, and opens one of two room
 * screens depending on has_joined.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.DensityUtils;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.view.BadgeView;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.response.RoomListResponse;
import com.jalvirex.caipiao.ui.RoomActivity;
import com.jalvirex.caipiao.ui.RoomUnionNewDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * One map per room, filled by setRooms. It stays null until the first setRooms call, and
     * getCount returns 0 until then.
     */
    private List<Map<String, Object>> rooms;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * 构造函数
     * 
     * @param context 上下文对象
     */
    public RoomListAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return rooms != null ? rooms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomViewHolder holder;
        if (convertView == null) {
            holder = new RoomViewHolder();

            convertView = inflater.inflate(R.layout.room_union_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
            holder.peopleView = (TextView) convertView.findViewById(R.id.people);
            holder.yieldView = (TextView) convertView.findViewById(R.id.yield);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
            holder.roomRedLayout = (LinearLayout) convertView.findViewById(R.id.room_red);
            holder.floorLayout = (LinearLayout) convertView.findViewById(R.id.floor);
            holder.addView = (ImageView) convertView.findViewById(R.id.add);
            holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.layout);
            // The badge is created once per new row, attached to roomRedLayout with the
            // application context, and reused when the row is recycled.
            holder.badgeView = new BadgeView(context.getApplicationContext(),
                    holder.roomRedLayout);
            convertView.setTag(holder);
        } else {
            holder = (RoomViewHolder) convertView.getTag();
        }

        holder.titleView.setText((String) rooms.get(position).get("name"));
        holder.descriptionView.setText((String) rooms.get(position).get("description"));
        // The values under "name", "description", "total", "bonus_money", "order_money",
        // "has_joined", "pic" and "rid" are cast to String, so setRooms must store Strings under
        // those keys.
        holder.peopleView.setText(String.format(context.getResources()
                .getString(R.string.room_people_number), (String) rooms.get(position).get("total")));
        // The yield text comes from CommonUtils.formatPercent applied to bonus_money and
        // order_money.
        holder.yieldView.setText(CommonUtils.formatPercent(
                (String) rooms.get(position).get("bonus_money"),
                (String) rooms.get(position).get("order_money")));

        // The add icon shows only for rooms with has_joined "1"; every other value hides it.
        if ("1".equals((String) rooms.get(position).get("has_joined"))) {
            holder.addView.setVisibility(View.VISIBLE);
        } else {
            holder.addView.setVisibility(View.GONE);
        }

        this.imageLoader = ImageLoader.getInstance();
        // Options are rebuilt on every bind: no image on failure, memory and disk caching, and
        // corners rounded by 2 dp converted to pixels.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(2, this.context)))
                .build();
        imageLoader.displayImage((String) rooms.get(position).get("pic"), holder.imageView,
                displayOptions);

        // 未看过新内容显示红色标签
        if (NewFlagStore.isShown((String) rooms.get(position).get("rid"),
                "is_new_flag")) {
            holder.badgeView.show();
        } else {
            holder.badgeView.hide();
        }

        // The listener keeps the position and reads rooms when clicked, so it sees whatever list
        // setRooms last produced.
        holder.layoutView.setOnClickListener(new RoomClickListener(position, holder.badgeView,
                (String) rooms.get(position).get("rid")));

        holder.floorLayout.setVisibility(View.VISIBLE);

        return convertView;
    }

    private final class RoomViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private TextView peopleView;
        private TextView yieldView;
        private ImageView imageView;
        private ImageView addView;
        private RelativeLayout layoutView;
        private LinearLayout roomRedLayout;
        private LinearLayout floorLayout;
        private BadgeView badgeView;
    }

    /**
     * 确保存在一个数据列表
     */
    private void ensureRooms() {
        // Creates the list only once, so later calls keep the same list object.
        if (rooms == null) {
            rooms = new ArrayList<Map<String, Object>>();
        }
    }

    /**
     * 清空数据列表
     */
    public void clearRooms() {
        // Empties the list in place; it does nothing while rooms is still null.
        if (rooms != null) {
            rooms.clear();
        }
    }

    /**
     * 设置合买数据列表
     * 
     * @param pullRooms
     */
    public void setRooms(List<RoomListResponse.RoomResponse> pullRooms) {
        // The same list is reused and emptied. The adapter does not call notifyDataSetChanged, so
        // the caller must.
        ensureRooms();
        clearRooms();
        // Two passes fix the order. Response [A type 1 "0", B type 1 "1", C type 2 "1"] gives [B,
        // A], and each group keeps the response order.
        for (RoomListResponse.RoomResponse pullRoom : pullRooms) {
            if (pullRoom.type != 1 || !"1".equals(pullRoom.has_joined)) {
                continue;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("rid", pullRoom.rid);
            params.put("name", pullRoom.name);
            params.put("pic", pullRoom.pic);
            params.put("order", pullRoom.order);
            params.put("bonus", pullRoom.bonus);
            params.put("order_money", pullRoom.order_money);
            params.put("bonus_money", pullRoom.bonus_money);
            params.put("description", pullRoom.description);
            params.put("type", pullRoom.type);
            params.put("total", pullRoom.total);
            params.put("uid", pullRoom.uid);
            params.put("start_time", pullRoom.start_time);
            params.put("has_joined", pullRoom.has_joined);
            // pullRoom.ext is dereferenced for every kept room, so kept rooms need a non-null ext.
            params.put("mt", pullRoom.ext.mt);
            params.put("hid", pullRoom.ext.hid);
            params.put("vid", pullRoom.ext.vid);
            params.put("hn", pullRoom.ext.hn);
            params.put("vn", pullRoom.ext.vn);
            params.put("hg", pullRoom.ext.hg);
            params.put("vg", pullRoom.ext.vg);
            params.put("state", pullRoom.ext.state);
            params.put("league_short_name", pullRoom.ext.league_short_name);
            rooms.add(params);
        }
        for (RoomListResponse.RoomResponse pullRoom : pullRooms) {
            if (pullRoom.type != 1 || !"0".equals(pullRoom.has_joined)) {
                continue;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("rid", pullRoom.rid);
            params.put("name", pullRoom.name);
            params.put("pic", pullRoom.pic);
            params.put("order", pullRoom.order);
            params.put("bonus", pullRoom.bonus);
            params.put("order_money", pullRoom.order_money);
            params.put("bonus_money", pullRoom.bonus_money);
            params.put("description", pullRoom.description);
            params.put("type", pullRoom.type);
            params.put("total", pullRoom.total);
            params.put("uid", pullRoom.uid);
            params.put("start_time", pullRoom.start_time);
            params.put("has_joined", pullRoom.has_joined);
            params.put("mt", pullRoom.ext.mt);
            params.put("hid", pullRoom.ext.hid);
            params.put("vid", pullRoom.ext.vid);
            params.put("hn", pullRoom.ext.hn);
            params.put("vn", pullRoom.ext.vn);
            params.put("hg", pullRoom.ext.hg);
            params.put("vg", pullRoom.ext.vg);
            params.put("state", pullRoom.ext.state);
            params.put("league_short_name", pullRoom.ext.league_short_name);
            rooms.add(params);
        }
    }

    /**
     * 打开合买详情页面
     */
    private class RoomClickListener implements View.OnClickListener {
        private int position;
        private BadgeView badge;
        private String rid;

        private RoomClickListener(int position, BadgeView badge, String rid) {
            this.position = position;
            this.badge = badge;
            this.rid = rid;
        }

        @Override
        public void onClick(View v) {
            // The flag is written only when the badge is visible, but the badge is hidden and the
            // broadcast sent on every click.
            if (badge.isShown()) {
                // 标记已经看过红点
                NewFlagStore.setRoomShown(this.rid, "is_new_flag", false);
            }
            badge.hide();
            Intent intent = new Intent(
                    "com.jalvirex.caipiao.ROOMLISTBROADCAST");
            // Broadcasts the room-list action with isRefresh true before opening a screen.
            intent.putExtra("isRefresh", true);
            context.sendBroadcast(intent);
            // Joined rooms open RoomActivity with roomFlag 1 as an extra. The other rooms open
            // RoomUnionNewDetailActivity and set the static Pushservice.roomFlag to 1.
            if ("1".equals((String) rooms.get(position).get("has_joined"))) {
                Intent intent2 = new Intent();
                intent2.setClass(context, RoomActivity.class);
                intent2.putExtra("rid", (String) rooms.get(position).get("rid"));
                intent2.putExtra("roomFlag", 1);
                intent2.putExtra("peopleNum", (String) rooms.get(position).get("total"));
                context.startActivity(intent2);
            } else {
                Intent intent2 = new Intent();
                intent2.setClass(context, RoomUnionNewDetailActivity.class);
                intent2.putExtra("rid", (String) rooms.get(position).get("rid"));
                intent2.putExtra("peopleNum", (String) rooms.get(position).get("total"));
                context.startActivity(intent2);
                Pushservice.roomFlag = 1;
            }
        }
    }

}
