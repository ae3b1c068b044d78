/*
 * Shows every odds company as a checkbox row and stores the ticked ones in preferences as a
 * comma-separated id list under the key for this adapter's type. loadCompanies builds the rows and
 * then calls initCheckedStates, which ticks rows from the saved list or, when nothing is saved,
 * from CommonUtils.isValidBetCode. Clicks on a checkbox update checkedStates by row position, and
 * saveCheckedCompanies turns those states back into the id string and commits it. getView reads
 * checkedStates for each position, so loadCompanies must run before the list is shown with any
 * rows.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.CompanyListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赔率公司多选界面adapter
 *
 */
public class CompanySettingAdapter extends BaseAdapter {
    /**
     * Row maps hold the display name, id, is_company and is_exchange values; the id is used as a
     * String in the casts below.
     */
    private List<Map<String, Object>> rows;

    private LayoutInflater inflater;
    private Context context;

    private int type;    //1-欧赔、2-亚盘、3-大小球

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Read once in the constructor. saveCheckedCompanies writes the preferences but does not
     * update these fields, so a later loadCompanies on the same adapter still uses the values read
     * here.
     */
    private String euroCompanies;
    private String asiaCompanies;
    private String overCompanies;

    /**
     * Each adapter's own states. Keys are row positions.
     */
    private HashMap<Integer, Boolean> checkedStates;

    public CompanySettingAdapter(final Context context, final int type) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        checkedStates = new HashMap<Integer, Boolean>();
        this.type = type;

        // This adapter uses the "company_prefer" preferences file.
        prefs = XSHApplication.instance.getSharedPreferences("company_prefer", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        euroCompanies = prefs.getString("euro_company", "");
        asiaCompanies = prefs.getString("asia_company", "");
        overCompanies = prefs.getString("over_company", "");
    }

    /**
     * Rebuilds one Boolean per row position. With a saved list, a row is ticked if and only if its
     * id appears in that list. With no saved list, a row is ticked if isValidBetCode accepts its
     * id for this type. Because every position gets an entry, getView and saveCheckedCompanies can
     * unbox get(i) without a missing key.
     */
    private void initCheckedStates() {
        getCheckedStates().clear();
        for (int i = 0; i < this.rows.size(); i++) {
            if (this.type == 1) {
                if (!"".equals(this.euroCompanies)) {
                    List<String> list = CommonUtils.splitComma(this.euroCompanies);
                    boolean flag = false;

                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).equals(this.rows.get(i).get("id"))) {
                            flag = true;
                        }
                    }

                    if (flag == true) {
                        getCheckedStates().put(i, true);
                    }
                    else {
                        getCheckedStates().put(i, false);
                    }
                }
                else {
                    // This default is used only when nothing has been saved yet for this type.
                    if (CommonUtils.isValidBetCode((String) this.rows.get(i).get("id"), this.type)) {
                        getCheckedStates().put(i, true);
                    }
                    else {
                        getCheckedStates().put(i, false);
                    }
                }
            }
            else if (this.type == 2) {
                if (!"".equals(this.asiaCompanies)) {
                    List<String> list = CommonUtils.splitComma(this.asiaCompanies);
                    boolean flag = false;

                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).equals(this.rows.get(i).get("id"))) {
                            flag = true;
                        }
                    }

                    if (flag == true) {
                        getCheckedStates().put(i, true);
                    }
                    else {
                        getCheckedStates().put(i, false);
                    }
                }
                else {
                    if (CommonUtils.isValidBetCode((String) this.rows.get(i).get("id"), this.type)) {
                        getCheckedStates().put(i, true);
                    }
                    else {
                        getCheckedStates().put(i, false);
                    }
                }
            }
            else if (this.type == 3) {
                if (!"".equals(this.overCompanies)) {
                    List<String> list = CommonUtils.splitComma(this.overCompanies);
                    boolean flag = false;

                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).equals(this.rows.get(i).get("id"))) {
                            flag = true;
                        }
                    }

                    if (flag == true) {
                        getCheckedStates().put(i, true);
                    }
                    else {
                        getCheckedStates().put(i, false);
                    }
                }
                else {
                    if (CommonUtils.isValidBetCode((String) this.rows.get(i).get("id"), this.type)) {
                        getCheckedStates().put(i, true);
                    }
                    else {
                        getCheckedStates().put(i, false);
                    }
                }
            }
        }
    }

    /**
     * Joins the ids of the ticked rows in position order. For example, ids A, B and C ticked true,
     * false, true give "A,C", and no ticked rows give "". The loop relies on checkedStates keys
     * running from 0 to size-1, one for each entry in rows.
     */
    public void saveCheckedCompanies() {
        if (this.type == 1) {
            String selected = "";

            for (int i = 0; i < getCheckedStates().size(); i++) {
                if (getCheckedStates().get(i)) {
                    selected = selected.equals("") ? (String) this.rows.get(i).get("id") :
                            (selected + "," + (String) this.rows.get(i).get("id"));
                }
            }

            this.prefsEditor.putString("euro_company", selected);
        }
        else if (this.type == 2) {
            String selected = "";

            for (int i = 0; i < getCheckedStates().size(); i++) {
                if (getCheckedStates().get(i)) {
                    selected = selected.equals("") ? (String) this.rows.get(i).get("id") :
                            (selected + "," + (String) this.rows.get(i).get("id"));
                }
            }

            this.prefsEditor.putString("asia_company", selected);
        }
        else if (this.type == 3) {
            String selected = "";

            for (int i = 0; i < getCheckedStates().size(); i++) {
                if (getCheckedStates().get(i)) {
                    selected = selected.equals("") ? (String) this.rows.get(i).get("id") :
                            (selected + "," + (String) this.rows.get(i).get("id"));
                }
            }

            this.prefsEditor.putString("over_company", selected);
        }
        // commit writes synchronously, so the saved list is in place when this method returns.
        this.prefsEditor.commit();
    }

    /**
     * Returns the live map, not a copy; changes made by callers affect what getView shows and what
     * saveCheckedCompanies stores.
     */
    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public int getCount() {
        return this.rows != null ? this.rows.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final CompanySettingHolder holder;

        if (convertView == null) {
            holder = new CompanySettingHolder();
            convertView = this.inflater.inflate(R.layout.odd_set_item, null);

            holder.name = (TextView) convertView.findViewById(R.id.odd_set_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.odd_set_cbox);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.odd_set_layout);

            convertView.setTag(holder);
        }
        else {
            holder = (CompanySettingHolder) convertView.getTag();
        }

        holder.name.setText((String) this.rows.get(position).get("odd_set_name"));
        // Rebinding from the map rather than the view keeps recycled checkboxes from showing
        // another row's state.
        holder.checkBox.setChecked(getCheckedStates().get(position));
        // A new listener is attached on every bind so that it captures this position, not the
        // position the recycled view had before.
        holder.checkBox.setOnClickListener(new CheckChangeListener(position, holder.checkBox));

        return convertView;
    }

    private void ensureRows() {
        if (this.rows == null) {
            this.rows = new ArrayList<Map<String, Object>>();
        }
    }

    public void clearRows() {
        if (this.rows != null) {
            this.rows.clear();
        }
    }

    //加载数据
    public void loadCompanies(final List<CompanyListResponse.Company> data) {
        // rows is created lazily here, so getCount returns 0 until the first load.
        this.ensureRows();

        this.clearRows();

        for (int i = 0; i < data.size(); i++) {
            final Map<String, Object> aRow = new HashMap<String, Object>();

            aRow.put("odd_set_name", data.get(i).getName());
            aRow.put("id", data.get(i).getId());
            aRow.put("is_company", data.get(i).getIs_company());
            aRow.put("is_exchange", data.get(i).getIs_exchange());

            this.rows.add(aRow);
        }

        // Runs after rows are filled, because the checked states are indexed by these row
        // positions.
        this.initCheckedStates();
    }

    /**
     * The private fields are still reachable from the outer adapter, since it is the enclosing
     * class.
     */
    public final class CompanySettingHolder {
        public TextView name;
        private CheckBox checkBox;
        private LinearLayout layout;
    }

    class CheckChangeListener implements View.OnClickListener {
        private int position;
        private CheckBox checkBox;

        public CheckChangeListener(int position, CheckBox checkBox) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // The click has already toggled the checkbox, so this handler copies its new state
            // into checkedStates for the captured position.
            if (!checkBox.isChecked()) {
                checkBox.setChecked(false);
                getCheckedStates().put(position, false);
            }
            else {
                checkBox.setChecked(true);
                getCheckedStates().put(position, true);
            }
        }
    }

}
