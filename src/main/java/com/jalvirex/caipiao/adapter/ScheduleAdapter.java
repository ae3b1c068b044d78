package com.jalvirex.caipiao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.FocusStore;
import com.jalvirex.caipiao.commons.util.LiveMatchUtil;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.util.ShaiStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.ScheduleResponse.MessageRes.Schedule;
import com.jalvirex.caipiao.response.SetFocusResponse;
import com.jalvirex.caipiao.task.CancelFocusTask;
import com.jalvirex.caipiao.task.SetFocusTask;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data flows one way: updateSchedules fills the bucket lists and counts, then publishes them
 * through childrenByGroup and groupTitles, which every getter and view method reads by position.
 * Group titles carry their counts, so a title works as a key only until the next rebuild; code
 * reading the public fields must use the exact strings found in groupTitles.
 */
public class ScheduleAdapter extends BaseExpandableListAdapter {

    /** 分组方式，0:按比赛状态分组，1:按联赛分组 */
    private int viewType;

    /**
     * Taken from the application instance, not the constructor's context. updateSchedules reads
     * the "type1" key on every call, so a changed grouping mode takes effect on the next rebuild.
     */
    private SharedPreferences prefs;
    /**
     * Built from the constructor's context and used for both the group and the child layouts.
     */
    private LayoutInflater inflater;
    /**
     * Needed for color lookups, for starting the detail and login screens, for the focus tasks and
     * for the change broadcast.
     */
    private Context context;

    /** 二级列表的分组标题 */
    public List<String> groupTitles = null;
    /**
     * Rare-state labels in the order their first match appears, without repeats because
     * addGroupLabel checks before adding. Both the followed list and the trailing rare-state
     * groups are appended in this order: a day whose first rare match is postponed and a later one
     * cancelled yields 推迟 before 取消.
     */
    public List<String> groupOrder = null;
    /**
     * Leagues of non-followed matches in league grouping. The LinkedHashSet keeps each league once
     * and in first-seen order, which after the priority sort is the order in which the league
     * groups are added.
     */
    Set<String> otherLeagues = null;

    // 状态标题
    private final String cancelLabel = "取消";
    /**
     * These labels serve as group title prefixes, as groupOrder entries and as the status text
     * written by setStatusText, so changing one changes all three uses.
     */
    private final String pendingLabel = "待定";
    private final String suspendedLabel = "腰斩";
    private final String interruptedLabel = "中断";
    private final String postponedLabel = "推迟";

    /** 关联分组标题和其下的列表数据 */
    public Map<String, List<Schedule>> childrenByGroup;
    /**
     * Non-followed buckets by status. initLists creates them once; after that they are cleared and
     * refilled, so the same list objects are reused across rebuilds.
     */
    private List<Schedule> finished = null;
    private List<Schedule> inProgress = null;
    private List<Schedule> notStarted = null;
    private List<Schedule> cancelled = null;
    private List<Schedule> pending = null;
    private List<Schedule> suspended = null;
    private List<Schedule> interrupted = null;
    private List<Schedule> postponed = null;
    /**
     * The list shown under 我的关注: followed in-progress matches (including bought finished ones),
     * then not-started ones, then unbought finished ones, then each rare state in groupOrder
     * order.
     */
    private List<Schedule> followed = null;
    /**
     * Holds followed matches with a finished code (1–3 or 8) for which LiveMatchUtil.isBought
     * returns false.
     */
    private List<Schedule> followedUnbought = null;
    private List<Schedule> followedInProgress = null;
    private List<Schedule> followedNotStarted = null;
    private List<Schedule> followedCancelled = null;
    private List<Schedule> followedPending = null;
    private List<Schedule> followedSuspended = null;
    private List<Schedule> followedInterrupted = null;
    private List<Schedule> followedPostponed = null;

    /** 各分组中的列表项数 */
    private int followedUnboughtCount = 0;
    private int followedInProgressCount = 0;
    private int followedNotStartedCount = 0;
    private int followedCancelledCount = 0;
    private int followedPendingCount = 0;
    private int followedSuspendedCount = 0;
    private int followedInterruptedCount = 0;
    private int followedPostponedCount = 0;
    private int finishedCount = 0;
    private int inProgressCount = 0;
    private int notStartedCount = 0;
    private int cancelledCount = 0;
    private int pendingCount = 0;
    private int suspendedCount = 0;
    private int interruptedCount = 0;
    private int postponedCount = 0;
    private int followedCount = 0;
    /**
     * Appended after the count in each title, so 5 finished matches give "已完场 5场".
     */
    private final String matchSuffix = "场";

    // 各分组是否显示
    private boolean showFinished = false;
    private boolean showInProgress = false;
    private boolean showNotStarted = false;
    private boolean showCancelled = false;
    private boolean showPending = false;
    private boolean showSuspended = false;
    private boolean showInterrupted = false;
    private boolean showPostponed = false;
    /**
     * Same role for followed matches in unselected leagues, keeping "我的关注 0场" visible when every
     * followed match is filtered out.
     */
    private boolean showFollowed = false;

    /**
     * One placeholder drawable is used while loading, on failure and for an empty URI; images are
     * cached in memory and on disk.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Assigned from ImageLoader.getInstance() on each child bind.
     */
    private ImageLoader imageLoader;

    /** 正在比赛的场次 */
    public HashSet<String> blinkingKeys;
    /** 比赛时间更新 */
    public Map<String, List<TextView>> blinkViews;
    /** 刷新比赛状态 */
    public boolean refreshing;

    /** 闪烁状态 */
    private boolean blinkOn;

    /**
     * The day key last passed to updateSchedules. The handler, startRefresh and RefreshTask use it
     * to reread that day's schedules from OperationDataManager. Before the first update it is
     * null, and startRefresh does nothing.
     */
    private String focusKey;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * ticks and RefreshTasks run on that thread. The view updates they make require it to be the
     * main thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Toggles blinkOn and rebinds the whole list, so every visible row is redrawn with
                // the new blink phase.
                case 10:
                    if (blinkOn) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }
                    ScheduleAdapter.this.notifyDataSetChanged();
                    // Once the focused day has no live match, refreshing is cleared.
                    // refreshRunnable then stops reposting on its next run, and startRefresh may
                    // begin a new loop later.
                    if (!LiveMatchUtil.hasLiveMatch(OperationDataManager
                            .getInstance().getSchedulesByDate(focusKey))) {
                        refreshing = false;
                    }
                    break;
                // Per-second tick from refreshRunnable: it flips the blink phase but rewrites only
                // the status texts of rows registered as live, without a full rebind.
                case 11:
                    if (blinkOn) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }
                    if (blinkingKeys.size() != 0) {
                        for (String key : blinkingKeys) {
                            // Keys have the form "group_child": "2_5" splits into ["2","5"], which
                            // selects groupTitles[2] and the sixth match in its list. The limit -1
                            // keeps empty trailing parts instead of dropping them.
                            String[] temp = key.split("_", -1);
                            // The lookup assumes that positions from the last bind still match the
                            // current groups; clearData empties blinkingKeys on each rebuild so
                            // that old positions are dropped.
                            Schedule match = childrenByGroup
                                    .get(groupTitles.get(Integer
                                            .parseInt(temp[0])))
                                    .get(Integer.parseInt(temp[1]));
                            // Text views are recycled, so the pair stored under "2_5" may since
                            // have been rebound to another row and tagged "3_1". Writing only when
                            // the first view's tag still equals the key keeps a recycled view from
                            // showing another match's minute.
                            if (blinkViews.get(key).size() > 0) {
                                if (blinkViews.get(key).get(0).getTag()
                                        .equals(key)) {
                                    setStatusText(match.getState(),
                                            match.getStart_time(), blinkViews
                                                    .get(key).get(0),
                                            blinkViews.get(key).get(1));
                                }
                            }

                        }
                    }
                    if (!LiveMatchUtil.hasLiveMatch(OperationDataManager
                            .getInstance().getSchedulesByDate(focusKey))) {
                        refreshing = false;
                    }
                    break;
            }
        }
    };

    /**
     * Builds only the image options and the inflater. The lists stay null until the first
     * updateSchedules, and getGroupCount returns 0 until then.
     */
    public ScheduleAdapter(Context context) {
        prefs = XSHApplication.instance.getSharedPreferences("set_prefer",
                Context.MODE_PRIVATE);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.team_icon2)
                .showImageForEmptyUri(R.drawable.team_icon2)
                .showImageOnFail(R.drawable.team_icon2)
                .showImageOnLoading(R.drawable.team_icon2).cacheInMemory(true)
                .cacheOnDisk(true).build();

        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * removeCallbacksAndMessages(null) drops everything queued on this handler: the tick runnable,
     * pending messages and every queued RefreshTask poll, not only the one-second loop.
     */
    public void stopRefresh() {
        if (refreshRunnable != null) {
            handler.removeCallbacksAndMessages(null);
            refreshing = false;
        }
    }

    /**
     * Creates each container on first use and leaves existing ones in place. The map and the
     * buckets therefore keep their identity, and clearData empties them instead of replacing them.
     */
    private void initLists() {
        if (groupTitles == null) {
            groupTitles = new ArrayList<String>();
        }
        if (groupOrder == null) {
            groupOrder = new ArrayList<String>();
        }
        if (otherLeagues == null) {
            otherLeagues = new LinkedHashSet<String>();
        }
        if (finished == null) {
            finished = new ArrayList<Schedule>();
        }
        if (inProgress == null) {
            inProgress = new ArrayList<Schedule>();
        }
        if (notStarted == null) {
            notStarted = new ArrayList<Schedule>();
        }
        if (cancelled == null) {
            cancelled = new ArrayList<Schedule>();
        }
        if (pending == null) {
            pending = new ArrayList<Schedule>();
        }
        if (suspended == null) {
            suspended = new ArrayList<Schedule>();
        }
        if (interrupted == null) {
            interrupted = new ArrayList<Schedule>();
        }
        if (postponed == null) {
            postponed = new ArrayList<Schedule>();
        }
        if (followed == null) {
            followed = new ArrayList<Schedule>();
        }
        if (followedUnbought == null) {
            followedUnbought = new ArrayList<Schedule>();
        }
        if (followedInProgress == null) {
            followedInProgress = new ArrayList<Schedule>();
        }
        if (followedNotStarted == null) {
            followedNotStarted = new ArrayList<Schedule>();
        }
        if (followedCancelled == null) {
            followedCancelled = new ArrayList<Schedule>();
        }
        if (followedPending == null) {
            followedPending = new ArrayList<Schedule>();
        }
        if (followedSuspended == null) {
            followedSuspended = new ArrayList<Schedule>();
        }
        if (followedInterrupted == null) {
            followedInterrupted = new ArrayList<Schedule>();
        }
        if (followedPostponed == null) {
            followedPostponed = new ArrayList<Schedule>();
        }
        if (childrenByGroup == null) {
            childrenByGroup = new HashMap<String, List<Schedule>>();
        }
        if (blinkingKeys == null) {
            blinkingKeys = new HashSet<String>();
        }
        if (blinkViews == null) {
            blinkViews = new HashMap<String, List<TextView>>();
        }
    }

    /**
     * Empties every container and zeroes all counts and show flags, so the next grouping pass
     * starts from nothing. The null checks let it run before initLists has created anything.
     * Clearing blinkingKeys and blinkViews drops position keys that would not match the new
     * groups.
     */
    public void clearData() {
        if (groupTitles != null)
            groupTitles.clear();
        if (groupOrder != null)
            groupOrder.clear();
        if (finished != null)
            finished.clear();
        if (inProgress != null)
            inProgress.clear();
        if (notStarted != null)
            notStarted.clear();
        if (cancelled != null)
            cancelled.clear();
        if (pending != null)
            pending.clear();
        if (suspended != null)
            suspended.clear();
        if (interrupted != null)
            interrupted.clear();
        if (postponed != null)
            postponed.clear();
        if (followed != null)
            followed.clear();
        if (followedUnbought != null)
            followedUnbought.clear();
        if (followedInProgress != null)
            followedInProgress.clear();
        if (followedNotStarted != null)
            followedNotStarted.clear();
        if (followedCancelled != null)
            followedCancelled.clear();
        if (followedPending != null)
            followedPending.clear();
        if (followedSuspended != null)
            followedSuspended.clear();
        if (followedInterrupted != null)
            followedInterrupted.clear();
        if (followedPostponed != null)
            followedPostponed.clear();
        if (childrenByGroup != null)
            childrenByGroup.clear();
        if (blinkingKeys != null)
            blinkingKeys.clear();
        if (blinkViews != null)
            blinkViews.clear();
        if (otherLeagues != null)
            otherLeagues.clear();

        finishedCount = 0;
        inProgressCount = 0;
        notStartedCount = 0;
        cancelledCount = 0;
        pendingCount = 0;
        suspendedCount = 0;
        interruptedCount = 0;
        postponedCount = 0;
        followedCount = 0;

        followedUnboughtCount = 0;
        followedInProgressCount = 0;
        followedNotStartedCount = 0;
        followedCancelledCount = 0;
        followedPendingCount = 0;
        followedSuspendedCount = 0;
        followedInterruptedCount = 0;
        followedPostponedCount = 0;

        resetFlags();
    }

    /**
     * Clears the flags that let a group whose matches were all filtered out still show its header.
     */
    private void resetFlags() {
        showFinished = false;
        showInProgress = false;
        showNotStarted = false;
        showCancelled = false;
        showPending = false;
        showSuspended = false;
        showInterrupted = false;
        showPostponed = false;
        showFollowed = false;
    }

    /**
     * Starts the tick loop only for a focused day with at least one live match, and only when no
     * loop is already running. stopRefresh runs first so that queued posts from an earlier loop
     * cannot run alongside the new one.
     */
    public void startRefresh() {
        if (focusKey != null
                && LiveMatchUtil.hasLiveMatch(OperationDataManager.getInstance()
                        .getSchedulesByDate(focusKey))) {
            if (!refreshing) {
                // 先停止，再启动
                stopRefresh();

                // Set before posting so that the first run of refreshRunnable reposts itself
                // instead of stopping.
                refreshing = true;

                // The first tick comes after one second; RefreshTasks are then queued for each
                // in-progress match of that day.
                handler.postDelayed(refreshRunnable, 1000);
                postRefreshTasks(OperationDataManager.getInstance()
                        .getSchedulesByDate(focusKey));
            }
        }
    }

    /**
     * While refreshing is true, it reposts itself one second ahead and then sends message 11,
     * which gives a steady one-second tick. Once refreshing becomes false, the next run does
     * neither, and the loop ends.
     */
    private final Runnable refreshRunnable = new Runnable() {
        public void run() {
            if (refreshing) {
                handler.postDelayed(this, 1000);

                // 每隔1秒刷新比赛时间
                Message msg = new Message();
                msg.what = 11;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Rebuilds all groups for one day. blinkOn and focusKey are stored first because startRefresh
     * reads focusKey. The containers are then created if needed and emptied, and the grouping mode
     * from preferences chooses between status groups and league groups. The method ends by queuing
     * RefreshTasks for every in-progress match, so polling restarts after each rebuild.
     */
    public void updateSchedules(List<Schedule> schedules, boolean blinkOn,
            String day) {
        this.blinkOn = blinkOn;
        this.focusKey = day;

        // The selected leagues from ShaiStore. Each match is tested against this list with
        // ShaiInfoStore.containsShai to decide whether it is listed or only marks its group as
        // present.
        List<String> shaiList = ShaiStore.getShaiList();

        startRefresh();

        initLists();

        clearData();
        // 重置界面显示互斥参数
        resetFlags();

        // 1:按联赛分组；0：按比赛状态分组
        viewType = prefs.getInt("type1", 0);

        // Status grouping: followed matches first, then in progress, not started and finished,
        // then the rare states in groupOrder order.
        if (viewType == 0) {
            // 按比赛状态分组（我的关注，进行中，未开赛，已完场等）
            for (int i = 0; i < schedules.size(); i++) {
                // Integer.parseInt throws NumberFormatException for a state or follow_status that
                // is not a number, which stops the rebuild with the lists partly filled.
                int state = Integer.parseInt(schedules.get(i).getState());
                // 判断关注状态
                int followStatus = Integer.parseInt(schedules.get(i)
                        .getFollow_status());
                boolean isBought = LiveMatchUtil.isBought(schedules.get(i));

                // Matches in a selected league go into buckets; the others only set show flags and
                // record rare labels in the else branch.
                if (ShaiInfoStore.containsShai(shaiList,
                        schedules.get(i).league_short_name)) {
                    // A follow_status of 1 routes the match to the followed buckets; any other
                    // value goes through the default branch.
                    switch (followStatus) {
                        case 1:
                            // Finished codes (1–3, 8): a bought match is placed with the
                            // in-progress ones so that it stays near the top of the followed list.
                            // An unbought one goes to followedUnbought, which is appended after
                            // the not-started matches.
                            if ((1 <= state && state <= 3) || state == 8) {
                                // 根据是否购买添加进相应容器
                                if (isBought) {
                                    followedInProgress.add(schedules.get(i));
                                    followedInProgressCount++;
                                } else {
                                    followedUnbought.add(schedules.get(i));
                                    followedUnboughtCount++;
                                }
                            } else if (5 <= state && state <= 7) {
                                // Codes 5–7 and 101–112 are all counted as in progress in this
                                // grouping.
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 4) {
                                // 未开赛
                                followedNotStarted.add(schedules.get(i));
                                followedNotStartedCount++;
                            } else if (state == 10) {
                                // 取消
                                followedCancelled.add(schedules.get(i));
                                followedCancelledCount++;
                                // Records the label's first appearance, which fixes where the
                                // cancelled group and the followed cancelled sublist are placed.
                                addGroupLabel(cancelLabel);
                            } else if (state == 11) {
                                // 待定
                                followedPending.add(schedules.get(i));
                                followedPendingCount++;
                                addGroupLabel(pendingLabel);
                            } else if (state == 12) {
                                // 腰斩
                                followedSuspended.add(schedules.get(i));
                                followedSuspendedCount++;
                                addGroupLabel(suspendedLabel);
                            } else if (state == 13) {
                                // 中断
                                followedInterrupted.add(schedules.get(i));
                                followedInterruptedCount++;
                                addGroupLabel(interruptedLabel);
                            } else if (state == 14) {
                                // 推迟
                                followedPostponed.add(schedules.get(i));
                                followedPostponedCount++;
                                addGroupLabel(postponedLabel);
                            } else if (state == 101) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 102) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 103) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 104) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 105) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 106) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 107) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 108) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 109) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 110) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 111) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else if (state == 112) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            }
                            break;
                        default:
                            // Non-followed: a bought finished match is listed under 进行中 rather
                            // than 已完场, so finishedCount counts only unbought finished matches.
                            if ((1 <= state && state <= 3) || state == 8) {
                                // 根据是否购买添加进相应容器
                                if (isBought) {
                                    this.inProgress.add(schedules.get(i));
                                    inProgressCount++;
                                } else {
                                    finished.add(schedules.get(i));
                                    finishedCount++;
                                }
                            } else if (5 <= state && state <= 7) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 4) {
                                // 未开赛
                                notStarted.add(schedules.get(i));
                                notStartedCount++;
                            } else if (state == 10) {
                                // 取消
                                cancelled.add(schedules.get(i));
                                cancelledCount++;
                                addGroupLabel(cancelLabel);
                            } else if (state == 11) {
                                // 待定
                                pending.add(schedules.get(i));
                                pendingCount++;
                                addGroupLabel(pendingLabel);
                            } else if (state == 12) {
                                // 腰斩
                                suspended.add(schedules.get(i));
                                suspendedCount++;
                                addGroupLabel(suspendedLabel);
                            } else if (state == 13) {
                                // 中断
                                interrupted.add(schedules.get(i));
                                interruptedCount++;
                                addGroupLabel(interruptedLabel);
                            } else if (state == 14) {
                                // 推迟
                                postponed.add(schedules.get(i));
                                postponedCount++;
                                addGroupLabel(postponedLabel);
                            } else if (state == 101) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 102) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 103) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 104) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 105) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 106) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 107) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 108) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 109) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 110) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 111) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            } else if (state == 112) {
                                this.inProgress.add(schedules.get(i));
                                inProgressCount++;
                            }
                            break;
                    }
                } else {
                    // Matches outside the selected leagues add no entries, but they still set the
                    // matching show flag and record rare labels. Their group header then appears
                    // with a count that leaves them out.
                    switch (followStatus) {
                        case 1:
                            if ((1 <= state && state <= 3) || state == 8) {
                                showFollowed = true;
                            } else if (5 <= state && state <= 7) {
                                showFollowed = true;
                            } else if (state == 4) {
                                // 未开赛
                                showFollowed = true;
                            } else if (state == 10) {
                                // 取消
                                showFollowed = true;
                                addGroupLabel(cancelLabel);
                            } else if (state == 11) {
                                // 待定
                                showFollowed = true;
                                addGroupLabel(pendingLabel);
                            } else if (state == 12) {
                                // 腰斩
                                showFollowed = true;
                                addGroupLabel(suspendedLabel);
                            } else if (state == 13) {
                                // 中断
                                showFollowed = true;
                                addGroupLabel(interruptedLabel);
                            } else if (state == 14) {
                                // 推迟
                                showFollowed = true;
                                addGroupLabel(postponedLabel);
                            } else if (state == 101) {
                                showFollowed = true;
                            } else if (state == 102) {
                                showFollowed = true;
                            } else if (state == 103) {
                                showFollowed = true;
                            } else if (state == 104) {
                                showFollowed = true;
                            } else if (state == 105) {
                                showFollowed = true;
                            } else if (state == 106) {
                                showFollowed = true;
                            } else if (state == 107) {
                                showFollowed = true;
                            } else if (state == 108) {
                                showFollowed = true;
                            } else if (state == 109) {
                                showFollowed = true;
                            } else if (state == 110) {
                                showFollowed = true;
                            } else if (state == 111) {
                                showFollowed = true;
                            } else if (state == 112) {
                                showFollowed = true;
                            }
                            break;
                        default:
                            if ((1 <= state && state <= 3) || state == 8) {
                                // On this filtered path bought status is not checked, so any
                                // finished code marks 已完场 as present.
                                showFinished = true;
                            } else if (5 <= state && state <= 7) {
                                showInProgress = true;
                            } else if (state == 4) {
                                // 未开赛
                                showNotStarted = true;
                            } else if (state == 10) {
                                // 取消
                                showCancelled = true;
                                addGroupLabel(cancelLabel);
                            } else if (state == 11) {
                                // 待定
                                showPending = true;
                                addGroupLabel(pendingLabel);
                            } else if (state == 12) {
                                // 腰斩
                                showSuspended = true;
                                addGroupLabel(suspendedLabel);
                            } else if (state == 13) {
                                // 中断
                                showInterrupted = true;
                                addGroupLabel(interruptedLabel);
                            } else if (state == 14) {
                                // 推迟
                                showPostponed = true;
                                addGroupLabel(postponedLabel);
                            } else if (state == 101) {
                                showInProgress = true;
                            } else if (state == 102) {
                                showInProgress = true;
                            } else if (state == 103) {
                                showInProgress = true;
                            } else if (state == 104) {
                                showInProgress = true;
                            } else if (state == 105) {
                                showInProgress = true;
                            } else if (state == 106) {
                                showInProgress = true;
                            } else if (state == 107) {
                                showInProgress = true;
                            } else if (state == 108) {
                                showInProgress = true;
                            } else if (state == 109) {
                                showInProgress = true;
                            } else if (state == 110) {
                                showInProgress = true;
                            } else if (state == 111) {
                                showInProgress = true;
                            } else if (state == 112) {
                                showInProgress = true;
                            }
                            break;
                    }
                }
            }

            // 添加没有购买的比赛到已关注的列表末尾
            if (followedInProgressCount != 0) {
                // Order of the followed list: in-progress first, then not-started; the unbought
                // finished matches come after both.
                followed.addAll(followedInProgress);
            }

            if (followedNotStartedCount != 0) {
                followed.addAll(followedNotStarted);
            }

            if (followedUnboughtCount != 0) {
                followed.addAll(followedUnbought);
            }

            // Appends the followed rare-state lists in groupOrder order: groupOrder ["取消","推迟"]
            // puts cancelled before postponed. A label recorded only for non-followed or filtered
            // matches adds nothing here because its followed count is 0.
            for (int i = 0; i < groupOrder.size(); i++) {

                if (groupOrder.get(i).equals(cancelLabel)
                        && (followedCancelledCount != 0)) {
                    followed.addAll(followedCancelled);
                }
                if (groupOrder.get(i).equals(pendingLabel)
                        && (followedPendingCount != 0)) {
                    followed.addAll(followedPending);
                }
                if (groupOrder.get(i).equals(suspendedLabel)
                        && (followedSuspendedCount != 0)) {
                    followed.addAll(followedSuspended);
                }
                if (groupOrder.get(i).equals(interruptedLabel)
                        && (followedInterruptedCount != 0)) {
                    followed.addAll(followedInterrupted);
                }
                if (groupOrder.get(i).equals(postponedLabel)
                        && (followedPostponedCount != 0)) {
                    followed.addAll(followedPostponed);
                }
            }

            // Sum of the eight followed counts, equal to followed.size(): 2 in progress + 1 not
            // started + 1 unbought gives 4, and the title "我的关注 4场".
            followedCount = followedInProgressCount + followedNotStartedCount +
                    followedCancelledCount + followedPendingCount + followedSuspendedCount +
                    followedInterruptedCount + followedPostponedCount + followedUnboughtCount;

            // 分割出每个状态的数量，否则无法判断
            String followTitle = "我的关注" + " " + followedCount + matchSuffix;
            String endTitle = "已完场" + " " + finishedCount + matchSuffix;
            String playTitle = "进行中" + " " + inProgressCount + matchSuffix;
            String notStartTitle = "未开赛" + " " + notStartedCount + matchSuffix;
            String cancelTitle = cancelLabel + " " + cancelledCount + matchSuffix;
            String pendingTitle = pendingLabel + " " + pendingCount + matchSuffix;
            String suspendedTitle = suspendedLabel + " " + suspendedCount + matchSuffix;
            String interruptedTitle = interruptedLabel + " " + interruptedCount + matchSuffix;
            String postponedTitle = postponedLabel + " " + postponedCount + matchSuffix;

            // Groups are added in a fixed order: followed, in progress, not started, finished.
            // Each title is used both as the map key and as the entry in groupTitles, so the two
            // must be the same string.
            if ((followedCount != 0) || showFollowed) {
                childrenByGroup.put(followTitle, followed);
                groupTitles.add(followTitle);
            }
            if ((inProgressCount != 0) || showInProgress) {
                childrenByGroup.put(playTitle, inProgress);
                groupTitles.add(playTitle);
            }

            if ((notStartedCount != 0) || showNotStarted) {
                childrenByGroup.put(notStartTitle, notStarted);
                groupTitles.add(notStartTitle);
            }
            if ((finishedCount != 0) || showFinished) {
                childrenByGroup.put(endTitle, finished);
                groupTitles.add(endTitle);
            }

            // Rare-state groups follow in groupOrder order. Each label appears at most once there,
            // so each rare group is added at most once.
            for (int i = 0; i < groupOrder.size(); i++) {
                if (groupOrder.get(i).equals(cancelLabel)
                        && ((cancelledCount != 0) || showCancelled)) {
                    childrenByGroup.put(cancelTitle, cancelled);
                    groupTitles.add(cancelTitle);
                }
                if (groupOrder.get(i).equals(pendingLabel)
                        && ((pendingCount != 0) || showPending)) {
                    childrenByGroup.put(pendingTitle, pending);
                    groupTitles.add(pendingTitle);
                }
                if (groupOrder.get(i).equals(suspendedLabel)
                        && ((suspendedCount != 0) || showSuspended)) {
                    childrenByGroup.put(suspendedTitle, suspended);
                    groupTitles.add(suspendedTitle);
                }
                if (groupOrder.get(i).equals(interruptedLabel)
                        && ((interruptedCount != 0) || showInterrupted)) {
                    childrenByGroup.put(interruptedTitle, interrupted);
                    groupTitles.add(interruptedTitle);
                }
                if (groupOrder.get(i).equals(postponedLabel)
                        && ((postponedCount != 0) || showPostponed)) {
                    childrenByGroup.put(postponedTitle, postponed);
                    groupTitles.add(postponedTitle);
                }
            }
        } else {
            // 1:按联赛分组：我的关注放上面，其余按联赛优先级升序分组
            // 排序
            CommonUtils.sortByField(schedules, "league_priority", "ASC");
            // Iterates in the order left by the league_priority sort, so leagues enter
            // otherLeagues in that priority order.
            for (int i = 0; i < schedules.size(); i++) {
                int followStatus = Integer.parseInt(schedules.get(i)
                        .getFollow_status());
                // 判断状态
                int state = Integer.parseInt(schedules.get(i).getState());
                // 是否已购买
                boolean isBought = LiveMatchUtil.isBought(schedules.get(i));

                // In league grouping, only followed matches use the buckets. Non-followed matches,
                // selected or not, contribute only their league name here; which of them are
                // listed is decided per league further down.
                if (followStatus == 1) {
                    if (ShaiInfoStore.containsShai(shaiList,
                            schedules.get(i).league_short_name)) {
                        if ((1 <= state && state <= 3) || state == 8) {
                            // 根据是否购买添加进相应容器
                            if (isBought) {
                                followedInProgress.add(schedules.get(i));
                                followedInProgressCount++;
                            } else {
                                followedUnbought.add(schedules.get(i));
                                followedUnboughtCount++;
                            }
                        } else if (5 <= state && state <= 7) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 4) {
                            // 未开赛
                            followedNotStarted.add(schedules.get(i));
                            followedNotStartedCount++;
                        } else if (state == 10) {
                            // 取消
                            followedCancelled.add(schedules.get(i));
                            followedCancelledCount++;
                            addGroupLabel(cancelLabel);
                        } else if (state == 11) {
                            // 待定
                            followedPending.add(schedules.get(i));
                            followedPendingCount++;
                            addGroupLabel(pendingLabel);
                        } else if (state == 12) {
                            // 腰斩
                            followedSuspended.add(schedules.get(i));
                            followedSuspendedCount++;
                            addGroupLabel(suspendedLabel);
                        } else if (state == 13) {
                            // 中断
                            followedInterrupted.add(schedules.get(i));
                            followedInterruptedCount++;
                            addGroupLabel(interruptedLabel);
                        } else if (state == 14) {
                            // 推迟
                            followedPostponed.add(schedules.get(i));
                            followedPostponedCount++;
                            addGroupLabel(postponedLabel);
                        } else if (state == 101) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 102) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 103) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 104) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 105) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 106) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 107) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 108) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 109) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 110) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 111) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        } else if (state == 112) {
                            followedInProgress.add(schedules.get(i));
                            followedInProgressCount++;
                        }
                    } else {
                        // Followed, but in an unselected league: the match gets no entry, yet 我的关注
                        // stays visible and any rare label is recorded.
                        if ((1 <= state && state <= 3) || state == 8) {
                            showFollowed = true;
                        } else if (5 <= state && state <= 7) {
                            showFollowed = true;
                        } else if (state == 4) {
                            // 未开赛
                            showFollowed = true;
                        } else if (state == 10) {
                            // 取消
                            showFollowed = true;
                            addGroupLabel(cancelLabel);
                        } else if (state == 11) {
                            // 待定
                            showFollowed = true;
                            addGroupLabel(pendingLabel);
                        } else if (state == 12) {
                            // 腰斩
                            showFollowed = true;
                            addGroupLabel(suspendedLabel);
                        } else if (state == 13) {
                            // 中断
                            showFollowed = true;
                            addGroupLabel(interruptedLabel);
                        } else if (state == 14) {
                            // 推迟
                            showFollowed = true;
                            addGroupLabel(postponedLabel);
                        } else if (state == 101) {
                            showFollowed = true;
                        } else if (state == 102) {
                            showFollowed = true;
                        } else if (state == 103) {
                            showFollowed = true;
                        } else if (state == 104) {
                            showFollowed = true;
                        } else if (state == 105) {
                            showFollowed = true;
                        } else if (state == 106) {
                            showFollowed = true;
                        } else if (state == 107) {
                            showFollowed = true;
                        } else if (state == 108) {
                            showFollowed = true;
                        } else if (state == 109) {
                            showFollowed = true;
                        } else if (state == 110) {
                            showFollowed = true;
                        } else if (state == 111) {
                            showFollowed = true;
                        } else if (state == 112) {
                            showFollowed = true;
                        }
                    }
                } else {
                    // 除去我的关注里的其余联赛列表
                    otherLeagues.add(schedules.get(i).getLeague_short_name());
                }
            }

            // 添加没有购买的比赛到已关注的列表末尾
            if (followedInProgressCount != 0) {
                // Same followed order as in status grouping: in-progress, not-started, unbought
                // finished, then the rare states by groupOrder.
                followed.addAll(followedInProgress);
            }

            if (followedNotStartedCount != 0) {
                followed.addAll(followedNotStarted);
            }

            if (followedUnboughtCount != 0) {
                followed.addAll(followedUnbought);
            }

            for (int i = 0; i < groupOrder.size(); i++) {
                if (groupOrder.get(i).equals(cancelLabel)
                        && (followedCancelledCount != 0)) {
                    followed.addAll(followedCancelled);
                }
                if (groupOrder.get(i).equals(pendingLabel)
                        && (followedPendingCount != 0)) {
                    followed.addAll(followedPending);
                }
                if (groupOrder.get(i).equals(suspendedLabel)
                        && (followedSuspendedCount != 0)) {
                    followed.addAll(followedSuspended);
                }
                if (groupOrder.get(i).equals(interruptedLabel)
                        && (followedInterruptedCount != 0)) {
                    followed.addAll(followedInterrupted);
                }
                if (groupOrder.get(i).equals(postponedLabel)
                        && (followedPostponedCount != 0)) {
                    followed.addAll(followedPostponed);
                }
            }

            followedCount = followedInProgressCount + followedNotStartedCount +
                    followedCancelledCount + followedPendingCount + followedSuspendedCount +
                    followedInterruptedCount + followedPostponedCount + followedUnboughtCount;

            // 分割出每个状态的数量，否则无法判断
            String followTitle = "我的关注" + " " + followedCount + matchSuffix;

            // The followed group is the only fixed group in this mode and comes before every
            // league group when present.
            if ((followedCount != 0) || showFollowed) {
                childrenByGroup.put(followTitle, followed);
                groupTitles.add(followTitle);
            }

            // 遍历不同联赛（分组使用）
            for (String otherLeague : otherLeagues) {
                // For each league, collects its non-followed matches that are in the selected set.
                // A league with no selected matches still gets a group: a league outside the
                // selection with four matches yields a title ending " 0场" and an empty list. The
                // scan costs leagues × matches.
                List<Schedule> tmp = new ArrayList<>();
                for (int i = 0; i < schedules.size(); i++) {
                    if ((ShaiInfoStore.containsShai(shaiList,
                            schedules.get(i).league_short_name)
                            && (Integer.parseInt(schedules.get(i)
                            .getFollow_status()) != 1))
                            && schedules.get(i).getLeague_short_name().equals(otherLeague)) {
                        tmp.add(schedules.get(i));
                    }
                }
                // The same title string goes into the map and into groupTitles; getChild looks the
                // list up by that title, so both must match exactly.
                childrenByGroup.put(otherLeague + " " + tmp.size() + matchSuffix, tmp);
                groupTitles.add(otherLeague + " " + tmp.size() + matchSuffix);
            }
        }

        // 启动刷新任务
        postRefreshTasks(schedules);
    }

    /**
     * 比赛不再进行时重新加载数据
     */
    private class RefreshTask implements Runnable {
        /**
         * Holds the Schedule object itself, so each poll sees changes made to that same instance.
         */
        private Schedule schedule;

        private RefreshTask(Schedule schedule) {
            this.schedule = schedule;
        }

        @Override
        public void run() {
            // Repolls every 10 ms while the match is in progress. Once it is not, the day's
            // schedules are reread and regrouped, which also restarts the tick loop if a live
            // match remains and queues fresh tasks. Tasks are posted both by postRefreshTasks and
            // by each bind in getChildView, and each one polls on its own.
            if (LiveMatchUtil.isInProgress(schedule)) {
                handler.postDelayed(this, 10);
            } else {
                // Passing true turns the blink phase on for the rebuilt rows.
                updateSchedules(OperationDataManager.getInstance()
                        .getSchedulesByDate(focusKey), true, focusKey);
                ScheduleAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Queues a RefreshTask, 10 ms ahead, for each match that LiveMatchUtil.isInProgress reports as
     * in progress; other matches get none.
     */
    private void postRefreshTasks(List<Schedule> schedules) {
        for (int i = 0; i < schedules.size(); i++) {
            Schedule schedule = schedules.get(i);
            // 如果是进行中的状态，启动刷新任务
            if (LiveMatchUtil.isInProgress(schedule)) {
                handler.postDelayed(new RefreshTask(schedule), 10);
            }
        }
    }

    /**
     * Adds the label only if absent, so groupOrder keeps first-seen order and holds at most the
     * five rare labels this class passes in.
     */
    private void addGroupLabel(String label) {
        if (!(groupOrder.contains(label))) {
            groupOrder.add(label);
        }
    }

    /**
     * Resolves the title at groupPosition, then the child within its list; positions outside the
     * current groups throw IndexOutOfBoundsException.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String key = groupTitles.get(groupPosition);

        return childrenByGroup.get(key).get(childPosition);
    }

    /**
     * Ids are positions, which shift on every rebuild; hasStableIds returns false to match.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one match row. Besides filling the views, it registers live rows for the tick handler
     * by position key, highlights in-progress rows and posts a RefreshTask for them, and installs
     * touch and follow listeners tied to this schedule.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean islastChild, View convertView, final ViewGroup parent) {
        // With no groups there is no row to bind, and null is returned.
        if (groupTitles.size() == 0) {
            return null;
        } else {

            final Schedule schedule = childrenByGroup
                    .get(groupTitles.get(groupPosition)).get(childPosition);

            final ViewHolder holder;
            // A new row inflates the layout and caches its views in a ViewHolder. A recycled row
            // reuses the holder from its tag, so every field below must be reset on each bind.
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflating with a null root ignores the layout parameters of the layout's root
                // element.
                convertView = inflater.inflate(R.layout.home_schedule_child,
                        null);
                holder.childRoot = (RelativeLayout) convertView
                        .findViewById(R.id.home_schedule_child);
                holder.childBackground = (LinearLayout) convertView.findViewById(R.id.layout_c);
                holder.careCheckBox = (CheckBox) convertView
                        .findViewById(R.id.home_schedule_child_care);
                holder.careLayout = (LinearLayout) convertView
                        .findViewById(R.id.care_layout);
                holder.singleText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_single);
                holder.beiText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_bei);
                holder.halfScoreText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_half_score);
                holder.scoreText = (TextView) convertView
                        .findViewById(R.id.schedule_score);
                holder.leagueText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_league_short_name);
                holder.eventNoText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_event_no);
                holder.homeNameText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_h_name);
                holder.stateText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_state);
                holder.stateText1 = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_state1);
                holder.startTimeText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_start_time);
                holder.handicapText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_rangqiu);
                holder.awayNameText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_v_name);
                holder.homeRankingText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_h_league_ranking);
                holder.awayRankingText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_v_league_ranking);
                holder.homeRedCardText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_h_red_card);
                holder.awayRedCardText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_v_red_card);
                holder.homeYellowCardText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_h_yellow_card);
                holder.awayYellowCardText = (TextView) convertView
                        .findViewById(R.id.home_schedule_child_v_yellow_card);
                holder.noteImage = (ImageView) convertView
                        .findViewById(R.id.home_schedule_child_note);
                holder.homeFlagImage = (ImageView) convertView
                        .findViewById(R.id.home_schedule_child_h_flag);
                holder.awayFlagImage = (ImageView) convertView
                        .findViewById(R.id.home_schedule_child_v_flag);
                holder.rightImage = (ImageView) convertView
                        .findViewById(R.id.right_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Only "1" and "0" change the checkbox drawable; any other value leaves the drawable
            // the recycled view already had.
            if ("1".equals(schedule.buy_status)) {
                holder.careCheckBox
                        .setButtonDrawable(R.drawable.care_check_buy_state);
            } else if ("0".equals(schedule.buy_status)) {
                holder.careCheckBox
                        .setButtonDrawable(R.drawable.care_check_state);
            }
            // 判断是否关注
            if ("1".equals(schedule.getFollow_status())) {
                // The checked state follows follow_status. After a follow callback updates the
                // schedule and rebinds, the box therefore shows the server's result.
                holder.careCheckBox.setChecked(true);

            } else {
                holder.careCheckBox.setChecked(false);
            }

            // A new listener is created on each bind so that it holds this row's schedule, not the
            // one a recycled view showed before.
            holder.careLayout.setOnClickListener(new CareClickListener(
                    schedule, holder));
            // 单关、北单、半场比分
            if (schedule.single == 1) {
                // single and is_beidan equal to 1 show their badges; any other value hides them,
                // which also clears a recycled row's badge.
                holder.singleText.setVisibility(View.VISIBLE);
            } else {
                holder.singleText.setVisibility(View.GONE);
            }
            if (schedule.is_beidan == 1) {
                holder.beiText.setVisibility(View.VISIBLE);
            } else {
                holder.beiText.setVisibility(View.GONE);
            }
            holder.halfScoreText.setText(schedule.getHhg() + ":"
                    + schedule.getHvg());
            holder.leagueText.setText(schedule.getLeague_short_name());
            holder.eventNoText.setText(schedule.getEvent_no());

            // 中立场加（中）字
            if (schedule.is_neutral == 1) {
                // A neutral-venue match gets "(中)" after the home team name.
                holder.homeNameText.setText(schedule.getHn() + "(中)");
            } else {
                holder.homeNameText.setText(schedule.getHn());
            }

            holder.startTimeText
                    .setText(TimeFormatter.formatTime(schedule.getMt()));
            holder.handicapText.setText(schedule.getRangqiu_str());
            holder.awayNameText.setText(schedule.getVn());

            // 联赛排名
            if (!"0".equals(schedule.getH_league_ranking())) {
                // A ranking of "0" hides the bracketed rank; any other string is shown as
                // "[rank]", for example "[3]".
                holder.homeRankingText.setText("["
                        + schedule.getH_league_ranking() + "]");
                holder.homeRankingText.setVisibility(View.VISIBLE);
            } else {
                holder.homeRankingText.setVisibility(View.GONE);
            }
            if (!"0".equals(schedule.getV_league_ranking())) {
                holder.awayRankingText.setText("["
                        + schedule.getV_league_ranking() + "]");
                holder.awayRankingText.setVisibility(View.VISIBLE);
            } else {
                holder.awayRankingText.setVisibility(View.GONE);
            }

            // 红牌
            if (!"--".equals(schedule.getT1RedCard())
                    && (Integer.parseInt(schedule.getT1RedCard()) > 0)) {
                // Shown only for a count above 0. "--" is checked before parsing because
                // Integer.parseInt throws on it; any other non-numeric string still throws.
                holder.homeRedCardText.setVisibility(View.VISIBLE);
                holder.homeRedCardText.setText(schedule.getT1RedCard());
            } else {
                holder.homeRedCardText.setVisibility(View.GONE);
            }
            if (!"--".equals(schedule.getT2RedCard())
                    && (Integer.parseInt(schedule.getT2RedCard()) > 0)) {
                holder.awayRedCardText.setVisibility(View.VISIBLE);
                holder.awayRedCardText.setText(schedule.getT2RedCard());
            } else {
                holder.awayRedCardText.setVisibility(View.GONE);
            }
            // 黄牌
            if (!"--".equals(schedule.getT1YellowCard())
                    && (Integer.parseInt(schedule.getT1YellowCard()) > 0)) {
                holder.homeYellowCardText.setVisibility(View.VISIBLE);
                holder.homeYellowCardText
                        .setText(schedule.getT1YellowCard());
            } else {
                holder.homeYellowCardText.setVisibility(View.GONE);
            }
            if (!"--".equals(schedule.getT2YellowCard())
                    && (Integer.parseInt(schedule.getT2YellowCard()) > 0)) {
                holder.awayYellowCardText.setVisibility(View.VISIBLE);
                holder.awayYellowCardText
                        .setText(schedule.getT2YellowCard());
            } else {
                holder.awayYellowCardText.setVisibility(View.GONE);
            }

            if (schedule.note_status == 1) {
                // note_status 1 shows right_img; other values hide it.
                holder.rightImage.setVisibility(View.VISIBLE);
            } else {
                holder.rightImage.setVisibility(View.GONE);
            }

            // The shared loader fills each flag from its URL and uses the placeholder from
            // imageOptions while loading or on failure.
            imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(schedule.getHflag(),
                    holder.homeFlagImage, imageOptions);
            imageLoader.displayImage(schedule.getVflag(), holder.awayFlagImage,
                    imageOptions);

            // Both status views get the position key, for example "1_4". The tick handler compares
            // this key to detect that a view was recycled for another row.
            holder.stateText.setTag(groupPosition + "_" + childPosition);
            holder.stateText1.setTag(groupPosition + "_" + childPosition);
            setStatusText(schedule.getState(), schedule.getStart_time(),
                    holder.stateText, holder.stateText1);

            // Live rows register their status views under the key so that the per-second tick can
            // update the minute. Otherwise the key is removed, so a position whose match is no
            // longer live stops being updated.
            if (LiveMatchUtil.isLiveMatch(schedule)) {
                blinkingKeys.add(groupPosition + "_" + childPosition);
                List<TextView> timeViews = new ArrayList<>();
                timeViews.add(holder.stateText);
                timeViews.add(holder.stateText1);
                blinkViews.put(groupPosition + "_" + childPosition, timeViews);
            } else {
                blinkingKeys.remove(groupPosition + "_" + childPosition);
                blinkViews.remove(groupPosition + "_" + childPosition);
            }

            // Score string "hg:vg". The home part runs from index 0 to the length of hg, and the
            // away part starts one past the colon.
            String score = schedule.getHg() + ":" + schedule.getVg();

            // Stored on the holder so that MatchTouchListener can keep the yellow background after
            // release.
            holder.inProgressRow = LiveMatchUtil.isInProgress(schedule);
            // 进行中的比赛高亮显示
            if (LiveMatchUtil.isInProgress(schedule)) {
                holder.childRoot.setBackgroundColor(context.getResources()
                        .getColor(R.color.color_FFECD9));
                holder.childBackground.setBackgroundResource(R.drawable.bg_yellow);
                // When the home flag is set, the range passed covers the home goals: with score
                // "12:3" it is 0 to 2. The away branch passes 3 to 4, skipping the colon.
                if (schedule.is_home == true) {

                    holder.scoreText.setTextColor(context.getResources()
                            .getColor(R.color.deep_black));
                    CommonUtils
                            .setColoredText(
                                    holder.scoreText,
                                    context.getResources().getColor(
                                            R.color.over_red), score, 0,
                                    schedule.getHg().length(), 0);
                } else if (schedule.is_away == true) {
                    holder.scoreText.setTextColor(context.getResources()
                            .getColor(R.color.deep_black));
                    CommonUtils
                            .setColoredText(
                                    holder.scoreText,
                                    context.getResources().getColor(
                                            R.color.over_red), score, schedule
                                            .getHg().length() + 1,
                                    score.length(), 0);
                } else {
                    // With neither side flagged, the whole score is plain black.
                    holder.scoreText.setText(score);
                    holder.scoreText.setTextColor(context.getResources()
                            .getColor(R.color.deep_black));
                }

                // Each bind of an in-progress row queues another poll for this match, in addition
                // to those from postRefreshTasks.
                handler.postDelayed(new RefreshTask(schedule), 10);

            } else {
                // Not in progress: plain score and a gray background, which overwrites any
                // highlight left on a recycled view.
                holder.scoreText.setText(score);
                holder.scoreText.setTextColor(context.getResources().getColor(
                        R.color.deep_black));
                holder.childRoot.setBackgroundColor(context.getResources()
                        .getColor(R.color.color_F5F4F3));
                holder.childBackground.setBackgroundResource(R.drawable.bg_gray);
            }

            // 添加比赛详情点击事件
            convertView.setOnTouchListener(new MatchTouchListener(holder, schedule.mid));
        }

        // Null when no groups exist.
        return convertView;
    }

    // Touch响应
    private class MatchTouchListener implements View.OnTouchListener {
        /**
         * The holder and match id are fixed when the listener is created in getChildView.
         */
        private ViewHolder holder;
        private String matchId;

        private MatchTouchListener(ViewHolder holder, String matchId) {
            this.holder = holder;
            this.matchId = matchId;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every event makes the row consume the whole gesture. The detail
            // screen opens on ACTION_UP, so a release after a move still opens it.
            switch (event.getAction()) {// 根据不同的事件来处理
                // A press highlights the row yellow, the same colors used for in-progress rows.
                case MotionEvent.ACTION_DOWN://按下的事件
                    holder.childRoot.setBackgroundColor(context.getResources()
                            .getColor(R.color.color_FFECD9));
                    holder.childBackground.setBackgroundResource(R.drawable.bg_yellow);
                    break;
                case MotionEvent.ACTION_UP://抬起的事件
                    // Release sets the gray background unless the row is in progress.
                    if (!holder.inProgressRow) {
                        holder.childRoot.setBackgroundColor(context.getResources()
                                .getColor(R.color.color_F5F4F3));
                        holder.childBackground.setBackgroundResource(R.drawable.bg_gray);
                    }
                    // The match id is passed to MatchDetailFragmentActivity under the "mid" extra.
                    Intent intent = new Intent();
                    intent.setClass(context, MatchDetailFragmentActivity.class);
                    intent.putExtra("mid", matchId);
                    context.startActivity(intent);
                    break;
                // Moving keeps whatever background the press set.
                case MotionEvent.ACTION_MOVE://滑动
                    break;
                // Other actions, such as a cancelled gesture, reset the row to gray even when it
                // is in progress; the next bind restores the highlight.
                default:
                    holder.childRoot.setBackgroundColor(context.getResources()
                            .getColor(R.color.color_F5F4F3));
                    holder.childBackground.setBackgroundResource(R.drawable.bg_gray);
                    break;
            }
            return true;
        }
    }

    /**
     * The child count is the size of the titled list, which requires that updateSchedules has
     * filled the map.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        String key = groupTitles.get(groupPosition);
        return childrenByGroup.get(key).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    /**
     * Null-safe so the list can query the adapter before the first update has created groupTitles.
     */
    @Override
    public int getGroupCount() {
        return groupTitles == null ? 0 : groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * A group row shows the title with its count and an arrow that follows the expansion state.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        if (groupTitles.size() == 0) {
            return null;
        } else {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.group_layout, null);
                holder.groupText = (TextView) convertView
                        .findViewById(R.id.group_text);
                holder.groupImage = (ImageView) convertView
                        .findViewById(R.id.group_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.groupText.setText(groupTitles.get(groupPosition));
            // The expanded image is set first and replaced when the group is collapsed, so a
            // recycled header always gets one of the two.
            holder.groupImage.setImageResource(R.drawable.expanded);
            if (!isExpanded) {
                holder.groupImage.setImageResource(R.drawable.unexpand);
            }
        }

        return convertView;
    }

    /**
     * Ids are positions and change with every rebuild.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returns true even though row taps are handled by MatchTouchListener, which consumes the
     * touch events.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Writes a short status into num and shows moodText only for codes 5 and 6, where
     * setMinuteText fills in the playing minute. It is called both from getChildView and from the
     * per-second tick.
     */
    public void setStatusText(String state, String startTime, TextView num,
            TextView moodText) {
        // A non-numeric state throws NumberFormatException.
        int stateCode = Integer.parseInt(state);
        // Cleared first so that codes which write no text leave num empty instead of keeping a
        // recycled row's text.
        num.setText("");

        // Codes 1–3 and 8 share the red "完" mark with the minute view hidden.
        if (stateCode == 1 || stateCode == 2 || stateCode == 3
                || stateCode == 8) {
            // 完场
            num.setText("完");
            num.setTextColor(this.context.getResources().getColor(
                    R.color.over_red));
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 4) {
            // 未开赛
            num.setText("未");
            num.setTextColor(this.context.getResources().getColor(
                    R.color.color_666666));
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 7) {
            // 中场
            num.setText("中");
            num.setTextColor(this.context.getResources().getColor(
                    R.color.color_ff9933));
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 10) {
            // 取消
            num.setText(cancelLabel);
            num.setTextColor(this.context.getResources().getColor(
                    R.color.color_ff9933));
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 11) {
            // 待定
            num.setText(pendingLabel);
            num.setTextColor(this.context.getResources().getColor(
                    R.color.color_ff9933));
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 12) {
            // 腰斩
            num.setText(suspendedLabel);
            num.setTextColor(this.context.getResources().getColor(
                    R.color.color_ff9933));
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 13) {
            // 中断
            num.setText(interruptedLabel);
            num.setTextColor(this.context.getResources().getColor(
                    R.color.color_ff9933));
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 14) {
            // 推迟
            num.setText(postponedLabel);
            num.setTextColor(this.context.getResources().getColor(
                    R.color.color_ff9933));
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 5) {
            // 上半场
            setMinuteText(startTime, num, moodText, false);
        } else if (stateCode == 6) {
            // 下半场
            setMinuteText(startTime, num, moodText, true);
        } else if (stateCode == 101) {
            // For 101–112 and any unknown code, only moodText is hidden. num is left empty.
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 102) {
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 103) {
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 104) {
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 105) {
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 106) {
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 107) {
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 108) {
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 109) {
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 110) {
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 111) {
            moodText.setVisibility(View.GONE);
        } else if (stateCode == 112) {
            moodText.setVisibility(View.GONE);
        } else {
            moodText.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the playing minute from the start time through TimeFormatter.formatPlayingTime;
     * isSecond is true for code 6. The minute text is the same in both phases. Only the apostrophe
     * in moodText alternates with blinkOn, so on the one-second tick it blinks.
     */
    private void setMinuteText(String start, TextView num, TextView moodText,
            boolean isSecond) {
        if (blinkOn) {
            num.setText(TimeFormatter.formatPlayingTime(start, isSecond));
            moodText.setText("\u2019");
        } else {
            num.setText(TimeFormatter.formatPlayingTime(start, isSecond));
            moodText.setText("");
        }

        // moodText is made visible in both phases, so the blink changes only its text and not the
        // row's layout.
        moodText.setVisibility(View.VISIBLE);
        num.setTextColor(this.context.getResources().getColor(
                R.color.color_ff9933));
    }

    /**
     * Shared by group and child rows: group views use groupText and groupImage, and child views
     * use the rest.
     */
    private final class ViewHolder implements Serializable {
        private static final long serialVersionUID = -1738953323376642279L;
        private ImageView homeFlagImage;
        private ImageView awayFlagImage;
        private ImageView rightImage;
        private RelativeLayout childRoot;
        private LinearLayout childBackground;
        private TextView groupText;
        private ImageView groupImage;
        private CheckBox careCheckBox;
        private LinearLayout careLayout;
        private TextView halfScoreText;
        private TextView singleText;
        private TextView beiText;
        private TextView scoreText;
        private TextView leagueText;
        private TextView eventNoText;
        private TextView homeNameText;
        private TextView stateText;
        private TextView stateText1;
        private TextView startTimeText;
        private TextView handicapText;
        private TextView awayNameText;
        private TextView homeRankingText;
        private TextView awayRankingText;
        private TextView homeRedCardText;
        private TextView awayRedCardText;
        private TextView homeYellowCardText;
        private TextView awayYellowCardText;
        private ImageView noteImage;
        /**
         * True when the match was in progress at the last bind; read when a touch is released.
         */
        private boolean inProgressRow;
    }

    /** 关注按钮点击事件 **/
    private class CareClickListener implements View.OnClickListener {

        /**
         * The holder and schedule are captured on each bind. The schedule is the same object held
         * in the adapter's lists, so changes made in the callbacks show up on the next rebind.
         */
        private ViewHolder holder;
        private Schedule schedule;

        private CareClickListener(Schedule schedule, ViewHolder holder) {
            this.holder = holder;
            this.schedule = schedule;
        }

        /**
         * The checkbox is flipped before the request is sent. Which request goes out depends on
         * follow_status, which this class changes only in the success callbacks, so a second tap
         * before a callback sends the same request again.
         */
        @Override
        public void onClick(View v) {
            // POST请求
            if ("0".equals(schedule.getFollow_status())) {
                holder.careCheckBox.setChecked(true);

                followMatch(true, schedule.getMid(), schedule);
            } else {
                holder.careCheckBox.setChecked(false);

                unfollowMatch(true, schedule.getMid(), schedule);
            }
        }
    }

    /**
     * Runs SetFocusTask for the match and handles its response in the task's onSuccess callback.
     */
    private void followMatch(boolean login, String matchId,
            final Schedule schedule) {
        new SetFocusTask(context, login, matchId, 1) {
            @Override
            protected void onSuccess(SetFocusResponse response) {
                // On code 0, the shared schedule is updated, the focus data is stored and the
                // change is broadcast. Code 401 opens the login screen. Every response ends in a
                // rebind, which shows the checkbox from follow_status.
                if (response.code == 0) {
                    // The schedule is the object bound to the row, so the rebind at the end reads
                    // the new status.
                    schedule.setFollow_status("1");
                    OperationDataManager.getInstance().updateSchedule(schedule);

                    // 保存关注
                    FocusStore.saveFocusFromSetResponse(response, 1);

                    // Receivers listen for the action "com.jalvirex.caipiao.RECEIVER" with the
                    // boolean extra "change".
                    Intent intent = new Intent("com.jalvirex.caipiao.RECEIVER");
                    intent.putExtra("change", true);
                    context.sendBroadcast(intent);
                } else if (response.code == 401) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                ScheduleAdapter.this.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Mirrors followMatch using CancelFocusTask; a successful response sets follow_status to "0".
     */
    private void unfollowMatch(boolean login, String matchId,
            final Schedule schedule) {
        // 取消关注
        new CancelFocusTask(context, login, matchId, 1) {
            @Override
            protected void onSuccess(SetFocusResponse response) {
                // Code 0 clears the follow, updates the shared schedule, stores the focus data and
                // broadcasts the change; code 401 opens the login screen.
                if (response.code == 0) {
                    schedule.setFollow_status("0");
                    OperationDataManager.getInstance().updateSchedule(schedule);

                    // 保存取消关注
                    FocusStore.saveFocusFromSetResponse(response, 1);

                    Intent intent = new Intent("com.jalvirex.caipiao.RECEIVER");
                    intent.putExtra("change", true);
                    context.sendBroadcast(intent);
                } else if (response.code == 401) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                // The rebind after every response that reaches onSuccess resets the checkbox from
                // follow_status, which undoes the early uncheck when the request did not succeed.
                ScheduleAdapter.this.notifyDataSetChanged();

            }
        }.execute();
    }
}
