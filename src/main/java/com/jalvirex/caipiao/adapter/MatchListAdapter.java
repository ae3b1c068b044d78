/*
 * Feeds a ListView with match rows from its own item list, which updateItems fills or prunes
 * through the LiveMatchUtil filters and then sorts. While getView draws rows whose status is "5"
 * or "6", it records their positions in pendingPositions. While countdownRunning is true,
 * countdownTask sends message 11 once a second, and the handler rewrites the time text of recorded
 * rows that are on screen. ScoreRefreshTask and StatusRefreshTask each poll one item every 10 ms;
 * once its LiveMatchUtil check turns false, they rerun updateItems on the current list and call
 * notifyDataSetChanged. Every timer goes through the one uiHandler, so the list and the set are
 * only touched on that Handler's thread.
 */
package com.jalvirex.caipiao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.ClickCallback;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.LiveMatchUtil;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.MatchesResponse;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 直播数据列表适配器
 * 
 */
public class MatchListAdapter extends BaseAdapter {
    /**
     * Keeps countdownTask re-posting itself. Only updateItems sets it to true, and only when the
     * incoming list has a live match. stopCountdown clears it, and so does the handler once items
     * no longer has a "5" or "6" match.
     */
    public boolean countdownRunning = false;
    /**
     * Positions that getView last drew with status "5" or "6". The set is created in
     * ensureSelectionSet and emptied on every updateItems, so it is null until the first
     * updateItems call.
     */
    public HashSet<Integer> pendingPositions;

    private LayoutInflater inflater;
    private Context context;

    /**
     * Backing list for every adapter method; updateItems, addItems and removeItems change it in
     * place rather than replacing it.
     */
    private List<MatchesResponse.Items> items = new ArrayList<MatchesResponse.Items>();

    private ListView listView;

    /**
     * Called from updateItems without a null check whenever items ends up empty, so it must be
     * supplied.
     */
    private EmptyListListener emptyListener;

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the adapter;
     * only message 11 is handled.
     */
    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 11:
                if (pendingPositions.size() != 0) {
                    for (Iterator<Integer> iterator = pendingPositions.iterator(); iterator.hasNext();) {
                        int position = iterator.next();
                        if (items.size() != 0) {
                            MatchesResponse.Items item = items.get(position);
                            // ListView children only cover visible rows, so a position maps to
                            // child (position - first visible). For example, position 12 with
                            // first visible 10 reads child 2; off-screen positions give null and
                            // are skipped.
                            if (listView.getChildAt(position
                                    - listView.getFirstVisiblePosition()) != null) {
                                ViewHolder holder = (ViewHolder) listView.getChildAt(
                                        position - listView.getFirstVisiblePosition()).getTag();
                                // Status "5" formats start_time with false and "6" with true; any
                                // other status leaves the text as getView set it.
                                if ("5".equals(item.status)) {
                                    holder.remainTime.setText(TimeFormatter
                                            .formatPlayingTime(item.start_time, false));
                                } else if ("6".equals(item.status)) {
                                    holder.remainTime.setText(TimeFormatter.formatPlayingTime(item.start_time, true));
                                }
                            }
                        }
                    }
                }
                // Clearing the flag alone ends the ticker: countdownTask checks it on its next run
                // and stops re-posting.
                if (!hasLiveMatch(items)) {
                    countdownRunning = false;
                }
                break;
            }
        }
    };

    /**
     * 计时任务
     */
    private final Runnable countdownTask = new Runnable() {
        public void run() {
            if (MatchListAdapter.this.countdownRunning) {
                // The task re-posts itself before sending the tick, so ticks continue about once a
                // second until the flag is false or stopCountdown removes the callback.
                uiHandler.postDelayed(this, 1000);
                Message message = new Message();
                message.what = 11;
                uiHandler.sendMessage(message);
            }
        }
    };

    /**
     * listView is kept so the handler can reach the visible row views during ticks.
     */
    public MatchListAdapter(Context context, ListView listView, EmptyListListener emptyListener) {
        this.context = context;
        this.listView = listView;
        this.emptyListener = emptyListener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 更新数据列表
     * 
     * @param newItems
     */
    public void updateItems(List<MatchesResponse.Items> newItems, boolean isRefresh) {
        // isRefresh true prunes the current list, dropping entries of newItems that
        // LiveMatchUtil.shouldRemove matches. False replaces the list with the entries
        // LiveMatchUtil.shouldAdd accepts.
        if (isRefresh) {
            removeItems(newItems);
        } else {
            items.clear();
            addItems(newItems);
        }
        // The check reads the incoming newItems, not the filtered items. stopCountdown first
        // removes any queued copy of the task, so only one ticker chain is ever queued.
        if (hasLiveMatch(newItems) && !countdownRunning) {
            stopCountdown();
            countdownRunning = true;
            uiHandler.postDelayed(countdownTask, 1000);
        }
        // The set is emptied here; getView refills it as rows are redrawn after the caller's
        // notifyDataSetChanged.
        ensureSelectionSet();
        clearSelection();
        scheduleStatusRefresh(items);
        // An empty result also stops the ticker before the listener is told.
        if (items.size() == 0) {
            stopCountdown();
            emptyListener.onListEmpty();
        }
        // Sorting comes last, so getView positions index the sorted order. The view shows it only
        // after notifyDataSetChanged, which the refresh tasks call right after this method.
        CommonUtils.sortMatchItems(items);
    }

    /**
     * 添加符合条件的赛事
     * 
     * @param newItems
     */
    public void addItems(List<MatchesResponse.Items> newItems) {
        // Appends without clearing or removing duplicates; updateItems clears the list first when
        // not refreshing.
        for (int i = 0; i < newItems.size(); i++) {
            MatchesResponse.Items item = newItems.get(i);
            if (LiveMatchUtil.shouldAdd(item)) {
                items.add(item);
            }
        }
    }

    /**
     * 移除符合条件的赛事
     * 
     * @param newItems
     */
    public void removeItems(List<MatchesResponse.Items> newItems) {
        // 复制一份，传入的可能就是当前列表
        List<MatchesResponse.Items> source = new ArrayList<MatchesResponse.Items>(newItems);
        for (int i = 0; i < source.size(); i++) {
            MatchesResponse.Items item = source.get(i);
            if (LiveMatchUtil.shouldRemove(item)) {
                // List.remove(Object) drops only the first element equal to item, once for each
                // matching entry in source.
                items.remove(item);
            }
        }
    }

    /**
     * 为需要检查状态的赛事延时刷新
     * 
     * @param newItems
     */
    private void scheduleStatusRefresh(List<MatchesResponse.Items> newItems) {
        // Every call posts a new task for each pending item, even if an earlier task for the same
        // item is still polling.
        for (int i = 0; i < newItems.size(); i++) {
            MatchesResponse.Items item = newItems.get(i);
            if (LiveMatchUtil.isStatusPending(item)) {
                // StatusRefreshTask re-posts every 10 ms until LiveMatchUtil.isStatusPending
                // turns false.
                uiHandler.postDelayed(new StatusRefreshTask(item), 10L);
            }
        }
    }

    private void ensureSelectionSet() {
        if (pendingPositions == null) {
            pendingPositions = new HashSet<Integer>();
        }
    }

    private void clearSelection() {
        pendingPositions.clear();
    }

    /**
     * Removes any queued tick and clears the flag, so the next updateItems with a live match can
     * start a fresh ticker.
     */
    public void stopCountdown() {
        if (countdownTask != null) {
            uiHandler.removeCallbacks(countdownTask);
            this.countdownRunning = false;
        }
    }

    /**
     * 如果存在5或6状态的赛事则返回true
     * 
     * @param newItems
     * @return
     */
    public boolean hasLiveMatch(List<MatchesResponse.Items> newItems) {
        // Returns at the first "5" or "6" status; an empty list gives false.
        boolean ret = false;
        for (int i = 0; i < newItems.size(); i++) {
            if ("5".equals(newItems.get(i).status) || "6".equals(newItems.get(i).status)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * 判断赛事状态是否为5或6
     * 
     * @param item
     * @return
     */
    public boolean isLiveMatch(MatchesResponse.Items item) {
        // Calling equals on the literal makes a null status give false instead of throwing.
        return "5".equals(item.status) || "6".equals(item.status);
    }

    public interface EmptyListListener {
        public void onListEmpty();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return items != null ? position : 0;
    }

    @SuppressWarnings("static-access")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        ViewHolder holder;

        // A recycled row keeps its ViewHolder as the view tag, and the tick handler reads the same
        // tag back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.room_dialog_item, null);

            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.eventNo = (TextView) convertView.findViewById(R.id.event_no);
            holder.remainTime = (TextView) convertView.findViewById(R.id.remain_time);
            holder.homeName = (TextView) convertView.findViewById(R.id.home_name);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            holder.awayName = (TextView) convertView.findViewById(R.id.away_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MatchesResponse.Items item = items.get(position);
        holder.eventNo.setText(item.event_no);
        String score = "";
        // Only types 1 and 2 are handled. Any other type leaves the recycled row's time, names and
        // background as they were, with an empty score.
        int match_type = item.type;
        if (match_type == 1) {
            // The status text is set first and then overwritten by the running time for live rows.
            holder.remainTime.setText(LiveMatchUtil.getStatusText(item.status));
            if (isLiveMatch(item)) {
                if ("5".equals(item.status)) {
                    holder.remainTime.setText(TimeFormatter.formatPlayingTime(item.start_time, false));
                } else if ("6".equals(item.status)) {
                    holder.remainTime.setText(TimeFormatter.formatPlayingTime(item.start_time, true));
                }
                // Recording live positions, and removing non-live ones, keeps ticks aimed only at
                // rows that currently show a live match.
                pendingPositions.add(position);
            } else {
                pendingPositions.remove(position);
            }
            holder.homeName.setText(item.home_name);
            holder.awayName.setText(item.away_name);
            holder.layout.setBackgroundResource(R.color.color_E2EBE6);
            // Type 1 shows home first, e.g. home "2" and away "1" give "2:1".
            score = item.home_score + ":" + item.away_score;
        } else if (match_type == 2) {
            holder.remainTime.setText(LiveMatchUtil.getRemainTimeText(item.status, item.remain_time));
            // Type 2 puts away on the left, so the names and the score "away:home" are reversed.
            holder.homeName.setText(item.away_name);
            holder.awayName.setText(item.home_name);
            holder.layout.setBackgroundResource(R.color.color_E3E6EB);
            score = item.away_score + ":" + item.home_score;
        }
        holder.score.setText(score);

        // 比分高亮
        if (LiveMatchUtil.isScoreHighlighted(item)) {
            // The red span is chosen by which side comes first in score. For type 1 with home "2"
            // and away "10" ("2:10"), home covers 0–1 and away covers 2–5, since the home length
            // plus one skips the colon. Type 2 mirrors this with away_score.
            if (item.is_home) {
                // 主队比分标红
                if (match_type == 1) {
                    CommonUtils.setColoredText(holder.score,
                            context.getResources().getColor(R.color.over_red), score, 0, item.home_score
                                    .length(), 0);
                } else if (match_type == 2) {
                    CommonUtils.setColoredText(holder.score,
                            context.getResources().getColor(R.color.over_red), score, item.away_score
                                    .length() + 1, score.length(), 0);
                }
            } else if (item.is_away) {
                // 客队比分标红
                if (match_type == 1) {
                    CommonUtils.setColoredText(holder.score,
                            context.getResources().getColor(R.color.over_red), score, item.home_score
                                    .length() + 1, score.length(), 0);
                } else if (match_type == 2) {
                    CommonUtils.setColoredText(holder.score,
                            context.getResources().getColor(R.color.over_red), score, 0, item.away_score
                                    .length(), 0);
                }
            } else {
                holder.score.setTextColor(context.getResources().getColor(R.color.color_36985f));
            }
            // Each bind of a highlighted row posts another ScoreRefreshTask, which relists once
            // the highlight ends.
            uiHandler.postDelayed(new ScoreRefreshTask(item), 10L);
        } else {
            holder.score.setTextColor(context.getResources().getColor(R.color.color_36985f));
        }

        // The row opens the football or basketball detail screen by type, passing item.id as
        // "mid".
        holder.layout.setOnClickListener(new ClickCallback() {

            @Override
            public void onClicked(View v) {
                Intent intent = new Intent();
                if (item.type == 1) {
                    intent.setClass(MatchListAdapter.this.context, MatchDetailFragmentActivity.class);
                } else if (item.type == 2) {
                    intent.setClass(MatchListAdapter.this.context,
                            MatchBasketballDetailFragmentActivity.class);
                }
                intent.putExtra("mid", item.id);
                MatchListAdapter.this.context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Polls one item every 10 ms until LiveMatchUtil.isScoreHighlighted is false, then prunes the
     * adapter's own list; passing items itself is why removeItems works on a copy.
     */
    private class ScoreRefreshTask implements Runnable {
        private MatchesResponse.Items item;

        private ScoreRefreshTask(MatchesResponse.Items item) {
            this.item = item;
        }

        @Override
        public void run() {
            if (!LiveMatchUtil.isScoreHighlighted(this.item)) {
                // 刷新数据列表
                updateItems(items, true);
                notifyDataSetChanged();
            } else {
                uiHandler.postDelayed(this, 10L);
            }
        }
    }

    /**
     * Same polling as ScoreRefreshTask, but it waits for LiveMatchUtil.isStatusPending to turn
     * false; updateItems schedules one for each pending item.
     */
    private class StatusRefreshTask implements Runnable {
        private MatchesResponse.Items item;

        private StatusRefreshTask(MatchesResponse.Items item) {
            this.item = item;
        }

        @Override
        public void run() {
            if (!LiveMatchUtil.isStatusPending(this.item)) {
                // 刷新数据列表
                updateItems(items, true);
                notifyDataSetChanged();
            } else {
                uiHandler.postDelayed(this, 10L);
            }
        }
    }

    /**
     * 控件控制
     */
    private class ViewHolder {
        LinearLayout layout;
        TextView eventNo;
        TextView remainTime;
        TextView homeName;
        TextView score;
        TextView awayName;
    }
}
