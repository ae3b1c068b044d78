/*
 * Adapts a list of odds companies into a single-choice list whose rows show a company name and
 * highlight the currently selected company. loadCompanies first reads three comma-separated id
 * lists from private preferences, one per odds type. It then keeps only the incoming companies
 * whose id is in the list for this adapter's type. When that list is empty, it keeps only
 * companies that CommonUtils.isRecommendedCode accepts. getSelectedCompany applies the same list,
 * or the same default test, to repair the selected id, so it should be called after loadCompanies
 * has filled the three fields.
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

/**
 * 公司变化的详细界面adaper
 *
 */
public class CompanyDetailAdapter extends BaseAdapter {
    /**
     * Each row is a map with string keys "0" to "9"; getView reads only "0" (company id) and "1"
     * (displayed name), and the other keys keep the remaining input columns.
     */
    private List<Map<String, String>> rows;

    private int type = 1;    //代表欧赔信息
    private int selectedIndex = -1;

    private LayoutInflater inflater;
    private Context context;

    private boolean enabled = true;

    /**
     * Holds a company id, compared in getView against each row's "0" value; it may be changed by
     * getSelectedCompany, not only by the setter.
     */
    private String selectedCompany = "";

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Set only by loadCompanies; before the first load they are null, so the comparisons with ""
     * in getSelectedCompany take the non-empty branch.
     */
    private String euroCompanies;
    private String asiaCompanies;
    private String overCompanies;


    public CompanyDetailAdapter(final Context context, final int type) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;

        // This adapter reads from the "company_basketball_prefer" preferences file under the keys
        // euro_company, asia_company and over_company.
        prefs = XSHApplication.instance.getSharedPreferences("company_basketball_prefer", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Creates the empty row list up front so getCount and loadCompanies can rely on a non-null
        // list.
        ensureRows();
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

        final CompanyDetailHolder holder;

        // A recycled row reuses the holder stored in its tag, so the three view lookups run once
        // per inflated view.
        if (convertView == null) {
            holder = new CompanyDetailHolder();
            convertView = this.inflater.inflate(R.layout.odd_detail_item1, null);

            holder.layout = (RelativeLayout) convertView.findViewById(R.id.odd_detail_item1);
            holder.text = (TextView) convertView.findViewById(R.id.odd_detail_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.img);

            convertView.setTag(holder);
        }
        else {
            holder = (CompanyDetailHolder) convertView.getTag();
        }

        // The id goes into the text view's tag so code reading the view can tell which company a
        // row is; the id is then compared with selectedCompany to choose the selected (icon shown,
        // white text, green background) or normal styling.
        holder.text.setText(this.rows.get(position).get("1"));
        holder.text.setTag(this.rows.get(position).get("0"));

        //选中的公司显示为绿色
        if (this.rows.get(position).get("0").equals(this.selectedCompany)) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.text.setTextColor(this.context.getResources().getColor(R.color.white));
            holder.layout.setBackgroundResource(R.color.odd_detail_green);
        }
        else {
            holder.icon.setVisibility(View.GONE);
            holder.text.setTextColor(this.context.getResources().getColor(R.color.color_bottom_gary));
            holder.layout.setBackgroundResource(R.drawable.list_select_color_green);
        }

        return convertView;
    }

    /**
     * Only the constructor calls this, so rows is never null after construction.
     */
    private void ensureRows() {
        if (this.rows == null) {
            this.rows = new ArrayList<Map<String, String>>();
        }
    }

    /**
     * Empties the list in place; the adapter is not notified, so callers refresh the list view
     * themselves.
     */
    public void clearRows() {
        if (this.rows != null) {
            this.rows.clear();
        }
    }

    /**
     * Stores the id as given; it is checked and possibly replaced only when getSelectedCompany is
     * called.
     */
    public void setSelectedCompany(String company) {
        this.selectedCompany = company;
    }

    /**
     * Returns the selected id after making sure it is allowed for this type. With a stored list,
     * an id not found in it is replaced by the list's first entry; for example, stored "3,7" and
     * selected "5" gives "3". Without a stored list, an id failing isRecommendedCode becomes "1".
     * The result is written back into selectedCompany, so later getView calls highlight the
     * repaired id.
     */
    public String getSelectedCompany() {
        if (this.type == 1) {
            if (!"".equals(euroCompanies)) {
                List<String> list = CommonUtils.splitComma(euroCompanies);
                boolean flag = false;

                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(this.selectedCompany)) {
                        flag = true;
                    }
                }

                // The loop does not stop early; flag only records whether any entry matched.
                if (flag == false) {
                    this.selectedCompany = list.get(0);
                }
            }
            else {
                // An empty preference means nothing was saved for this type, so the built-in
                // recommended set decides instead of the saved list.
                if (!CommonUtils.isRecommendedCode(this.selectedCompany, this.type)) {
                    this.selectedCompany = "1";
                }
            }
        }
        else if (this.type == 2) {
            if (!"".equals(asiaCompanies)) {
                List<String> list = CommonUtils.splitComma(asiaCompanies);
                boolean flag = false;

                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(this.selectedCompany)) {
                        flag = true;
                    }
                }

                if (flag == false) {
                    this.selectedCompany = list.get(0);
                }
            }
            else {
                if (!CommonUtils.isRecommendedCode(this.selectedCompany, this.type)) {
                    this.selectedCompany = "1";
                }
            }
        }
        else if (this.type == 3) {
            if (!"".equals(overCompanies)) {
                List<String> list = CommonUtils.splitComma(overCompanies);
                boolean flag = false;

                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(this.selectedCompany)) {
                        flag = true;
                    }
                }

                if (flag == false) {
                    this.selectedCompany = list.get(0);
                }
            }
            else {
                if (!CommonUtils.isRecommendedCode(this.selectedCompany, this.type)) {
                    this.selectedCompany = "1";
                }
            }
        }

        return this.selectedCompany;
    }

    /**
     * Rebuilds rows from the raw company lists, where element 0 of each inner list is the company
     * id. The preferences are reread on every call, so a change saved elsewhere under the same
     * file and keys is picked up on the next load.
     */
    public void loadCompanies(final ArrayList<ArrayList<String>> companies) {

        euroCompanies = prefs.getString("euro_company", "");
        asiaCompanies = prefs.getString("asia_company", "");
        overCompanies = prefs.getString("over_company", "");

        // Clearing first means a reload replaces the rows instead of appending duplicates.
        this.clearRows();

        for (int i = 0; i < companies.size(); i++) {
            // Type 1 rows go through addCompactRow, which expects at least 8 columns; types 2 and
            // 3 go through addRow, which expects at least 10. Any other type adds no rows.
            if (this.type == 1) {
                if (!"".equals(euroCompanies)) {
                    List<String> list = CommonUtils.splitComma(euroCompanies);
                    boolean flag = false;

                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).equals(companies.get(i).get(0))) {
                            flag = true;
                        }
                    }

                    if (flag == true) {
                        this.addCompactRow(companies.get(i));
                    }
                }
                else {
                    // When no list is stored, each company is kept only if its id passes the
                    // recommended-code test for this type.
                    if (CommonUtils.isRecommendedCode(companies.get(i).get(0), this.type)) {
                        this.addCompactRow(companies.get(i));
                    }
                }
            }
            else if (this.type == 2) {
                if (!"".equals(asiaCompanies)) {
                    List<String> list = CommonUtils.splitComma(asiaCompanies);
                    boolean flag = false;

                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).equals(companies.get(i).get(0))) {
                            flag = true;
                        }
                    }

                    if (flag == true) {
                        this.addRow(companies.get(i));
                    }
                }
                else {
                    if (CommonUtils.isRecommendedCode(companies.get(i).get(0), this.type)) {
                        this.addRow(companies.get(i));
                    }
                }
            }
            else if (this.type == 3) {
                if (!"".equals(overCompanies)) {
                    List<String> list = CommonUtils.splitComma(overCompanies);
                    boolean flag = false;

                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).equals(companies.get(i).get(0))) {
                            flag = true;
                        }
                    }

                    if (flag == true) {
                        this.addRow(companies.get(i));
                    }
                }
                else {
                    if (CommonUtils.isRecommendedCode(companies.get(i).get(0), this.type)) {
                        this.addRow(companies.get(i));
                    }
                }
            }
        }
    }

    /**
     * Maps an 8-column input row onto the same 10 keys that addRow fills, leaving "3" and "7"
     * empty, so both kinds of row have one shape.
     */
    private void addCompactRow(final ArrayList<String> row) {
        final Map<String, String> aRow = new HashMap<String, String>();

        aRow.put("0", row.get(0));
        aRow.put("1", row.get(1));
        aRow.put("2", row.get(2));
        aRow.put("3", "");
        aRow.put("4", row.get(3));
        // Only a non-empty time string is passed to TimeFormatter; a null or empty value is stored
        // unchanged.
        if (row.get(4) != null && !"".equals(row.get(4)))
            aRow.put("5", TimeFormatter.formatTime(row.get(4)));
        else
            aRow.put("5", row.get(4));

        aRow.put("6", row.get(5));
        aRow.put("7", "");
        aRow.put("8", row.get(6));
        if (row.get(7) != null && !"".equals(row.get(7)))
            aRow.put("9", TimeFormatter.formatTime(row.get(7)));
        else
            aRow.put("9", row.get(7));

        this.rows.add(aRow);
    }

    /**
     * Copies columns 0 to 9 one-to-one into keys "0" to "9", formatting columns 5 and 9 as times
     * when they are non-empty.
     */
    private void addRow(final ArrayList<String> row) {
        final Map<String, String> aRow = new HashMap<String, String>();

        aRow.put("0", row.get(0));
        aRow.put("1", row.get(1));
        aRow.put("2", row.get(2));
        aRow.put("3", row.get(3));
        aRow.put("4", row.get(4));
        if (row.get(5) != null && !"".equals(row.get(5)))
            aRow.put("5", TimeFormatter.formatTime(row.get(5)));
        else
            aRow.put("5", row.get(5));

        aRow.put("6", row.get(6));
        aRow.put("7", row.get(7));
        aRow.put("8", row.get(8));
        if (row.get(9) != null && !"".equals(row.get(9)))
            aRow.put("9", TimeFormatter.formatTime(row.get(9)));
        else
            aRow.put("9", row.get(9));

        this.rows.add(aRow);
    }

    /**
     * Caches the views of one inflated row so rebinding a recycled view needs no findViewById
     * calls.
     */
    public final class CompanyDetailHolder {
        public TextView text;
        public ImageView icon;
        public RelativeLayout layout;
    }

}
