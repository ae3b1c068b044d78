/*
 * Lists the history of odds for one company as rows of three values plus a publish time. setOdds
 * turns each detail into a map keyed "0" to "3" and picks the fields by type: 1 takes home win,
 * draw and home loss; 2 takes home win, getRangqiu and home loss; 3 takes under, total score and
 * over. getView colors each of the first three values by comparing it with the same column of the
 * next row and shades rows alternately. When fraction display is off, it also rewrites the middle
 * value through setOddText.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.OddDetailResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OddDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Map<String, String>> items;

    /**
     * When false, the middle column is shown in split form by setOddText instead of as stored.
     */
    private boolean showFractions = true;
    private int type = 1;

    public OddDetailAdapter(Context context, int type) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
        ensureItems();
    }

    @Override
    public int getCount() {
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed by position or id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.odd_detail_item2, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.odd_detail_item1);
            holder.value1 = (TextView) convertView.findViewById(R.id.odd_detail_tv1);
            holder.value2 = (TextView) convertView.findViewById(R.id.odd_detail_tv2);
            holder.value3 = (TextView) convertView.findViewById(R.id.odd_detail_tv3);
            holder.value4 = (TextView) convertView.findViewById(R.id.odd_detail_tv4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The next row (position + 1) is the baseline for coloring; the last row has none, so its
        // three values are reset to black.
        if (position < items.size() - 1) {
            colorByComparison(items.get(position + 1).get("0"), items.get(position).get("0"), holder.value1);
            colorByComparison(items.get(position + 1).get("1"), items.get(position).get("1"), holder.value2);
            colorByComparison(items.get(position + 1).get("2"), items.get(position).get("2"), holder.value3);
        } else {
            holder.value1.setTextColor(context.getResources().getColor(R.color.black));
            holder.value2.setTextColor(context.getResources().getColor(R.color.black));
            holder.value3.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Text is set after coloring, and setOddText then overwrites value2's text when fractions
        // are hidden.
        holder.value1.setText(items.get(position).get("0"));
        holder.value2.setText(items.get(position).get("1"));
        holder.value3.setText(items.get(position).get("2"));
        holder.value4.setText(items.get(position).get("3"));
        if (!showFractions) {
            setOddText(items.get(position).get("1"), holder.value2);
        }
        // Even positions get color_E5E5E5 and odd positions color_F4F4F4, so neighbouring rows
        // always differ.
        if (position % 2 == 0) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.color_E5E5E5));
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.color_F4F4F4));
        }

        return convertView;
    }

    // 确保items不空
    private void ensureItems() {
        if (items == null) {
            items = new ArrayList<Map<String, String>>();
        }
    }

    // 清空items
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Compares absolute values: if this row's value (cur) is larger than the next row's (last),
     * the text becomes color_ff9933; smaller gives color_ADD597 and equal gives black. For
     * example, last "1.95" and cur "2.05" gives 1.95 < 2.05, so color_ff9933. A null or empty cur
     * leaves the text color as it was, and a non-numeric value or a null last makes parseDouble
     * throw.
     */
    private void colorByComparison(String last, String cur, TextView tv) {
        if (cur != null && !"".equals(cur)) {
            double oldOdd = Math.abs(Double.parseDouble(last));
            double newOdd = Math.abs(Double.parseDouble(cur));
            if (oldOdd < newOdd) {
                tv.setTextColor(context.getResources().getColor(R.color.color_ff9933));
            } else if (oldOdd > newOdd) {
                tv.setTextColor(context.getResources().getColor(R.color.color_ADD597));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Rewrites quarter values into a two-part form: "0.25" splits into "0" and "25" and becomes
     * "0/0.5", and "1.75" becomes "1.5/2". Values with any other decimal part, or with no dot, are
     * shown unchanged. When the decimal part is 25 or 75, the integer part must parse as an int or
     * parseInt throws.
     */
    private void setOddText(String number, TextView tv) {
        if (number.indexOf(".") != -1) {
            String[] temps = number.split("\\.", -1);
            if (temps[1].equals("25")) {
                number = temps[0] + "/" + Math.abs(Integer.parseInt(temps[0])) + ".5";
            } else if (temps[1].equals("75")) {
                number = temps[0] + ".5" + "/" + (Math.abs(Integer.parseInt(temps[0])) + 1);
            }
        }
        tv.setText(number);
    }

    public void setShowFractions(boolean showFractions) {
        this.showFractions = showFractions;
    }

    public void setOdds(List<OddDetailResponse.OddDetail> details) {
        // Each call replaces every row; an unknown type leaves the list empty.
        ensureItems();
        clearItems();
        if (type == 1) {
            for (int i = 0; i < details.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("0", details.get(i).getHome_team_win_odd());
                map.put("1", details.get(i).getDraw_odd());
                map.put("2", details.get(i).getHome_team_lose_odd());
                // A missing or empty publish time is stored as an empty string, so the time column
                // shows blank.
                if (details.get(i).getPublish_time() != null && !"".equals(details.get(i).getPublish_time())) {
                    map.put("3", TimeFormatter.formatTime(details.get(i).getPublish_time()));
                } else {
                    map.put("3", "");
                }
                items.add(map);
            }
        } else if (type == 2) {
            for (int i = 0; i < details.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("0", details.get(i).getHome_team_win_odd());
                map.put("1", details.get(i).getRangqiu());
                map.put("2", details.get(i).getHome_team_lose_odd());
                if (details.get(i).getPublish_time() != null && !"".equals(details.get(i).getPublish_time())) {
                    map.put("3", TimeFormatter.formatTime(details.get(i).getPublish_time()));
                } else {
                    map.put("3", "");
                }
                items.add(map);
            }
        } else if (type == 3) {
            for (int i = 0; i < details.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("0", details.get(i).getUnder_odd());
                map.put("1", details.get(i).getTotal_score());
                map.put("2", details.get(i).getOver_odd());
                if (details.get(i).getPublish_time() != null && !"".equals(details.get(i).getPublish_time())) {
                    map.put("3", TimeFormatter.formatTime(details.get(i).getPublish_time()));
                } else {
                    map.put("3", "");
                }
                items.add(map);
            }
        }
    }

    public final class ViewHolder {
        public LinearLayout layout;
        public TextView value1;
        public TextView value2;
        public TextView value3;
        public TextView value4;
    }

}
