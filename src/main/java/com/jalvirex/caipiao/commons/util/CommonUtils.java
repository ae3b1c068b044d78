/*
 * Gathers static helpers used across the app: validation of names, emails, phones and passwords;
 * width-aware measuring and truncation of strings; span styling for TextViews; formatting of
 * amounts, percents and decimals; sorting of lists by reflection or by match time; and helpers for
 * the keyboard, APK install and app exit. The class has no fields, so each call works only on its
 * arguments and the Android objects passed in. exitApp is the exception: it also touches
 * OperationDataManager, XSHApplication and PrefStore. formatRange builds on formatAmount, which
 * builds on formatDecimal, so any change to the two-decimal padding flows up through both.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MatchesResponse;
import com.jalvirex.caipiao.response.MixturePassResponse;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户验证等工具
 */
public class CommonUtils
{
    /**
     * Accepts either a plain name or an email. Both patterns use matches(), so the whole string
     * must fit one of them. The name pattern allows ASCII letters, digits and CJK ideographs
     * U+4E00 to U+9FA5 plus the listed symbols. The email pattern takes a local part, then either
     * dotted domain labels or a bracketed numeric prefix, and ends in 2 to 4 letters or 1 to 3
     * digits.
     */
    public static boolean isValidNameOrEmail(String s) {
        Pattern pc = Pattern.compile("([\u4e00-\u9fa5\\da-zA-Z-_]+)");
        Pattern pe = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher mc = pc.matcher(s);
        Matcher me = pe.matcher(s);

        return mc.matches() || me.matches();
    }

    /**
     * Counts CJK ideographs U+4E00 to U+9FA5 as two units and every other char as one, then checks
     * min <= length <= max inclusive. For example, "ab中" is 1 + 1 + 2 = 4, so it passes for min 2
     * and max 4. A null string passes whatever the bounds.
     */
    public static boolean isLengthInRange(String s, int min, int max) {
        if (s == null)
            return true;
        int length = 0;
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '一' && chars[i] <= '龥') {
                length += 2;
            }else {
                ++length;
            }
        }
        return length <= max && length >= min;
    }

    /**
     * True only for exactly 11 digits starting with 1. A null argument makes matcher throw; the
     * catch swallows it, so null yields false.
     */
    public static boolean isPhoneNumber(String p) {
        boolean isPhone = false;
        try {
            Pattern pe = Pattern.compile("^1\\d{10}$");
            Matcher me = pe.matcher(p);
            isPhone = me.matches();
        } catch (Exception e) {
        }
        return isPhone;
    }

    /**
     * Accepts 6 to 16 ASCII letters or digits and nothing else, for example "abc123". A null
     * argument is caught and yields false, as in isPhoneNumber.
     */
    public static boolean isValidPassword(String p) {
        boolean isValid = false;
        try {
            Pattern pp = Pattern.compile("[a-zA-Z0-9]{6,16}");
            Matcher mp = pp.matcher(p);
            isValid = mp.matches();
        } catch (Exception e) {
        }
        return isValid;
    }

    /**
     * Maps null to an empty string before calling DesUtils.md5Hex, so null and "" give the same
     * output. Any exception from that call propagates to the caller.
     */
    public static String encodeString(String s) throws Exception {
        return DesUtils.md5Hex(s == null ? "" : s);
    }

    /**
     *  截字处理
     * @param str 需要截字处理的字符串
     * @param length 最大长度
     * @return 处理后的字符串
     */
    public static String ellipsize(String str, int length) {
        // Chars outside 0x00 to 0xFF weigh 1 and the rest weigh 0.5, so length is a budget in
        // wide-char units. A null str throws NullPointerException here.
        char[] chars = str.toCharArray();
        Pattern p = Pattern.compile("[^\\x00-\\xff]");
        int charCount = 0;
        double realChars = 0D;
        for (char pc : chars) {
            charCount++;
            Matcher m = p.matcher(String.valueOf(pc));
            if (m.matches())
                realChars += 1;
            else
                realChars += 0.5D;

            // On the first char that pushes the total past length, keep only the chars before it
            // and append "...". For example, "abcde" with length 2 reaches 2.5 at 'e', charCount
            // drops to 4 and the result is "abcd...". A string that never exceeds the budget is
            // returned unchanged.
            if (realChars > length) {
                str = str.substring(0, --charCount) + "...";
                break;
            }
        }
        return str;
    }

    /**
     * 计算字符串显示占用距离
     *
     * @param str 需要计算的字符串
     * @return 显示宽度
     */
    public static int displayWidth(String str) {
        int width = 0;
        // Chars outside 0x00 to 0xFF count one unit each, and the remaining chars count half a
        // unit, rounded up.
        Pattern p = Pattern.compile("[^\\x00-\\xff]");
        Matcher m = p.matcher(str);
        int chineseCount = 0;
        while (m.find()) {
            chineseCount++;
        }
        int asciiCount = str.length() - chineseCount;

        // Both branches use the same formula; in the odd case one is added first so the halving
        // rounds up. For example, "ab中c" has 1 wide and 3 narrow chars, giving 1 + 4 / 2 = 3.
        if (asciiCount % 2 != 0) { // 奇数时需要处理一下
            asciiCount += 1;
            width = chineseCount + (asciiCount / 2);
        } else {
            width = chineseCount + (asciiCount / 2);
        }
        return width;
    }

    /**
     * Applies a foreground color and an absolute pixel size to content[start, end) and sets the
     * result on view. A color or size of 0 skips that span, so passing both as 0 sets plain text.
     * start and end must lie within content, or setSpan throws.
     */
    public static void setColoredText(TextView view, int color, String content, int start, int end, int size) {
        SpannableStringBuilder textSpan = new SpannableStringBuilder(content);
        if(color!=0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // INCLUSIVE_EXCLUSIVE means text later inserted at start takes the span, while text
            // inserted at end does not.
            textSpan.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (size != 0)
            textSpan.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder textSpan1 = textSpan;
        view.setText(textSpan1);
    }

    /**
     * Unlike setColoredText, the color span is always applied, even when color is 0. Only the size
     * span is optional, and it uses ScaledTextSpan with context and EXCLUSIVE_INCLUSIVE bounds.
     */
    public static void setStyledText(TextView view, int color, String str, int start, int end, int size, Context context) {
        SpannableStringBuilder textSpan = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        textSpan.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (size != 0)
            textSpan.setSpan(new ScaledTextSpan(size, context), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableStringBuilder textSpan1 = textSpan;
        view.setText(textSpan1);
    }

    /**
     * Clears the OperationDataManager caches, marks the application as not running and stores the
     * two preference values, all before System.exit(0) ends the process. These steps must come
     * first because nothing after the exit call runs.
     */
    public static void exitApp(Context context){
        OperationDataManager.getInstance().clearAllCaches();
        XSHApplication.running = false;
        PrefStore.putInt("poolcount",0);
        PrefStore.putBoolean("exitapp",true);

        System.exit(0);
    }

    /**
     * Opens the APK with an ACTION_VIEW intent carrying the package-archive MIME type.
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
     */
    public static void installApk(File apkFile,Context context){
        final Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
        context.startActivity(install);
    }

    /**
     * Sets the list's layout height to the sum of all row heights plus dividers and padding, so
     * every row shows at once. A list without an adapter is left untouched.
     */
    public static void fitListViewHeight(ListView list){
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh with no convertView and measured with 0, 0, which is
            // MeasureSpec.UNSPECIFIED, so each row reports its natural height. Every row is built
            // once per call, so the cost grows with the adapter's count.
            View listItem = listAdapter.getView(i, null, list);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // For example, 3 rows of 100px with 2px dividers and 10px top and bottom padding give 300
        // + 4 + 20 = 324. An empty adapter adds no divider height.
        int height = totalHeight + list.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1) + list.getPaddingTop()+list.getPaddingBottom();
        // The new height only takes effect through setLayoutParams, and requestLayout asks for a
        // fresh layout pass.
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height;
        list.setLayoutParams(params);
        list.requestLayout();
    }

    /**
     * Splits on commas with limit -1 so trailing empty fields are kept: "a,b," gives [a, b, ""]. A
     * string with no comma, including "", gives a one-item list. A null str throws at indexOf.
     */
    public static List<String> splitComma(String str){
        List<String> arr = new ArrayList<>();
        if(str.indexOf(",")!=-1){
            String[] _positions = str.split(",",-1);
            for(int i=0;i<_positions.length;i++)
                arr.add(_positions[i]);
        } else {
            arr.add(str);
        }

        return arr;
    }

    /**
     * True only when code is in the fixed set for type 1, 2 or 3. The sets differ per type, so "3"
     * passes for types 1 and 2 but not for type 3, and any other type gives false. Calling equals
     * on the literals lets a null code return false.
     */
    public static boolean isValidBetCode(String code, int type) {
        return (type == 1 && ("31".equals(code) || "28".equals(code) || "32".equals(code) || "15".equals(code) || "3".equals(code) || "25".equals(code) || "33".equals(code) || "30".equals(code) || "23".equals(code) || "68".equals(code) || "69".equals(code)))
                || (type == 2 && ("7".equals(code) || "3".equals(code) || "4".equals(code) || "2".equals(code) || "1".equals(code)))
                || (type == 3 && ("19".equals(code) || "25".equals(code) || "16".equals(code) || "15".equals(code) || "14".equals(code)));
    }
    /**
     * For type 1 only the listed codes pass, but types 2 and 3 return true for any code, null
     * included. Every other type gives false.
     */
    public static boolean isRecommendedCode(String code, int type) {
        return (type == 1 && ("8".equals(code) || "53".equals(code) || "29".equals(code) || "4".equals(code) || "1".equals(code) || "114".equals(code) || "5".equals(code) || "120".equals(code) || "92".equals(code) || "181".equals(code)))
                || (type == 2)
                || (type == 3);
    }

    /**
     * Sorts in place by reading fieldName reflectively from each element and picking a comparison
     * by the lowercase suffix of the field's type name. For example, java.lang.String becomes
     * java.lang.string and takes the string branch, and both int and java.lang.Integer take the
     * integer branch. An orderBy of null or "ASC" in any case sorts ascending; any other value
     * sorts descending. Collections.sort is stable, so pairs that compare as 0 keep their order.
     */
    public static <T> void sortByField(List<T> list,final String fieldName, final String orderBy) {
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                int flag = 0;
                Field field = null;
                try {
                    try {
                        // getDeclaredField looks only at o1's own class, not its superclasses, and
                        // the lookup repeats on every comparison. A missing field makes every pair
                        // compare as 0, leaving the list in its original order.
                        field = o1.getClass().getDeclaredField(fieldName);
                        field.setAccessible(true);
                        String objSubName = field.getType().getName().toLowerCase();
                        Object value1 = field.get(o1);
                        Object value2 = field.get(o2);
                        boolean asc = (orderBy == null || "ASC".equalsIgnoreCase(orderBy));
                        // The numeric and boolean branches reparse each value from its toString,
                        // so a null field value or unparsable text throws. The outer catch logs
                        // it, and that pair counts as equal.
                        if (objSubName.endsWith("string")) {// String类型
                            String s1 = value1.toString();
                            String s2 = value2.toString();
                            if (asc)
                                flag = s1.compareTo(s2);
                            else
                                flag = s2.compareTo(s1);
                        } else if (objSubName.endsWith("short")) {// short类型
                            Short s1 = Short.parseShort(value1.toString());
                            Short s2 = Short.parseShort(value2.toString());
                            if (asc)
                                flag = s1.compareTo(s2);
                            else
                                flag = s2.compareTo(s1);
                        } else if (objSubName.endsWith("byte")) {// byte类型
                            Byte b1 = Byte.parseByte(value1.toString());
                            Byte b2 = Byte.parseByte(value2.toString());
                            if (asc)
                                flag = b1.compareTo(b2);
                            else
                                flag = b2.compareTo(b1);
                        } else if (objSubName.endsWith("char")) {// char类型
                            Integer c1 = (int) value1.toString().charAt(0);
                            Integer c2 = (int) value2.toString().charAt(0);
                            if (asc)
                                flag = c1.compareTo(c2);
                            else
                                flag = c2.compareTo(c1);
                        } else if (objSubName.endsWith("int")
                                || objSubName.endsWith("integer")) {
                            Integer c1 = Integer.parseInt(value1.toString());
                            Integer c2 = Integer.parseInt(value2.toString());
                            if (asc)
                                flag = c1.compareTo(c2);
                            else
                                flag = c2.compareTo(c1);
                        } else if (objSubName.endsWith("long")) {// long类型
                            Long l1 = Long.parseLong(value1.toString());
                            Long l2 = Long.parseLong(value2.toString());
                            if (asc)
                                flag = l1.compareTo(l2);
                            else
                                flag = l2.compareTo(l1);
                        } else if (objSubName.endsWith("float")) {// float类型
                            Float f1 = Float.parseFloat(value1.toString());
                            Float f2 = Float.parseFloat(value2.toString());
                            if (asc)
                                flag = f1.compareTo(f2);
                            else
                                flag = f2.compareTo(f1);
                        } else if (objSubName.endsWith("double")) {// double类型
                            Double d1 = Double.parseDouble(value1.toString());
                            Double d2 = Double.parseDouble(value2.toString());
                            if (asc)
                                flag = d1.compareTo(d2);
                            else
                                flag = d2.compareTo(d1);
                        } else if (objSubName.endsWith("boolean")) {// boolean类型
                            Boolean b1 = Boolean.parseBoolean(value1.toString());
                            Boolean b2 = Boolean.parseBoolean(value2.toString());
                            if (asc)
                                flag = b1.compareTo(b2);
                            else
                                flag = b2.compareTo(b1);
                        } else if (objSubName.endsWith("date")) {// Date类型
                            // Date and Timestamp values are cast, not parsed, and compared
                            // directly. java.util.Date's type name ends in "date", while
                            // java.sql.Timestamp ends in "timestamp" and reaches its own branch.
                            Date t1 = (Date) value1;
                            Date t2 = (Date) value2;
                            if (asc)
                                flag = t1.compareTo(t2);
                            else
                                flag = t2.compareTo(t1);
                        } else if (objSubName.endsWith("timestamp")) {// Timestamp类型
                            Timestamp t1 = (Timestamp) value1;
                            Timestamp t2 = (Timestamp) value2;
                            if (asc)
                                flag = t1.compareTo(t2);
                            else
                                flag = t2.compareTo(t1);
                        } else {
                            // Any other type must declare its own compareTo taking exactly the
                            // field type. Otherwise the outer catch handles NoSuchMethodException
                            // and the pair compares as 0. Negating the result flips the order for
                            // descending.
                            Method m = field.getType().getDeclaredMethod(
                                    "compareTo", field.getType());
                            m.setAccessible(true);
                            flag = (Integer) m.invoke(value1, value2);
                            if (!asc)
                                flag *= -1;
                        }

                    } catch (NoSuchFieldException e) {
                        String msg = e.getLocalizedMessage();
                        System.out.println("sortList:" + msg);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    String msg = e.getLocalizedMessage();
                    System.out.println("sortList:" + msg);
                    e.printStackTrace();
                }
                return flag;
            }
        });
    }

    /*按比赛时间排序，时间相同时按指定字段排序
    * */
    public static <T> void sortGameInfos(List<T> list, final String field) {
        // Orders GameInfo elements by match_time, and field picks the tie-breaker only when two
        // times are equal. "start_sale_week_no" compares that field, "no" compares it through
        // Integer.valueOf, and any other name falls through to the match_time comparison. Elements
        // that are not GameInfo fail the cast, are logged and compare as 0.
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                int flag = 0;
                try {
                    MixturePassResponse.GameInfo go1 = (MixturePassResponse.GameInfo) o1;
                    MixturePassResponse.GameInfo go2 = (MixturePassResponse.GameInfo) o2;
                    if(go1.match_time.equals(go2.match_time)){
                        if(field.equals("start_sale_week_no")){
                            return go1.start_sale_week_no.compareTo(go2.start_sale_week_no);
                        }
                        if(field.equals("no")){
                            return Integer.valueOf(go1.no).compareTo(Integer.valueOf(go2.no));
                        }
                    }
                    flag = go1.match_time.compareTo(go2.match_time);
                } catch (Exception e) {
                    String msg = e.getLocalizedMessage();
                    System.out.println("sortList:" + msg);
                    e.printStackTrace();
                }
                return flag;
            }
        });
    }

    public static <T> void sortMatchItems(List<T> list) {
        // Follows the same scheme as sortGameInfos for MatchesResponse.Items, with event_no as the
        // fixed tie-breaker for equal match_time values.
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                int flag = 0;
                try {
                    MatchesResponse.Items go1 = (MatchesResponse.Items) o1;
                    MatchesResponse.Items go2 = (MatchesResponse.Items) o2;
                    if(go1.match_time.equals(go2.match_time)){
                        return go1.event_no.compareTo(go2.event_no);
                    }
                    flag = go1.match_time.compareTo(go2.match_time);
                } catch (Exception e) {
                    String msg = e.getLocalizedMessage();
                    System.out.println("sortList:" + msg);
                    e.printStackTrace();
                }
                return flag;
            }
        });
    }

    /**
     * True only when the last comma-separated field is exactly "1". For example, "0,1" gives true,
     * while "1," gives false because the -1 limit keeps the trailing empty field. Null or empty
     * input gives false.
     */
    public static boolean isLastFlagSet(String str){
        if(TextUtils.isEmpty(str))
            return false;

        String[] s = str.split(",",-1);
        if("1".equals(s[s.length-1]))
            return true;

        return false;
    }

    public static boolean isNullOrEmpty(String str) {
        // A string of spaces is not treated as empty.
        if (str == null || "".equals(str))
            return true;
        return false;
    }

    /**
     * 格式化百分比显示
     * @param a
     * @param b
     * @return a/b%
     */
    public static String formatPercent(String a,String b){
        // Parses both strings as int, divides in float, then formats with at least one integer
        // digit and exactly two decimals; for example, "1" and "3" give 33.333 and "33.33%".
        // Non-numeric text throws NumberFormatException, but a zero b does not throw because the
        // division is done in float. The pattern uses the default locale's symbols, so its decimal
        // separator can differ from formatDecimal, which fixes Locale.US.
        DecimalFormat df = new DecimalFormat("##0.00");
        int _a = Integer.parseInt(a);
        int _b = Integer.parseInt(b);
        float percent = (float)_a/(float)_b*100;
        return df.format(percent)+"%";
    }

    public static void showKeyboard(final Handler handler, final View view){
        // Posts the request with zero delay, so it runs on the handler's thread after messages
        // already queued there rather than inside the caller.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        },0);
    }

    public static void hideKeyboard(Context context, View view){
        // Reaches the input method service through the application context. The window token comes
        // from view, so view must be attached to a window for the hide to apply.
        InputMethodManager imm = (InputMethodManager)context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardDelayed(final Context context,final View view, Handler handler){
        // Does the same hide as hideKeyboard, deferred through handler like showKeyboard, and uses
        // context directly rather than its application context.
        handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
       },0);
    }

    public static String formatRange(Context context, double min, double max){
        // Compares min and max after rounding each to two decimals, so 1.001 and 1.004 both become
        // 1.00 and one amount is shown. Otherwise both amounts are joined with "~" and put into
        // the same range string.
        if(Double.parseDouble(CommonUtils.formatDecimal(min,1))==Double.parseDouble(CommonUtils.formatDecimal(max, 1)))
            return context.getString(R.string.lottery_select_result_range,CommonUtils.formatAmount(context, max));
        else
            return context.getString(R.string.lottery_select_result_range,CommonUtils.formatAmount(context, min)+"~"+CommonUtils.formatAmount(context,max));
    }

    public static String formatAmount(Context context,double ins){
        String amount = "0.00";
        // Picks a scale by size. From 100000 up to below 100000000 the value is divided by 10000;
        // from 100000000 up it is divided by 100000000; above 0 and below 100000 it is kept as is.
        // Each case has its own string resource, and 250000 passes "25.00". Zero, negatives and
        // NaN fall through to the literal "0.00".
        if(ins<100000000 && ins>=100000)
            amount = context.getString(R.string.lottery_select_result_range_message, CommonUtils.formatDecimal(ins, 10000));
        else if(ins>=100000000)
            amount = context.getString(R.string.lottery_select_result_range_message2,CommonUtils.formatDecimal(ins,100000000));
        else if(ins<100000 && ins>0)
            amount = context.getString(R.string.lottery_select_result_range_message1,CommonUtils.formatDecimal(ins,1));
        return amount;

    }

    public static String formatDecimal(double ins, int divide){
        // Locale.US fixes '.' as the separator, which the indexOf check below and
        // Double.parseDouble in formatRange rely on. The pattern keeps at most two decimals with
        // DecimalFormat's default HALF_EVEN rounding, and the padding makes it exactly two. For
        // example, 3 becomes "3.00", 2.5 becomes "2.50" and 1.234 becomes "1.23".
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        String formatStr = df.format(ins/divide);
        if(formatStr.indexOf(".")==-1)
            formatStr += ".00";
        else{
            String td = formatStr.substring(formatStr.indexOf(".")+1);
            if(td.length()<2)
                formatStr += "0";
        }
        return formatStr;
    }
}
