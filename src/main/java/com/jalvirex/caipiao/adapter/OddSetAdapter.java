/*
 * Shows odds companies with a check box each, so the user can pick which ones are preferred for
 * one type. setCompanies loads the companies, and restoreChecked marks each position from the
 * comma-separated id list for that type, which the constructor reads once from the
 * "company_basketball_prefer" preferences; when that list is empty it uses
 * CommonUtils.isRecommendedCode instead. Clicks on a check box update checkedStates through
 * CheckListener, and saveSelection writes the checked ids back under the type's key. checkedStates
 * is keyed by position, so it has to be rebuilt whenever the items change, which setCompanies
 * does.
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

public class OddSetAdapter extends BaseAdapter {

    /**
     * One map per company with keys "odd_set_name", "id", "is_company" and "is_exchange".
     */
    private List<Map<String, Object>> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Checked state per list position; getView and saveSelection unbox get(i) for each position
     * from 0 up to the count, so every position needs an entry.
     */
    private HashMap<Integer, Boolean> checkedStates;
    private int type = 1;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String euroIds;
    private String asiaIds;
    private String overIds;

    public OddSetAdapter(Context context, int type) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.checkedStates = new HashMap<Integer, Boolean>();
        this.type = type;
        prefs = XSHApplication.instance.getSharedPreferences("company_basketball_prefer", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The saved lists are read only here; saveSelection writes to preferences but does not
        // update these fields.
        euroIds = prefs.getString("euro_company", "");
        asiaIds = prefs.getString("asia_company", "");
        overIds = prefs.getString("over_company", "");
    }

    // 恢复CheckBox状态
    private void restoreChecked() {
        // A company is checked when its id matches an entry of the saved list for the type or,
        // with no saved list, when isRecommendedCode accepts it. Every position gets an explicit
        // true or false, which getView relies on.
        for (int i = 0; i < items.size(); ++i) {
            if (type == 1) {
                if (!"".equals(euroIds)) {
                    List<String> cids = CommonUtils.splitComma(euroIds);
                    boolean flag = false;
                    for (int j = 0; j < cids.size(); j++) {
                        if (cids.get(j).equals(items.get(i).get("id"))) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        getCheckedMap().put(i, true);
                    } else {
                        getCheckedMap().put(i, false);
                    }
                } else{
                    if(CommonUtils.isRecommendedCode((String) items.get(i).get("id"),type)){
                        getCheckedMap().put(i, true);
                    } else {
                        getCheckedMap().put(i, false);
                    }
                }
            } else if (type == 2) {
                if (!"".equals(asiaIds)) {
                    List<String> cids = CommonUtils.splitComma(asiaIds);
                    boolean flag = false;
                    for (int j = 0; j < cids.size(); j++) {
                        if (cids.get(j).equals(items.get(i).get("id"))) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        getCheckedMap().put(i, true);
                    } else {
                        getCheckedMap().put(i, false);
                    }
                } else{
                    if(CommonUtils.isRecommendedCode((String) items.get(i).get("id"),type)){
                        getCheckedMap().put(i, true);
                    } else {
                        getCheckedMap().put(i, false);
                    }
                }
            } else if (type == 3) {
                if (!"".equals(overIds)) {
                    List<String> cids = CommonUtils.splitComma(overIds);
                    boolean flag = false;
                    for (int j = 0; j < cids.size(); j++) {
                        if (cids.get(j).equals(items.get(i).get("id"))) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        getCheckedMap().put(i, true);
                    } else {
                        getCheckedMap().put(i, false);
                    }
                } else{
                    if(CommonUtils.isRecommendedCode((String) items.get(i).get("id"),type)){
                        getCheckedMap().put(i, true);
                    } else {
                        getCheckedMap().put(i, false);
                    }
                }
            }
        }
    }

    public void saveSelection() {
        // Joins the ids of checked positions in index order with commas; for example, checked
        // positions 0 and 2 with ids "3" and "8" give "3,8". With nothing checked, the stored
        // value is an empty string, which a later load treats as no saved list, so the recommended
        // companies are checked again.
        if (type == 1) {
            String cids = "";
            for(int i=0; i<getCheckedMap().size(); i++){
                if(getCheckedMap().get(i)){
                    if(cids.equals("")){
                        cids = (String) items.get(i).get("id");
                    } else {
                        cids += "," + (String) items.get(i).get("id");
                    }
                }
            }
            prefsEditor.putString("euro_company", cids);
        } else if (type == 2) {
            String cids = "";
            for(int i=0; i<getCheckedMap().size(); i++){
                if(getCheckedMap().get(i)){
                    if(cids.equals("")){
                        cids = (String) items.get(i).get("id");
                    } else {
                        cids += "," + (String) items.get(i).get("id");
                    }
                }
            }
            prefsEditor.putString("asia_company", cids);
        } else if (type == 3) {
            String cids = "";
            for(int i=0; i<getCheckedMap().size(); i++){
                if(getCheckedMap().get(i)){
                    if(cids.equals("")){
                        cids = (String) items.get(i).get("id");
                    } else {
                        cids += "," + (String) items.get(i).get("id");
                    }
                }
            }
            prefsEditor.putString("over_company", cids);
        }
        // commit writes synchronously; with an unknown type it commits with no pending edits.
        prefsEditor.commit();
    }

    // 获得CheckBox的选中状态
    public HashMap<Integer, Boolean> getCheckedMap() {
        // Returns the live map, not a copy, so changes made through it affect what is displayed
        // and saved.
        return checkedStates;
    }

    @Override
    public int getCount() {
        return (items != null && items.size() > 0) ? items.size() : 0;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.odd_set_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.odd_set_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.odd_set_cbox);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.odd_set_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText((String) items.get(position).get("odd_set_name"));
        // The box state is set before the new listener is attached, and each bind replaces the
        // listener, so a recycled box reports the position it now shows.
        holder.checkBox.setChecked(getCheckedMap().get(position));
        holder.checkBox.setOnClickListener(new CheckListener(position, holder.checkBox));
        return convertView;
    }

    // 确保items不空
    private void ensureItems() {
        if (items == null) {
            items = new ArrayList<Map<String, Object>>();
        }
    }

    // 清空items
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public void setCompanies(List<CompanyListResponse.Company> companies) {
        ensureItems();
        clearItems();
        for (int i = 0; i < companies.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("odd_set_name", companies.get(i).getName());
            map.put("id", companies.get(i).getId());
            map.put("is_company", companies.get(i).getIs_company());
            map.put("is_exchange", companies.get(i).getIs_exchange());
            items.add(map);
        }
        // Positions change with the new list, so old checked states are cleared before
        // restoreChecked fills them again.
        getCheckedMap().clear();
        restoreChecked();
    }

    public final class ViewHolder {
        public TextView nameView;
        private CheckBox checkBox;
        private LinearLayout layout;
    }

    /**
     * By the time onClick runs, the CheckBox has already toggled itself, so the listener copies
     * that new state into checkedStates; the setChecked calls repeat the current state.
     */
    class CheckListener implements View.OnClickListener {

        private int position;

        private CheckBox checkBox;

        public CheckListener(int position, CheckBox checkBox) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            if (!checkBox.isChecked()) {
                checkBox.setChecked(false);
                getCheckedMap().put(position, false);
            } else {
                checkBox.setChecked(true);
                getCheckedMap().put(position, true);
            }
        }
    }

}
