/*
 * Turns match status codes, given as strings or ints, into display text and into live, finished
 * and highlight decisions for football and basketball lists. Every code goes through toInt, so
 * input that can't be parsed falls into the default branches. Highlighting relies on needHight and
 * hightTime set by push handling: isHighlighting holds for 30 seconds after hightTime. The pending
 * checks add justFinish to this, so a match that just finished stays listed until that window
 * ends.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.widget.TextView;

import com.jalvirex.caipiao.response.MatchesResponse;
import com.jalvirex.caipiao.response.ScheduleBasketball;
import com.jalvirex.caipiao.response.ScheduleResponse.MessageRes.Schedule;

import java.util.List;

/**
 * 比赛状态工具。
 * 足球状态：1-3、8 完场，4 未开赛，5 上半场，6 下半场，7 中场，10 取消，11 待定，12 腰斩，13 中断，14 推迟。
 * 篮球状态：0 未开赛，1-4 第一至四节，50 中场，5-7 加时，-1 完场，-2 待定。
 * 推送改变比分或状态时置 needHight 并记下 hightTime，之后一段时间内高亮；完场推送另置 justFinish。
 */
public class LiveMatchUtil {

    /** 推送带来的比分、状态变化高亮30秒 */
    private static final long HIGHLIGHT_MILLIS = 30 * 1000;

    /**
     * Indexed by basketball status minus one, so codes 1 to 4 pick these entries.
     */
    private static final String[] QUARTERS = { "第一节", "第二节", "第三节", "第四节" };

    private static boolean isHighlighting(boolean needHight, long hightTime) {
        // For example, a hightTime 20 seconds ago is still highlighted, but one 31 seconds ago is
        // not.
        return needHight && System.currentTimeMillis() - hightTime < HIGHLIGHT_MILLIS;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            // Null, blank or non-numeric text raises NullPointerException or
            // NumberFormatException, both RuntimeExceptions. Either becomes MIN_VALUE, which
            // matches no case and so gives "" or false.
            return Integer.MIN_VALUE;
        }
    }

    /** 足球状态文字 */
    public static String getStatusText(String status) {
        switch (toInt(status)) {
            case 1: case 2: case 3: case 8: return "完场";
            case 4: return "未开赛";
            case 5: return "上半场";
            case 6: return "下半场";
            case 7: return "中场";
            case 10: return "取消";
            case 11: return "待定";
            case 12: return "腰斩";
            case 13: return "中断";
            case 14: return "推迟";
            default: return "";
        }
    }

    /** 篮球状态文字，比赛中带上本节剩余时间，例如 "第三节 05:12" */
    public static String getRemainTimeText(String status, String remainTime) {
        int code = toInt(status);
        String text;
        if (code >= 1 && code <= 4) {
            text = QUARTERS[code - 1];
        } else if (code >= 5 && code <= 7) {
            // Overtime is counted from 1: code 5 gives 加时1 and code 7 gives 加时3.
            text = "加时" + (code - 4);
        } else {
            // These codes return before remainTime is appended, so only quarters and overtime show
            // a clock.
            switch (code) {
                case 0: return "未开赛";
                case 50: return "中场";
                case -1: return "完场";
                case -2: return "待定";
                default: return "";
            }
        }
        return remainTime == null || remainTime.length() == 0 ? text : text + " " + remainTime;
    }

    /** 把篮球状态写进 view；mode 区分调用的页面，文字相同 */
    public static void applyStatus(Context context, int status, String remainTime, TextView view, int mode) {
        // context and mode are unused; the text depends only on status and remainTime.
        view.setText(getRemainTimeText(String.valueOf(status), remainTime));
    }

    /** 篮球状态写进 view，有总分时接在后面 */
    public static void updateStatusText(Context context, int status, String remainTime, TextView view, String totalScore) {
        String text = getRemainTimeText(String.valueOf(status), remainTime);
        view.setText(totalScore == null || totalScore.length() == 0 ? text : text + " 总分" + totalScore);
    }

    /** 足球比赛是否在上半场或下半场（计时中） */
    public static boolean isLiveMatch(Schedule schedule) {
        // Halftime (7) is not counted here, unlike in isLive, where football codes 5 to 7 are all
        // live.
        return "5".equals(schedule.state) || "6".equals(schedule.state);
    }

    public static boolean hasLiveMatch(List<Schedule> schedules) {
        for (Schedule schedule : schedules) {
            if (isLiveMatch(schedule)) {
                return true;
            }
        }
        return false;
    }

    /** 完场：足球 1-3、8，篮球（type 2）-1 */
    public static boolean isFinished(MatchesResponse.Items item) {
        int code = toInt(item.status);
        // Type 2 means basketball; every other type uses the football codes.
        if (item.type == 2) {
            return code == -1;
        }
        return (code >= 1 && code <= 3) || code == 8;
    }

    /** 比赛中：足球 5-7，篮球 1-7、50 */
    public static boolean isLive(MatchesResponse.Items item) {
        int code = toInt(item.status);
        if (item.type == 2) {
            return (code >= 1 && code <= 7) || code == 50;
        }
        return code >= 5 && code <= 7;
    }

    /** 列表留下未完场的比赛，刚完场的在高亮期内也留下 */
    public static boolean shouldAdd(MatchesResponse.Items item) {
        // For example, a football match with status 8, justFinish set and hightTime 10 seconds ago
        // is kept. Forty seconds later shouldAdd turns false and shouldRemove turns true.
        return !isFinished(item) || isStatusPending(item);
    }

    public static boolean shouldRemove(MatchesResponse.Items item) {
        return !shouldAdd(item);
    }

    /** 推送更新要有比赛 id 才能对上列表里的比赛 */
    public static boolean shouldUpdate(MatchesResponse.Items item) {
        return item.id != null && item.id.length() > 0;
    }

    /** 刚完场、还在高亮期内：到期后列表要再筛一次 */
    public static boolean isStatusPending(MatchesResponse.Items item) {
        // Both justFinish and an active highlight are needed; a recent score change alone doesn't
        // keep a finished match.
        return item.justFinish && isHighlighting(item.needHight, item.hightTime);
    }

    /** 比分刚变化，处在高亮期内 */
    public static boolean isScoreHighlighted(MatchesResponse.Items item) {
        return isHighlighting(item.needHight, item.hightTime);
    }

    public static boolean isBought(Schedule schedule) {
        // Only the exact string "1" counts as bought.
        return "1".equals(schedule.buy_status);
    }

    /** 足球比赛刚有推送的变化，处在高亮期内 */
    public static boolean isInProgress(Schedule schedule) {
        return isHighlighting(schedule.needHight, schedule.hightTime);
    }

    /** 篮球比赛刚有推送的变化，处在高亮期内 */
    public static boolean isAwaitingUpdate(ScheduleBasketball schedule) {
        return isHighlighting(schedule.needHight, schedule.hightTime);
    }

    /** 篮球比赛刚完场、还在高亮期内：仍排在进行中一组 */
    public static boolean isAbandonedMatch(ScheduleBasketball schedule) {
        // The basketball counterpart of isStatusPending: it needs justFinish plus an active
        // highlight.
        return schedule.justFinish && isAwaitingUpdate(schedule);
    }
}
