/*
 * Shows a single-choice list of odds companies for one odds kind (type 1, 2 or 3) and highlights
 * the row whose id equals the selected id. setRows copies raw rows into string maps, keeping only
 * companies found in the comma-separated id list saved in the "company_prefer" preferences for
 * that type, or, when that list is empty, only ids accepted by CommonUtils.isValidBetCode.
 * resolveSelectedId then adjusts the selected id by the same rules, using the id lists that
 * setRows loaded, so it should be called after setRows. Neither setter calls notifyDataSetChanged.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.XSHApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OddCompanyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * One map per kept row, keyed "0" to "9" by column index; "0" holds the company id and "1" the
     * displayed name.
     */
    private List<Map<String, String>> items;

    private boolean showAll = true;
    private int type = 1;
    private int selectedIndex = -1;
    /**
     * Id of the highlighted company; getView compares each row's key "0" against it, and
     * resolveSelectedId may replace it.
     */
    private String company_id = "";

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Comma-separated saved company ids for each type, loaded from preferences on each setRows
     * call and null before the first one.
     */
    private String euroIds;
    private String asiaIds;
    private String overIds;

    public OddCompanyAdapter(Context context, int type) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
        // Preferences come from the application instance, not from the context passed in.
        prefs = XSHApplication.instance.getSharedPreferences("company_prefer", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        ensureItems();
    }

    @Override
    public int getCount() {
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed by position or id; getView stores each row's id as the tag of its
        // name view instead.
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
            convertView = inflater.inflate(R.layout.odd_detail_item1, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.odd_detail_item1);
            holder.nameView = (TextView) convertView.findViewById(R.id.odd_detail_tv);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).get("1"));
        holder.nameView.setTag(items.get(position).get("0"));
        // The row matching company_id gets the check image, white text and the green background;
        // every other row resets all three, because a recycled view keeps the previous row's
        // styling.
        if (items.get(position).get("0").equals(company_id)) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.layout.setBackgroundResource(R.color.odd_detail_green);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
            holder.layout.setBackgroundResource(R.drawable.list_select_color_green);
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

    public void setSelectedId(String selectedId) {
        this.company_id = selectedId;
    }

    public String resolveSelectedId() {
        // Each branch keeps company_id if it appears in the saved list for this type and otherwise
        // takes the first saved id; with no saved list it keeps the id only if isValidBetCode
        // accepts it, and otherwise falls back to a fixed id for the type. For example, if euroIds
        // splits into "12" and "40" and company_id is "5", type 1 returns "12".
        if (type == 1) {
            if (!"".equals(euroIds)) {
                List<String> cids = CommonUtils.splitComma(euroIds);
                boolean flag = false;
                for (int j = 0; j < cids.size(); j++) {
                    if (cids.get(j).equals(company_id)) {
                        flag = true;
                    }
                }
                if (!flag) {
                    company_id = cids.get(0);
                }
            }else{
                if(!CommonUtils.isValidBetCode(company_id, type)){
                    company_id = "31";
                }
            }
        } else if (type == 2) {
            if (!"".equals(asiaIds)) {
                List<String> cids = CommonUtils.splitComma(asiaIds);
                boolean flag = false;
                for (int j = 0; j < cids.size(); j++) {
                    if (cids.get(j).equals(company_id)) {
                        flag = true;
                    }
                }
                if (!flag) {
                    company_id = cids.get(0);
                }
            }else{
                if(!CommonUtils.isValidBetCode(company_id, type)){
                    company_id = "7";
                }
            }
        } else if (type == 3) {
            if (!"".equals(overIds)) {
                List<String> cids = CommonUtils.splitComma(overIds);
                boolean flag = false;
                for (int j = 0; j < cids.size(); j++) {
                    if (cids.get(j).equals(company_id)) {
                        flag = true;
                    }
                }
                if (!flag) {
                    company_id = cids.get(0);
                }
            }else{
                if(!CommonUtils.isValidBetCode(company_id, type)){
                    company_id = "19";
                }
            }
        }
        return company_id;
    }

    public void setRows(ArrayList<ArrayList<String>> rows) {
        // The saved lists are reread on every call, so anything written to the same preferences in
        // the meantime takes effect the next time rows are set.
        euroIds = prefs.getString("euro_company", "");
        asiaIds = prefs.getString("asia_company", "");
        overIds = prefs.getString("over_company", "");
        // Old rows are dropped first, so each call replaces the whole list rather than appending
        // to it.
        clearItems();
        for (int i = 0; i < rows.size(); i++) {
            // A row is kept when its first column matches an id in the saved list for the type or,
            // when that list is empty, when isValidBetCode accepts it; kept rows stay in input
            // order, and an unknown type keeps nothing.
            if (type == 1) {
                if (!"".equals(euroIds)) {
                    List<String> cids = CommonUtils.splitComma(euroIds);
                    boolean flag = false;
                    for (int j = 0; j < cids.size(); j++) {
                        if (cids.get(j).equals(rows.get(i).get(0))) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        addRow(rows.get(i));
                    }
                }else{
                    if(CommonUtils.isValidBetCode(rows.get(i).get(0), type)){
                        addRow(rows.get(i));
                    }
                }
            } else if (type == 2) {
                if (!"".equals(asiaIds)) {
                    List<String> cids = CommonUtils.splitComma(asiaIds);
                    boolean flag = false;
                    for (int j = 0; j < cids.size(); j++) {
                        if (cids.get(j).equals(rows.get(i).get(0))) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        addRow(rows.get(i));
                    }
                }else{
                    if(CommonUtils.isValidBetCode(rows.get(i).get(0), type)){
                        addRow(rows.get(i));
                    }
                }
            } else if (type == 3) {
                if (!"".equals(overIds)) {
                    List<String> cids = CommonUtils.splitComma(overIds);
                    boolean flag = false;
                    for (int j = 0; j < cids.size(); j++) {
                        if (cids.get(j).equals(rows.get(i).get(0))) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        addRow(rows.get(i));
                    }
                }else{
                    if(CommonUtils.isValidBetCode(rows.get(i).get(0), type)){
                        addRow(rows.get(i));
                    }
                }
            }
        }
    }

    /**
     * Each row needs at least ten columns, or get throws IndexOutOfBoundsException. Columns 5 and
     * 9 go through TimeFormatter.formatTime when non-empty; null or empty values are copied
     * unchanged.
     */
    private void addRow(ArrayList<String> row) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("0", row.get(0));
        map.put("1", row.get(1));
        map.put("2", row.get(2));
        map.put("3", row.get(3));
        map.put("4", row.get(4));
        if (row.get(5) != null && !"".equals(row.get(5))) {
            map.put("5", TimeFormatter.formatTime(row.get(5)));
        } else {
            map.put("5", row.get(5));
        }
        map.put("6", row.get(6));
        map.put("7", row.get(7));
        map.put("8", row.get(8));
        if (row.get(9) != null && !"".equals(row.get(9))) {
            map.put("9", TimeFormatter.formatTime(row.get(9)));
        } else {
            map.put("9", row.get(9));
        }
        items.add(map);
    }

    public final class ViewHolder {
        public RelativeLayout layout;
        public TextView nameView;
        public ImageView imageView;
    }

}
