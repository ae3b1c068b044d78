/*
 * Groups one day's basketball matches into titled sections for an expandable list, and binds each
 * match row, its follow toggle and its tap-to-detail navigation. loadSchedule sorts every match
 * into per-status lists and counts by its status and follow_status, then builds groupTitles
 * (display order) and groupedMatches (title to list), which the group and child methods read by
 * position. The "type1" preference chooses between status sections and league sections. Follow
 * clicks run SetFocusTask or CancelFocusTask, whose callbacks update the match, store it,
 * broadcast and rebind. Matches that LiveMatchUtil reports as awaiting update start
 * PendingRefreshTask polls on the handler, and a poll reloads the date from OperationDataManager
 * once its match stops awaiting update.
 */
package com.jalvirex.caipiao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.FocusStore;
import com.jalvirex.caipiao.commons.util.LiveMatchUtil;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.util.ShaiStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.ScheduleBasketball;
import com.jalvirex.caipiao.response.SetFocusResponse;
import com.jalvirex.caipiao.task.CancelFocusTask;
import com.jalvirex.caipiao.task.SetFocusTask;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every list, count and flag below is shared, adapter-wide state. loadSchedule rebuilds all of it
 * on each call, and the view methods only read it, so a change to the data shows only after
 * loadSchedule runs again and the list is notified.
 */
public class BasketballScheduleAdapter extends BaseExpandableListAdapter {
    /**
     * Set by each loadSchedule call and read again by PendingRefreshTask, so a reload fetches the
     * same date that was last shown.
     */
    private String                         matchDate;
    private LayoutInflater                 inflater              = null;
    /**
     * Section titles in display order; a group position indexes this list, and each title is also
     * the key of its rows in groupedMatches.
     */
    public List<String>                    groupTitles           = null;
    public List<String>                    statusTitles          = null;
    /**
     * Insertion order is kept, so leagues appear in the order first met after the league_priority
     * sort, and a league met again adds no second group.
     */
    Set<String>                            leagueNames           = null;
    /**
     * Keys are full display titles with the count built in. For example, a league named A with 3
     * rows is stored under "A 3" followed by matchSuffix, so a lookup must use exactly the text in
     * groupTitles.
     */
    public Map<String, List<ScheduleBasketball>> groupedMatches        = null;
    private List<ScheduleBasketball>             finishedList          = null;
    private List<ScheduleBasketball>             liveList              = null;
    private List<ScheduleBasketball>             upcomingList          = null;
    private List<ScheduleBasketball>             cancelledList         = null;
    private List<ScheduleBasketball>             pendingList           = null;
    private List<ScheduleBasketball>             abandonedList         = null;
    private List<ScheduleBasketball>             interruptedList       = null;
    private List<ScheduleBasketball>             postponedList         = null;
    /**
     * Rows of the follow section, assembled after classification from the followed per-status
     * lists: live, then upcoming, then finished, then any status-titled lists in statusTitles
     * order.
     */
    private List<ScheduleBasketball>             followedList          = null;
    private List<ScheduleBasketball>             followedFinishedList  = null;
    private List<ScheduleBasketball>             followedLiveList      = null;
    private List<ScheduleBasketball>             followedUpcomingList  = null;
    private List<ScheduleBasketball>             followedCancelledList = null;
    private List<ScheduleBasketball>             followedPendingList   = null;
    private List<ScheduleBasketball>             followedAbandonedList = null;
    private List<ScheduleBasketball>             followedInterruptedList = null;
    private List<ScheduleBasketball>             followedPostponedList = null;
    /**
     * Sizes of the per-status lists, counted as matches are added; they appear in the section
     * titles and, together with the flags, decide whether a section is shown.
     */
    private int                            finishedCount         = 0;
    private int                            liveCount             = 0;
    private int                            upcomingCount         = 0;
    private int                            cancelledCount        = 0;
    private int                            pendingCount          = 0;
    private int                            abandonedCount        = 0;
    private int                            interruptedCount      = 0;
    private int                            postponedCount        = 0;
    private int                            followCount           = 0;
    /**
     * Set when a match of that kind exists but its league fails ShaiInfoStore.containsShai, so the
     * section header still shows even though its count and rows can be zero.
     */
    private boolean                        finishedFlag          = false;
    private boolean                        liveFlag              = false;
    private boolean                        upcomingFlag          = false;
    private boolean                        cancelledFlag         = false;
    private boolean                        pendingFlag           = false;
    private boolean                        abandonedFlag         = false;
    private boolean                        interruptedFlag       = false;
    private boolean                        postponedFlag         = false;
    private boolean                        followFlag            = false;
    /**
     * Each label is both a possible statusTitles entry and the prefix of its section title, so the
     * equals checks in loadSchedule depend on these exact strings.
     */
    private final String                   cancelLabel           = "取消";
    private final String                   pendingLabel          = "待定";
    private final String                   abandonedLabel        = "腰斩";
    private final String                   interruptedLabel      = "中断";
    private final String                   postponedLabel        = "推迟";
    private int                            followedFinishedCount   = 0;
    private int                            followedLiveCount       = 0;
    private int                            followedUpcomingCount   = 0;
    private int                            followedCancelledCount  = 0;
    private int                            followedPendingCount    = 0;
    private int                            followedAbandonedCount  = 0;
    private int                            followedInterruptedCount= 0;
    private int                            followedPostponedCount  = 0;
    /**
     * Appended after the count in every section title.
     */
    private final String                   matchSuffix           = "场";
    /**
     * Read from the "type1" preference at each load. The value 0 selects status sections; any
     * other value selects one follow section plus one section per league.
     */
    private int                            viewType;
    private SharedPreferences              prefs                 = null;
    private Context                        context               = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter. The adapter uses it only for postDelayed of PendingRefreshTask, and
     * handleMessage falls through to default, so sent messages do nothing.
     */
    private final Handler                  handler               = new Handler() {

                                                                     @SuppressLint("HandlerLeak")
                                                                     @Override
                                                                     public void handleMessage(
                                                                         Message msg) {
                                                                         switch (msg.what) {

                                                                             default:
                                                                                 break;
                                                                         }
                                                                     }

                                                                 };

    /**
     * Preferences come from XSHApplication.instance rather than the given context. The context is
     * kept for resources, broadcasts and starting activities.
     */
    public BasketballScheduleAdapter(Context context){
        prefs = XSHApplication.instance.getSharedPreferences("set_prefer", Context.MODE_PRIVATE);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }
    /**
     * Creates a collection only when its field is null, so later loads reuse the same instances
     * rather than replacing them.
     */
    private void initLists() {
        if (groupTitles == null) {
            groupTitles = new ArrayList<String>();
        }
        if (statusTitles == null) {
            statusTitles = new ArrayList<String>();
        }
        if (leagueNames == null) {
            leagueNames = new LinkedHashSet<String>();
        }
        if (finishedList == null) {
            finishedList = new ArrayList<ScheduleBasketball>();
        }
        if (liveList == null) {
            liveList = new ArrayList<ScheduleBasketball>();
        }
        if (upcomingList == null) {
            upcomingList = new ArrayList<ScheduleBasketball>();
        }
        if (cancelledList == null) {
            cancelledList = new ArrayList<ScheduleBasketball>();
        }
        if (pendingList == null) {
            pendingList = new ArrayList<ScheduleBasketball>();
        }
        if (abandonedList == null) {
            abandonedList = new ArrayList<ScheduleBasketball>();
        }
        if (interruptedList == null) {
            interruptedList = new ArrayList<ScheduleBasketball>();
        }
        if (postponedList == null) {
            postponedList = new ArrayList<ScheduleBasketball>();
        }
        if (followedList == null) {
            followedList = new ArrayList<ScheduleBasketball>();
        }
        if (followedFinishedList == null) {
            followedFinishedList = new ArrayList<ScheduleBasketball>();
        }
        if (followedLiveList == null) {
            followedLiveList = new ArrayList<ScheduleBasketball>();
        }
        if (followedUpcomingList == null) {
            followedUpcomingList = new ArrayList<ScheduleBasketball>();
        }
        if (followedCancelledList == null) {
            followedCancelledList = new ArrayList<ScheduleBasketball>();
        }
        if (followedPendingList == null) {
            followedPendingList = new ArrayList<ScheduleBasketball>();
        }
        if (followedAbandonedList == null) {
            followedAbandonedList = new ArrayList<ScheduleBasketball>();
        }
        if (followedInterruptedList == null) {
            followedInterruptedList = new ArrayList<ScheduleBasketball>();
        }
        if (followedPostponedList == null) {
            followedPostponedList = new ArrayList<ScheduleBasketball>();
        }
        if (groupedMatches == null) {
            groupedMatches = new HashMap<String, List<ScheduleBasketball>>();
        }
    }

    /**
     * Empties every collection in place and zeroes all counts and flags. Because loads reuse the
     * same list objects, any list handed out earlier is emptied too. The null checks let this run
     * on an adapter that has never loaded.
     */
    public void clearAll() {
        if (groupTitles != null) {
            groupTitles.clear();
        }
        if (leagueNames != null) {
            leagueNames.clear();
        }
        if (statusTitles != null) {
            statusTitles.clear();
        }
        if (finishedList != null) {
            finishedList.clear();
        }
        if (liveList != null) {
            liveList.clear();
        }
        if (upcomingList != null) {
            upcomingList.clear();
        }
        if (cancelledList != null) {
            cancelledList.clear();
        }
        if (pendingList != null) {
            pendingList.clear();
        }
        if (abandonedList != null) {
            abandonedList.clear();
        }
        if (interruptedList != null) {
            interruptedList.clear();
        }
        if (postponedList != null) {
            postponedList.clear();
        }
        if (followedList != null) {
            followedList.clear();
        }
        if (followedFinishedList != null) {
            followedFinishedList.clear();
        }
        if (followedLiveList != null) {
            followedLiveList.clear();
        }
        if (followedUpcomingList != null) {
            followedUpcomingList.clear();
        }
        if (followedCancelledList != null) {
            followedCancelledList.clear();
        }
        if (followedPendingList != null) {
            followedPendingList.clear();
        }
        if (followedAbandonedList != null) {
            followedAbandonedList.clear();
        }
        if (followedInterruptedList != null) {
            followedInterruptedList.clear();
        }
        if (followedPostponedList != null) {
            followedPostponedList.clear();
        }
        if (groupedMatches != null) {
            groupedMatches.clear();
        }
        finishedCount = 0;
        liveCount = 0;
        upcomingCount = 0;
        cancelledCount = 0;
        pendingCount = 0;
        abandonedCount = 0;
        interruptedCount = 0;
        postponedCount = 0;
        followCount = 0;
        followedFinishedCount = 0;
        followedLiveCount = 0;
        followedUpcomingCount = 0;
        followedCancelledCount = 0;
        followedPendingCount = 0;
        followedAbandonedCount = 0;
        followedInterruptedCount = 0;
        followedPostponedCount = 0;

        resetFlags();
    }

    private void resetFlags() {
        finishedFlag = false;
        liveFlag = false;
        upcomingFlag = false;
        cancelledFlag = false;
        pendingFlag = false;
        abandonedFlag = false;
        interruptedFlag = false;
        postponedFlag = false;
        followFlag = false;
    }
    /**
     * Rebuilds all sections from schedule. status and follow_status go through Integer.parseInt,
     * so a null or non-numeric value throws NumberFormatException partway through the build. The
     * method does not notify the list itself; PendingRefreshTask calls notifyDataSetChanged right
     * after reloading.
     */
    public void loadSchedule(List<ScheduleBasketball> schedule, boolean onlyUnfollow,
                               String matchDate) {
        this.matchDate = matchDate;
        // The shai list is read again on each load, so a change to it takes effect at the next
        // loadSchedule.
        List<String> shaiType = ShaiStore.getShaiList();
        // initLists must run before clearAll so every collection exists; clearAll then zeroes
        // counts and, through resetFlags, the flags.
        initLists();
        clearAll();
        resetFlags();
        // viewType is reread here, so switching the preference changes the layout at the next load
        // without a new adapter.
        viewType = prefs.getInt("type1", 0);
        String competitionTitle;
        String noStartTitle;
        String onGoingTitle;
        String endTitle;
        String cancelTitle;
        String pendingTitle;
        String abandonedTitle;
        String interruptedTitle;
        String postponedTitle;
        // Status-section layout: every match is tested against the shai list first, then by
        // follow_status, then by status.
        if (viewType == 0) {
            for (int i = 0; i < schedule.size(); i++) {
                int status = Integer.parseInt(schedule.get(i).status);
                int followStatus = Integer.parseInt(schedule.get(i).follow_status);
                boolean isAbandoned = LiveMatchUtil.isAbandonedMatch(schedule.get(i));
                // Only matches whose league passes containsShai are added to lists; the others
                // only set flags.
                if (ShaiInfoStore.containsShai(shaiType,schedule.get(i).league_name)) {

                        // Only a follow_status of exactly 1 counts as followed; any other number
                        // goes to the ordinary lists.
                        if (followStatus == 1) {
                            // status -1 goes to finished unless LiveMatchUtil.isAbandonedMatch
                            // says otherwise.
                            if (status == -1) {
                                // A match with status -1 that LiveMatchUtil reports as abandoned
                                // is grouped with live matches, not finished ones.
                                if (isAbandoned) {
                                    followedLiveList.add(schedule.get(i));
                                    followedLiveCount++;
                                } else {
                                    followedFinishedList.add(schedule.get(i));
                                    followedFinishedCount++;
                                }
                            } else if (1<=status&&status<=7||status ==50 ) {
                                followedLiveList.add(schedule.get(i));
                                followedLiveCount++;
                            } else if (status == 0) {
                                followedUpcomingList.add(schedule.get(i));
                                followedUpcomingCount++;
                            } else if (status == -2) {
                                followedPendingList.add(schedule.get(i));
                                followedPendingCount++;
                                // Records the pending label once, which later lets the
                                // statusTitles loops add the pending rows and section.
                                addStatusTitle(pendingLabel);
                            }
                        } else {
                            if (status == -1) {
                                if (isAbandoned) {
                                    liveList.add(schedule.get(i));
                                    liveCount++;
                                } else {
                                    finishedList.add(schedule.get(i));
                                    finishedCount++;
                                }
                            } else if (1<=status&&status<=7||status ==50 ) {
                                liveList.add(schedule.get(i));
                                liveCount++;
                            } else if (status == 0) {
                                upcomingList.add(schedule.get(i));
                                upcomingCount++;
                            } else if (status == -2) {
                                pendingList.add(schedule.get(i));
                                pendingCount++;
                                addStatusTitle(pendingLabel);
                            }
                        }

                } else {
                    // A followed match in a filtered-out league sets followFlag for each status
                    // handled here, so the follow section still appears, possibly as a zero-count
                    // header.
                    if (followStatus == 1) {
                            if (status == -1) {
                                followFlag = true;
                            } else if (1<=status&&status<=7||status ==50) {
                                followFlag = true;
                            } else if (status == 0) {
                                followFlag = true;
                            } else if (status == -2) {
                                followFlag = true;
                                addStatusTitle(pendingLabel);
                            }
                    } else {
                            // The flags mirror the list branches above, including the abandoned
                            // check for status -1, so a filtered-out match shows its section as a
                            // header only.
                            if (status == -1) {
                                if (isAbandoned) {
                                    liveFlag = true;
                                } else {
                                    finishedFlag = true;
                                }
                            } else if (1<=status&&status<=7||status ==50) {
                                liveFlag = true;
                            } else if (status == 0) {
                                upcomingFlag = true;
                            } else if (status == -2) {
                                pendingFlag = true;
                                addStatusTitle(pendingLabel);
                            }
                    }

                }
            }
            // The follow section lists live matches first, then upcoming, then finished.
            if (followedLiveCount != 0) {
                followedList.addAll(followedLiveList);
            }
            if (followedUpcomingCount != 0) {
                followedList.addAll(followedUpcomingList);
            }
            if (followedFinishedCount != 0) {
                followedList.addAll(followedFinishedList);
            }
            // addStatusTitle keeps each label once, so each followed status list is appended at
            // most once, in the order its label was first recorded.
            for (int i = 0; i < statusTitles.size(); i++) {
                if (statusTitles.get(i).equals(cancelLabel)
                    && followedCancelledCount != 0) {
                    followedList.addAll(followedCancelledList);
                }
                if (statusTitles.get(i).equals(pendingLabel)
                    && followedPendingCount != 0) {
                    followedList.addAll(followedPendingList);
                }
                if (statusTitles.get(i).equals(abandonedLabel)
                        && followedAbandonedCount != 0) {
                    followedList.addAll(followedAbandonedList);
                }
                if (statusTitles.get(i).equals(interruptedLabel)
                        && followedInterruptedCount != 0) {
                    followedList.addAll(followedInterruptedList);
                }
                if (statusTitles.get(i).equals(postponedLabel)
                        && followedPostponedCount != 0) {
                    followedList.addAll(followedPostponedList);
                }
            }
            // Worked example: 2 followed live, 1 followed upcoming and none else give followCount
            // 3, so the follow title ends in " 3" plus matchSuffix.
            followCount = followedLiveCount + followedUpcomingCount + followedCancelledCount + followedPendingCount
                    + followedAbandonedCount + followedInterruptedCount + followedPostponedCount + followedFinishedCount;
            // The same string is both the map key and the displayed header. noStartTitle carries
            // finishedCount and endTitle carries upcomingCount, as the put calls below pair them.
            competitionTitle = "我的关注" + " " + followCount + matchSuffix;
            noStartTitle = "已完场" + " " + finishedCount + matchSuffix;
            onGoingTitle = "进行中" + " " + liveCount + matchSuffix;
            endTitle = "未开赛" + " " + upcomingCount + matchSuffix;
            cancelTitle = cancelLabel + " " + cancelledCount + matchSuffix;
            pendingTitle = pendingLabel + " " + pendingCount + matchSuffix;
            abandonedTitle = abandonedLabel + " " +abandonedCount + matchSuffix;
            interruptedTitle = interruptedLabel + " " + interruptedCount + matchSuffix;
            postponedTitle = postponedLabel + " " + postponedCount + matchSuffix;
            // Sections are added in a fixed order: follow, live, upcoming, finished, then
            // status-titled ones. Each is shown when its count is nonzero or its flag is set.
            if (followCount != 0 || followFlag) {
                groupedMatches.put(competitionTitle, followedList);
                groupTitles.add(competitionTitle);
            }
            if (liveCount != 0 || liveFlag) {
                groupedMatches.put(onGoingTitle, liveList);
                groupTitles.add(onGoingTitle);
            }
            if (upcomingCount != 0 || upcomingFlag) {
                groupedMatches.put(endTitle, upcomingList);
                groupTitles.add(endTitle);
            }
            if (finishedCount != 0 || finishedFlag) {
                groupedMatches.put(noStartTitle, finishedList);
                groupTitles.add(noStartTitle);
            }
            // Status-titled sections follow statusTitles order, and each label matches at most one
            // of these branches.
            for (int i = 0; i < statusTitles.size(); i++) {
                if (statusTitles.get(i).equals(cancelLabel)
                    && (cancelledCount != 0 || cancelledFlag)) {
                    groupedMatches.put(cancelTitle, cancelledList);
                    groupTitles.add(cancelTitle);
                }
                if (statusTitles.get(i).equals(pendingLabel)
                    && (pendingCount != 0 || pendingFlag)) {
                    groupedMatches.put(pendingTitle, pendingList);
                    groupTitles.add(pendingTitle);
                }
                if (statusTitles.get(i).equals(abandonedLabel)
                        && (abandonedCount != 0 || abandonedFlag)) {
                    groupedMatches.put(abandonedTitle, abandonedList);
                    groupTitles.add(abandonedTitle);
                }
                if (statusTitles.get(i).equals(interruptedLabel)
                        && (interruptedCount != 0 || interruptedFlag)) {
                    groupedMatches.put(interruptedTitle, interruptedList);
                    groupTitles.add(interruptedTitle);
                }
                if (statusTitles.get(i).equals(postponedLabel)
                        && (postponedCount != 0 || postponedFlag)) {
                    groupedMatches.put(postponedTitle, postponedList);
                    groupTitles.add(postponedTitle);
                }
            }
        }
        else {
            // League layout. The loops below read schedule after this call, so league groups
            // follow the order it leaves, ascending by league_priority.
            CommonUtils.sortByField(schedule, "league_priority", "ASC");
            for (int i = 0; i < schedule.size(); i++) {
                int followStatus = Integer.parseInt(schedule.get(i).follow_status);
                int status = Integer.parseInt(schedule.get(i).status);
                boolean isAbandoned = LiveMatchUtil.isAbandonedMatch(schedule.get(i));
                // Followed matches are classified only here; they never reach leagueNames, so a
                // followed match appears only in the follow section.
                if (followStatus == 1) {

                    // Followed matches outside the shai list only set followFlag, as in the status
                    // layout.
                    if (ShaiInfoStore.containsShai(shaiType, schedule.get(i).league_name)) {

                            if (status == -1) {
                                if (isAbandoned) {
                                    followedLiveList.add(schedule.get(i));
                                    followedLiveCount++;
                                } else {
                                    followedFinishedList.add(schedule.get(i));
                                    followedFinishedCount++;
                                }
                            } else if (1<=status&&status<=7||status ==50) {
                                followedLiveList.add(schedule.get(i));
                                followedLiveCount++;
                            } else if (status == 0) {
                                followedUpcomingList.add(schedule.get(i));
                                followedUpcomingCount++;
                            } else if (status == -2) {
                                followedPendingList.add(schedule.get(i));
                                followedPendingCount++;
                                addStatusTitle(pendingLabel);
                            }

                    } else {
                            if (status == -1) {
                                followFlag = true;
                            } else if (1<=status&&status<=7||status ==50 ) {
                                followFlag = true;
                            } else if (status == 0) {
                                followFlag = true;
                            } else if (status == -2) {
                                followFlag = true;
                                addStatusTitle(pendingLabel);
                            }
                    }
                } else {

                    // Every unfollowed match records its league, whatever its status and whether
                    // or not its league passes containsShai. A league whose unfollowed matches all
                    // fail the test still gets a section, titled with count 0 and with no rows.
                    leagueNames.add(schedule.get(i).league_name);
                }
            }
            if (followedLiveCount != 0) {
                followedList.addAll(followedLiveList);
            }
            if (followedUpcomingCount != 0) {
                followedList.addAll(followedUpcomingList);
            }
            if (followedFinishedCount != 0) {
                followedList.addAll(followedFinishedList);
            }
            for (int i = 0; i < statusTitles.size(); i++) {
                if (statusTitles.get(i).equals(cancelLabel)
                    && followedCancelledCount != 0) {
                    followedList.addAll(followedCancelledList);
                }
                if (statusTitles.get(i).equals(pendingLabel)
                    && followedPendingCount != 0) {
                    followedList.addAll(followedPendingList);
                }
                if (statusTitles.get(i).equals(abandonedLabel)
                        && followedAbandonedCount != 0) {
                    followedList.addAll(followedAbandonedList);
                }
                if (statusTitles.get(i).equals(interruptedLabel)
                        && followedInterruptedCount != 0) {
                    followedList.addAll(followedInterruptedList);
                }
                if (statusTitles.get(i).equals(postponedLabel)
                        && followedPostponedCount != 0) {
                    followedList.addAll(followedPostponedList);
                }
            }
            followCount = followedLiveCount + followedUpcomingCount + followedCancelledCount + followedPendingCount
                    + followedAbandonedCount + followedInterruptedCount + followedPostponedCount + followedFinishedCount;
            competitionTitle = "我的关注" + " " + followCount + matchSuffix;

            // The follow section is always first in this layout too.
            if (followCount != 0 || followFlag) {
                groupedMatches.put(competitionTitle, followedList);
                groupTitles.add(competitionTitle);
            }

            // Each league rescans the whole schedule, so work grows with leagues times matches.
            for (String leagueName : leagueNames) {
                List<ScheduleBasketball> subScheduleList = new ArrayList<>();
                for (int i = 0; i < schedule.size(); i++) {

                    // A row is kept only if its league passes containsShai and it is not followed;
                    // follow_status is parsed again here.
                    if (ShaiInfoStore.containsShai(shaiType, schedule.get(i).league_name) && Integer.parseInt(schedule.get(i).follow_status) != 1) {
                        if (schedule.get(i).league_name.equals(leagueName)) {
                            subScheduleList.add(schedule.get(i));
                        }
                    }
                }
                // The title is built identically for the key and the displayed list; the two must
                // match for getChild and getChildrenCount to find the rows.
                groupedMatches.put(leagueName + " " + subScheduleList.size() + matchSuffix, subScheduleList);
                groupTitles.add(leagueName + " " + subScheduleList.size() + matchSuffix);
            }
        }
        // Runs after either layout, so every load starts polls for matches still awaiting update.
        refreshPending(schedule);
    }
    /**
     * Posts one PendingRefreshTask, 10 ms out, for each match awaiting update. Tasks queued by
     * earlier loads or by getChildView keep running alongside the new ones.
     */
    private void refreshPending(List<ScheduleBasketball> schedule) {
        for (int i = 0; i < schedule.size(); i++) {
            ScheduleBasketball current = schedule.get(i);
            if (LiveMatchUtil.isAwaitingUpdate(current)) {
                handler.postDelayed(new PendingRefreshTask(current), 10);
            }
        }
    }

    /**
     * Deduplicates while keeping first-seen order, which sets the order of status-titled sections.
     */
    private void addStatusTitle(String label) {
        if (!statusTitles.contains(label)) {
            statusTitles.add(label);
        }
    }

    /**
     * Resolves the group's title first, then the row; this relies on every title in groupTitles
     * having an entry in groupedMatches.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String title = groupTitles.get(groupPosition);
        return groupedMatches.get(title).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return childPosition;
    }

    /**
     * Returns null when there are no groups. Otherwise it reuses a recycled row through the
     * ViewHolder tag and rebinds every field from the match.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View childView;
        if (groupTitles.size() == 0) {
            childView = null;
        } else {
            ScheduleBasketball schedule = groupedMatches.get(groupTitles
                .get(groupPosition))
                .get(childPosition);
            ViewHolder matchViewHolder;
            // Inflates only for a fresh row and caches its views in the tag, so a recycled row
            // skips findViewById.
            if (convertView == null) {
                matchViewHolder = new ViewHolder();
                childView = inflater.inflate(R.layout.home_schedule_basketball_child, null);
                matchViewHolder.scheduleRow = childView.findViewById(R.id.home_schedule_child);
                matchViewHolder.titleBackground = childView.findViewById(R.id.title_background);
                matchViewHolder.followCheck = childView.findViewById(R.id.home_schedule_child_care);
                matchViewHolder.careLayout = childView.findViewById(R.id.care_layout);
                matchViewHolder.matchTime = childView.findViewById(R.id.match_time);
                matchViewHolder.statusText=childView.findViewById(R.id.status);
                matchViewHolder.leagueName = childView.findViewById(R.id.league_name);
                matchViewHolder.awayName = childView.findViewById(R.id.away_name);
                matchViewHolder.homeName = childView.findViewById(R.id.home_name);
                matchViewHolder.awayHandicap = childView.findViewById(R.id.away_rf);
                matchViewHolder.homeHandicap = childView.findViewById(R.id.home_rf);
                matchViewHolder.awayScore = childView.findViewById(R.id.away_zf);
                matchViewHolder.homeScore = childView.findViewById(R.id.home_zf);
                matchViewHolder.away1st = childView.findViewById(R.id.away_1st);
                matchViewHolder.home1st = childView.findViewById(R.id.home_1st);
                matchViewHolder.away2nd = childView.findViewById(R.id.away_2nd);
                matchViewHolder.home2nd = childView.findViewById(R.id.home_2nd);
                matchViewHolder.away3rd = childView.findViewById(R.id.away_3rd);
                matchViewHolder.home3rd = childView.findViewById(R.id.home_3rd);
                matchViewHolder.away4th = childView.findViewById(R.id.away_4th);
                matchViewHolder.home4th = childView.findViewById(R.id.home_4th);
                matchViewHolder.away5th = childView.findViewById(R.id.away_5th);
                matchViewHolder.home5th = childView.findViewById(R.id.home_5th);
                matchViewHolder.lineText = childView.findViewById(R.id.line);
                matchViewHolder.explainText = childView.findViewById(R.id.explain);
                childView.setTag(matchViewHolder);
            } else {
                childView = convertView;
                matchViewHolder = (ViewHolder) convertView.getTag();
            }
            // Only "1" and "0" set a drawable; any other buy_status leaves whatever drawable the
            // recycled row had.
            if ("1".equals(schedule.buy_status)) {
                matchViewHolder.followCheck.setButtonDrawable(R.drawable.care_check_buy_state);
            } else if ("0".equals(schedule.buy_status)) {
                matchViewHolder.followCheck.setButtonDrawable(R.drawable.care_check_state);
            }
            // The checkbox reflects the stored follow_status on every bind, which is what undoes
            // an optimistic flip after notifyDataSetChanged.
            if ("1".equals(schedule.follow_status)) {
                matchViewHolder.followCheck.setChecked(true);
            } else {
                matchViewHolder.followCheck.setChecked(false);
            }
            // A new listener on each bind makes a recycled row act on its current match, not the
            // one it showed before.
            matchViewHolder.careLayout.setOnClickListener(new FollowClickListener(schedule, matchViewHolder.followCheck));
            matchViewHolder.matchTime.setText(schedule.event_no+ " " + TimeFormatter.formatTime(schedule.match_time));
            matchViewHolder.leagueName.setText(schedule.league_name);
            // The away-named views receive home_* fields and the home-named views receive away_*
            // fields, here and for all the score fields below.
            matchViewHolder.awayName.setText(schedule.home_name);
            matchViewHolder.homeName.setText(schedule.away_name);
            // Null or empty rf clears both texts but leaves their visibility as the recycled row
            // had it.
            if (schedule.rf == null || "".equals(schedule.rf)) {
                matchViewHolder.awayHandicap.setText("");
                matchViewHolder.homeHandicap.setText("");
            } else {
                // The sign of rf picks which view is visible, and both get the text with "-"
                // removed. For example, "-3.5" shows homeHandicap with "3.5", and "2.5" shows
                // awayHandicap with "2.5". A non-numeric rf throws NumberFormatException.
                if (Double.parseDouble(schedule.rf) >= 0) {
                    matchViewHolder.awayHandicap.setVisibility(View.VISIBLE);
                    matchViewHolder.homeHandicap.setVisibility(View.INVISIBLE);
                } else {
                    matchViewHolder.awayHandicap.setVisibility(View.INVISIBLE);
                    matchViewHolder.homeHandicap.setVisibility(View.VISIBLE);
                }
                String handicap = schedule.rf.replaceAll("-", "");
                matchViewHolder.awayHandicap.setText(handicap);
                matchViewHolder.homeHandicap.setText(handicap);
            }
            // Unlike loadSchedule, a null or empty status defaults to 0 here instead of throwing.
            int status = 0;
            if (schedule.status != null && !"".equals(schedule.status)) {
                status = Integer.parseInt(schedule.status);
            }
            // Reset on every bind so a row recycled from a status -1 match loses the black
            // background.
            matchViewHolder.titleBackground.setBackgroundResource(R.drawable.home_sch_basket);
            // Statuses 1 to 7 and 50 color both scores color_258cda, and -1 colors them black.
            // Other values, such as 0 or -2, keep whatever text color the recycled row had.
            if (status == 1) {
                matchViewHolder.awayScore.setTextColor(context.getResources().getColor(R.color.color_258cda));
                matchViewHolder.homeScore.setTextColor(context.getResources().getColor(R.color.color_258cda));
            } else if (status == 2 || status == 50) {
                matchViewHolder.awayScore.setTextColor(context.getResources().getColor(R.color.color_258cda));
                matchViewHolder.homeScore.setTextColor(context.getResources().getColor(R.color.color_258cda));
            } else if (status == 3) {
                matchViewHolder.awayScore.setTextColor(context.getResources().getColor(R.color.color_258cda));
                matchViewHolder.homeScore.setTextColor(context.getResources().getColor(R.color.color_258cda));
            } else if (status == 4) {
                matchViewHolder.awayScore.setTextColor(context.getResources().getColor(R.color.color_258cda));
                matchViewHolder.homeScore.setTextColor(context.getResources().getColor(R.color.color_258cda));
            } else if (status > 4 && status < 8) {
                matchViewHolder.awayScore.setTextColor(context.getResources().getColor(R.color.color_258cda));
                matchViewHolder.homeScore.setTextColor(context.getResources().getColor(R.color.color_258cda));
            } else if (status == -1) {
                matchViewHolder.awayScore.setTextColor(context.getResources().getColor(R.color.black));
                matchViewHolder.homeScore.setTextColor(context.getResources().getColor(R.color.black));
                matchViewHolder.titleBackground.setBackgroundResource(R.drawable.home_sch_basket_black);
            }
            matchViewHolder.awayScore.setText(schedule.home_score+"");
            matchViewHolder.away1st.setText(schedule.home_1st+"");
            matchViewHolder.away2nd.setText(schedule.home_2nd+"");
            matchViewHolder.away3rd.setText(schedule.home_3rd+"");
            matchViewHolder.away4th.setText(schedule.home_4th+"");
            matchViewHolder.homeScore.setText(schedule.away_score+"");
            matchViewHolder.home1st.setText(schedule.away_1st+"");
            matchViewHolder.home2nd.setText(schedule.away_2nd+"");
            matchViewHolder.home3rd.setText(schedule.away_3rd+"");
            matchViewHolder.home4th.setText(schedule.away_4th+"");
            matchViewHolder.away5th.setText(schedule.home_ot + "");
            matchViewHolder.home5th.setText(schedule.away_ot + "");
            // The total appears only when both scores are present. For example, "88" and "95" give
            // "183". Non-numeric scores throw NumberFormatException.
            String scoreText = "";
            if (schedule.home_score != null && !"".equals(schedule.home_score) && schedule.away_score != null && !"".equals(schedule.away_score)) {
                int total = Integer.parseInt(schedule.home_score) + Integer.parseInt(schedule.away_score);
                scoreText = total + "";
            }
            // LiveMatchUtil fills the status text from status, remain_time and the total computed
            // above.
            LiveMatchUtil.updateStatusText(context, status, schedule.remain_time, matchViewHolder.statusText, scoreText);
            // An empty or null explain hides both the divider and the explanation, so rows without
            // notes are shorter.
            if ("".equals(schedule.explain) || schedule.explain == null) {
                matchViewHolder.lineText.setVisibility(View.GONE);
                matchViewHolder.explainText.setVisibility(View.GONE);
                matchViewHolder.explainText.setText("");
            } else {
                matchViewHolder.lineText.setVisibility(View.VISIBLE);
                matchViewHolder.explainText.setVisibility(View.VISIBLE);
                matchViewHolder.explainText.setText(schedule.explain);
            }
            // is_home and is_away choose which score turns color_ff6666. Each bind of such a row
            // posts another refresh task, besides those from refreshPending.
            if (LiveMatchUtil.isAwaitingUpdate(schedule)) {
                if (schedule.is_home) {
                    matchViewHolder.awayScore.setTextColor(context.getResources().getColor(R.color.color_ff6666));
                }
                if (schedule.is_away) {
                    matchViewHolder.homeScore.setTextColor(context.getResources()
                            .getColor(R.color.color_ff6666));
                }
                handler.postDelayed(new PendingRefreshTask(schedule), 10);
            } else {
                matchViewHolder.scheduleRow.setBackgroundColor(context.getResources()
                        .getColor(R.color.color_F5F4F3));
                matchViewHolder.awayScore.setBackgroundResource(R.color.color_F5F4F3);
                matchViewHolder.homeScore.setBackgroundResource(R.color.color_F5F4F3);
            }
            // A fresh touch listener carries this match's id, so a recycled row opens the right
            // detail screen.
            OnTouchListener listener = new BallTouchListener(matchViewHolder,
                    schedule.id);
            childView.setOnTouchListener(listener);
        }
        return childView;
    }

    /**
     * Same title-to-list lookup as getChild.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        String title = groupTitles.get(groupPosition);
        return groupedMatches.get(title).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Null-safe because the list may ask before the first load; the other methods assume
        // loadSchedule has run.
        return groupTitles == null ? 0 : groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Returns null when there are no titles. The expanded icon is set first and swapped for the
     * collapsed one when isExpanded is false, so a recycled header never keeps the wrong icon.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView;
        if (groupTitles.size() == 0) {
            groupView = null;
        } else {
            ViewHolder groupViewHolder;
            if (convertView == null) {
                groupViewHolder = new ViewHolder();
                groupView = inflater.inflate(R.layout.group_layout, null);
                groupViewHolder.groupText = groupView.findViewById(R.id.group_text);
                groupViewHolder.groupImage = groupView.findViewById(R.id.group_img);
                groupView.setTag(groupViewHolder);
            } else {
                groupView = convertView;
                groupViewHolder = (ViewHolder) convertView.getTag();
            }
            groupViewHolder.groupText.setText(groupTitles.get(groupPosition));
            groupViewHolder.groupImage.setImageResource(R.drawable.expanded);
            if (isExpanded == false) {
                groupViewHolder.groupImage.setImageResource(R.drawable.unexpand);
            }
        }
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * This call returns immediately. The model changes only when onSuccess runs with code 0, and
     * every response rebinds the list.
     */
    private void followMatch(boolean isAutoFollow, String focusId, final ScheduleBasketball matchToFollow) {
        // The trailing 2 here matches the 2 passed to FocusStore.saveFocusFromSetResponse below.
        SetFocusTask task = new SetFocusTask(context, isAutoFollow, focusId,2) {

            @Override
            protected void onSuccess(SetFocusResponse response) {
                // On code 0 the shared match object is marked followed and written to
                // OperationDataManager and FocusStore, and the BaskRECEIVER action is broadcast
                // with change set to true. Code 401 opens LoginActivity instead. Any other code
                // changes nothing.
                if (response.code == 0) {

                    matchToFollow.follow_status = "1";
                    OperationDataManager.getInstance().updateBasketballMatch(matchToFollow);
                    FocusStore.saveFocusFromSetResponse(response, 2);
                    Intent intent0 = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
                    intent0.putExtra("change", true);
                    BasketballScheduleAdapter.this.context.sendBroadcast(intent0);

                } else if (response.code == 401) {
                    Intent intent = new Intent();
                    intent.setClass(BasketballScheduleAdapter.this.context, LoginActivity.class);
                    BasketballScheduleAdapter.this.context.startActivity(intent);
                }
                // Runs for every response and rebinds rows so the checkbox matches follow_status
                // again. The match stays in its old section until loadSchedule rebuilds the
                // groups.
                BasketballScheduleAdapter.this.notifyDataSetChanged();
            }
        };
        task.execute();
    }

    /**
     * Mirror of followMatch: on code 0 it sets follow_status to "0" and then stores, saves and
     * broadcasts the same way.
     */
    private void unfollowMatch(boolean isAutoFollow, String focusId, final ScheduleBasketball matchToUnfollow) {
        CancelFocusTask task = new CancelFocusTask(context, isAutoFollow, focusId,2) {

            @Override
            protected void onSuccess(SetFocusResponse response) {
                if (response.code == 0) {
                    matchToUnfollow.follow_status = "0";
                    OperationDataManager.getInstance().updateBasketballMatch(matchToUnfollow);
                    FocusStore.saveFocusFromSetResponse(response, 2);
                    Intent intent0 = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
                    intent0.putExtra("change", true);
                    BasketballScheduleAdapter.this.context.sendBroadcast(intent0);
                } else if (response.code == 401) {
                    Intent intent = new Intent();
                    intent.setClass(BasketballScheduleAdapter.this.context, LoginActivity.class);
                    BasketballScheduleAdapter.this.context.startActivity(intent);
                }
                BasketballScheduleAdapter.this.notifyDataSetChanged();
            }
        };
        task.execute();
    }

    /**
     * One holder type serves both child rows and group headers; each inflate path fills only its
     * own subset of fields, and the others stay null.
     */
    private final class ViewHolder {
        private LinearLayout          scheduleRow;
        private LinearLayout          titleBackground;
        private CheckBox              followCheck;
        private LinearLayout          careLayout;
        private TextView              matchTime;
        private TextView              statusText;
        private TextView              leagueName;
        private TextView              awayName;
        private TextView              homeName;
        private TextView              awayHandicap;
        private TextView              homeHandicap;
        private TextView              awayScore;
        private TextView              homeScore;
        private TextView              away1st;
        private TextView              home1st;
        private TextView              away2nd;
        private TextView              home2nd;
        private TextView              away3rd;
        private TextView              home3rd;
        private TextView              away4th;
        private TextView              home4th;
        private TextView              lineText;
        private TextView              explainText;
        private TextView              groupText;
        private ImageView             groupImage;
        private TextView              away5th;
        private TextView              home5th;

    }

    /**
     * Holds the match and checkbox from the bind that created it, so a click acts on the row as it
     * was last bound.
     */
    private class FollowClickListener implements View.OnClickListener {

        private CheckBox followCheck;
        private ScheduleBasketball match;

        private FollowClickListener(ScheduleBasketball match, CheckBox followCheck) {
            this.followCheck = followCheck;
            this.match = match;
        }

        @Override
        public void onClick(View v) {
            // The checkbox flips before the request completes, and only a response with code 0
            // updates follow_status. Every response rebinds the list, so any other code flips the
            // box back; if the request fails, it stays flipped until the row is bound again. Any
            // follow_status other than "0", including null, takes the unfollow path.
            if ("0".equals(match.follow_status)) {
                followCheck.setChecked(true);
                // Sends true as isAutoFollow and the match id as focusId; the same values are used
                // on the unfollow path.
                followMatch(true, match.id, match);
            } else {
                followCheck.setChecked(false);
                unfollowMatch(true, match.id, match);
            }

        }
    }

    /**
     * Consumes every touch event by returning true, so the row's press feedback and navigation
     * come only from here.
     */
    private class BallTouchListener implements OnTouchListener {

        private ViewHolder holder;
        private String     matchId;

        private BallTouchListener(ViewHolder holder, String matchId) {
            this.holder = holder;
            this.matchId = matchId;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                // A press highlights the row and both score cells in color_FFECD9.
                case MotionEvent.ACTION_DOWN:
                    holder.scheduleRow.setBackgroundColor(context.getResources().getColor(
                        R.color.color_FFECD9));
                    holder.awayScore.setBackgroundResource(R.color.color_FFECD9);
                    holder.homeScore.setBackgroundResource(R.color.color_FFECD9);
                    break;
                // Any up event, including one after a move, restores the neutral colors and opens
                // the detail screen.
                case MotionEvent.ACTION_UP:
                    holder.awayScore.setBackgroundResource(R.color.color_F5F4F3);
                    holder.homeScore.setBackgroundResource(R.color.color_F5F4F3);
                    holder.scheduleRow.setBackgroundColor(context.getResources().getColor(
                        R.color.color_F5F4F3));
                    Intent intent = new Intent();
                    intent.setClass(context, MatchBasketballDetailFragmentActivity.class);
                    // The detail activity receives the match id under the key "mid".
                    intent.putExtra("mid", matchId);
                    context.startActivity(intent);
                    break;
                // A move keeps the highlight in place; only the up event or another action
                // restores it.
                case MotionEvent.ACTION_MOVE:
                    break;

                // Other actions, such as cancel, restore the neutral colors without navigating.
                default:
                    holder.scheduleRow.setBackgroundColor(context.getResources().getColor(
                        R.color.color_F5F4F3));
                    holder.awayScore.setBackgroundResource(R.color.color_F5F4F3);
                    holder.homeScore.setBackgroundResource(R.color.color_F5F4F3);
                    break;
            }
            return true;
        }
    }

    /**
     * One poll chain per posted task. Each run either stops because the screen is finishing,
     * reloads and stops, or reposts itself 10 ms later. When context is not an Activity, only the
     * reload ends the chain.
     */
    private class PendingRefreshTask implements Runnable {
        private ScheduleBasketball match;

        public PendingRefreshTask(ScheduleBasketball match) {
            this.match = match;
        }

        @Override
        public void run() {
            // Once the hosting screen is finishing, the chain ends here.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }

            // The match object is the one captured when the task was posted, so this check sees
            // only changes made to that same object.
            if (!LiveMatchUtil.isAwaitingUpdate(match)) {

                // The reload reads the stored matches for matchDate, so updates written to
                // OperationDataManager elsewhere show up here.
                List<ScheduleBasketball> scheduleList = OperationDataManager.getInstance()
                        .getBasketballMatchesByDate(matchDate);
                // Rebuilds all sections in place; this load runs refreshPending again, which
                // starts new polls for matches still awaiting update.
                loadSchedule(scheduleList, true, matchDate);
                notifyDataSetChanged();
            } else {
                // Reposts this same instance, so the chain keeps its captured match until the
                // match stops awaiting update or the screen finishes.
                handler.postDelayed(this, 10);
            }
        }

    }

}
