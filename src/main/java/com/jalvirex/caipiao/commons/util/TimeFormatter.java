/*
 * Turns server time values into display text and compares or shifts dates. Every method that takes
 * a time string reads it through toDate, which takes a digit string as a timestamp and otherwise
 * tries PATTERNS in order. When nothing parses, format(String, pattern) returns the text as it
 * came. A new SimpleDateFormat is made on each call, so no formatter is shared between calls or
 * threads. All output uses the device's default time zone; only the HTTP-date check parses in GMT.
 */
package com.jalvirex.caipiao.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化工具。服务器的时间是秒级时间戳字符串（13位时按毫秒），少数字段是 "yyyy-MM-dd HH:mm:ss" 文本，
 * 两种都能读。读不出的文本原样返回，null 返回 ""。
 */
public class TimeFormatter {

    /** 缓存的用户资料超过7天未读取即过期 */
    private static final long EXPIRE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Order matters: DateFormat.parse(String) needs only a leading match, so "yyyy-MM-dd" listed
     * first would accept a full date-time and drop its time.
     */
    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    private static Date toDate(String time) {
        if (time == null) {
            return null;
        }
        String s = time.trim();
        // At most 18 digits always fits in a long, so parseLong cannot overflow; longer digit runs
        // fall through to the patterns and end as null.
        if (s.matches("\\d{1,18}")) {
            long t = Long.parseLong(s);
            // Ten digits such as 1500000000 are seconds and become 1500000000000 ms; thirteen or
            // more are used as milliseconds.
            return new Date(s.length() >= 13 ? t : t * 1000);
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
            } catch (ParseException e) {
                // 试下一个格式
            }
        }
        return null;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static String format(String time, String pattern) {
        Date date = toDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        return format(date, pattern);
    }

    /** 时间戳转 "MM-dd HH:mm" */
    public static String formatTime(String time) {
        return format(time, "MM-dd HH:mm");
    }

    /** 抢红包时间，精确到秒 "HH:mm:ss" */
    public static String formatWinTime(String time) {
        return format(time, "HH:mm:ss");
    }

    /** 截取 [start, end) 的字符，end 超出长度时截到末尾 */
    public static String substring(String s, int start, int end) {
        // A null string or a start at or past the end gives "" instead of throwing, and an end
        // past the length is clipped: ("abc", 1, 10) gives "bc".
        if (s == null || start >= s.length()) {
            return "";
        }
        return s.substring(start, Math.min(end, s.length()));
    }

    /**
     * 足球比赛进行的分钟数。startTime 是本半场开球时间，secondHalf 为下半场（从46分起算）。
     * 上半场超过45分显示 "45+"，下半场超过90分显示 "90+"。
     */
    public static String formatPlayingTime(String startTime, boolean secondHalf) {
        Date start = toDate(startTime);
        if (start == null) {
            return "";
        }
        // Whole minutes elapsed plus one, with a clock behind the kick-off clamped to zero: 30.5
        // minutes in gives 31, and the kick-off itself gives 1.
        long minute = Math.max(0, System.currentTimeMillis() - start.getTime()) / 60000 + 1;
        int limit = secondHalf ? 90 : 45;
        if (secondHalf) {
            minute += 45;
        }
        // The second half adds 45 first, so 50 minutes after the restart is 96, above 90, and
        // shows "90+".
        return minute > limit ? limit + "+" : String.valueOf(minute);
    }

    /** 下拉刷新的“更新于”文字，取当前时间 */
    public static String now() {
        return "更新于 " + format(new Date(), "MM-dd HH:mm");
    }

    /** 红包从 start 到 end 用的时长，例如 "1分5秒" */
    public static String formatDuration(String end, String start) {
        Date e = toDate(end);
        Date s = toDate(start);
        if (e == null || s == null) {
            return "";
        }
        // The end comes first; a start later than the end clamps to "0秒". For example, 3725 s
        // gives "1小时2分5秒", and 65 s gives "1分5秒".
        long seconds = Math.max(0, e.getTime() - s.getTime()) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        String text = (seconds % 60) + "秒";
        if (hours > 0) {
            return hours + "小时" + minutes + "分" + text;
        }
        return minutes > 0 ? minutes + "分" + text : text;
    }

    /** 日期 "yyyy-MM-dd" */
    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String formatDate(String time) {
        return format(time, "yyyy-MM-dd");
    }

    public static Date addDays(int days, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** 标题用的日期，例如 "3月12日 星期四" */
    public static String toTitle(String date) {
        return format(date, "M月d日 EEEE");
    }

    /** 两个时间是否同一天；任一个读不出时为 false */
    public static boolean isSameDay(String a, String b) {
        Date da = toDate(a);
        Date db = toDate(b);
        // Compares yyyy-MM-dd text in the default time zone, so instants an hour apart across
        // midnight are different days.
        return da != null && db != null && formatDate(da).equals(formatDate(db));
    }

    /** later 比 earlier 晚了超过 seconds 秒；任一个读不出时为 true */
    public static boolean exceedsInterval(String later, String earlier, int seconds) {
        Date l = toDate(later);
        Date e = toDate(earlier);
        // The 1000L keeps the product in long arithmetic; the test is strict, so a gap of exactly
        // 60 s with seconds 60 gives false.
        return l == null || e == null || l.getTime() - e.getTime() > seconds * 1000L;
    }

    /** 毫秒时间 lastTime 距今超过7天 */
    public static boolean isExpired(long lastTime) {
        // Strictly greater, so exactly seven days (604800000 ms) still counts as fresh.
        return System.currentTimeMillis() - lastTime > EXPIRE_MILLIS;
    }

    /** HTTP 日期（如 Last-Modified）已早于现在；读不出时也算过期 */
    public static boolean isHttpDateExpired(String httpDate) {
        if (httpDate == null) {
            return true;
        }
        // Locale.US lets the English day and month names parse whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(httpDate).getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            return true;
        }
    }
}
