/*
 * Shows the history of one company's odds as rows of up to three values plus a formatted time.
 * loadRows turns raw lists into maps keyed "0" to "3" according to the odds type. getView compares
 * each row with the one after it to colour the values by change and shades the rows in alternate
 * colours. How the three values are ordered and whether the middle one shows depend on
 * hideSecondColumn and type.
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
import com.jalvirex.caipiao.commons.util.SignFormatter;
import com.jalvirex.caipiao.commons.util.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OddDetailAdapter2 extends BaseAdapter {
    /**
     * Keys "0" to "2" hold the odds values as strings and key "3" holds the formatted time or "".
     */
    private List<Map<String, String>> rows;

    private int type = 1;    //1-欧赔、2-亚盘、3-大小球

    private LayoutInflater inflater;
    private Context context;

    /**
     * With the default of true, the middle value is hidden and the first and third values are
     * swapped on screen.
     */
    private boolean hideSecondColumn = true;

    /**
     * The row list exists from construction, so getCount and getView never see null rows.
     */
    public OddDetailAdapter2(final Context context, final int type) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;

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

        final OddDetailHolder holder;

        if (convertView == null) {
            holder = new OddDetailHolder();
            convertView = this.inflater.inflate(R.layout.odd_detail_item2, null);

            holder.layout = (LinearLayout) convertView.findViewById(R.id.odd_detail_item1);
            holder.firstText = (TextView) convertView.findViewById(R.id.odd_detail_tv1);
            holder.secondText = (TextView) convertView.findViewById(R.id.odd_detail_tv2);
            holder.thirdText = (TextView) convertView.findViewById(R.id.odd_detail_tv3);
            holder.fourthText = (TextView) convertView.findViewById(R.id.odd_detail_tv4);

            convertView.setTag(holder);
        }
        else {
            holder = (OddDetailHolder) convertView.getTag();
        }

        //设置颜色
        if (this.hideSecondColumn == true) {    //具体公司赔率详情,只显示两列数据
            // Each value is compared with the same key in the next row. The last row has nothing
            // to compare with, so it is shown in black.
            if (position < this.rows.size() - 1) {
                this.colorByComparison(this.rows.get(position + 1).get("2"), this.rows.get(position).get("2"), holder.firstText);
                this.colorByComparison(this.rows.get(position + 1).get("1"), this.rows.get(position).get("1"), holder.secondText);
                this.colorByComparison(this.rows.get(position + 1).get("0"), this.rows.get(position).get("0"), holder.thirdText);
            }
            else {
                holder.firstText.setTextColor(this.context.getResources().getColor(R.color.black));
                holder.secondText.setTextColor(this.context.getResources().getColor(R.color.black));
                holder.thirdText.setTextColor(this.context.getResources().getColor(R.color.black));
            }

            // In this mode the columns are shown as "2", "1", "0", reversed from the stored order.
            holder.firstText.setText(this.rows.get(position).get("2"));
            holder.secondText.setText(this.rows.get(position).get("1"));
            holder.thirdText.setText(this.rows.get(position).get("0"));
            holder.fourthText.setText(this.rows.get(position).get("3"));

            // The middle view is hidden here but made visible again in the other branches, so a
            // recycled view always gets the right visibility.
            holder.secondText.setVisibility(View.GONE);
        }
        else {
            if (this.type == 2) {
                //亚盘,比较的是绝对值
                if (position < this.rows.size() - 1) {
                    this.colorByComparison(this.rows.get(position + 1).get("2"), this.rows.get(position).get("2"), holder.firstText);
                    this.colorByComparison(this.rows.get(position + 1).get("1"), this.rows.get(position).get("1"), holder.secondText);
                    this.colorByComparison(this.rows.get(position + 1).get("0"), this.rows.get(position).get("0"), holder.thirdText);
                }
                else {
                    holder.firstText.setTextColor(this.context.getResources().getColor(R.color.black));
                    holder.secondText.setTextColor(this.context.getResources().getColor(R.color.black));
                    holder.thirdText.setTextColor(this.context.getResources().getColor(R.color.black));
                }

                holder.firstText.setText(this.rows.get(position).get("2"));
                // Asian handicap rows show the middle value through SignFormatter.formatSigned;
                // the outer values are shown in the same reversed order as the hidden-column mode.
                holder.secondText.setText(SignFormatter.formatSigned(this.rows.get(position).get("1")));
                holder.thirdText.setText(this.rows.get(position).get("0"));
                holder.fourthText.setText(this.rows.get(position).get("3"));

                holder.secondText.setVisibility(View.VISIBLE);
            }
            else {
                // Type 1 and type 3 rows show the values in stored order "0", "1", "2".
                if (position < this.rows.size() - 1) {
                    this.colorByComparison(this.rows.get(position + 1).get("0"), this.rows.get(position).get("0"), holder.firstText);
                    this.colorByComparison(this.rows.get(position + 1).get("1"), this.rows.get(position).get("1"), holder.secondText);
                    this.colorByComparison(this.rows.get(position + 1).get("2"), this.rows.get(position).get("2"), holder.thirdText);
                }
                else {
                    holder.firstText.setTextColor(this.context.getResources().getColor(R.color.black));
                    holder.secondText.setTextColor(this.context.getResources().getColor(R.color.black));
                    holder.thirdText.setTextColor(this.context.getResources().getColor(R.color.black));
                }

                holder.firstText.setText(this.rows.get(position).get("0"));
                holder.secondText.setText(this.rows.get(position).get("1"));
                holder.thirdText.setText(this.rows.get(position).get("2"));
                holder.fourthText.setText(this.rows.get(position).get("3"));

                // This replaces the middle text set just above with the handicap form built by
                // setHandicapText.
                this.setHandicapText(this.rows.get(position).get("1"), holder.secondText);
                holder.secondText.setVisibility(View.VISIBLE);
            }
        }

        if (position % 2 == 0) //奇数行
            holder.layout.setBackgroundColor(this.context.getResources().getColor(R.color.color_E5E5E5));
        else    //偶数行
            holder.layout.setBackgroundColor(this.context.getResources().getColor(R.color.color_F4F4F4));

        return convertView;
    }

    private void ensureRows() {
        if (this.rows == null) {
            this.rows = new ArrayList<Map<String, String>>();
        }
    }

    public void clearRows() {
        if (this.rows != null) {
            this.rows.clear();
        }
    }

    //按绝对值与下一行比较:变大为橙色,变小为绿色,相等为黑色
    private void colorByComparison(String prevValue, String currValue, TextView t) {
        // Empty current values are skipped, which is why a type 1 row's blank "1" value is left
        // uncoloured. In that case the view keeps whatever colour it had before.
        if (currValue == null || "".equals(currValue))
            return;

        // Absolute values are compared so the sign of a handicap does not affect the colour. For
        // example, next row "1.85" and current "-1.95" give a=1.85 and b=1.95, and since a<b the
        // current value is shown in orange.
        double a = Math.abs(Double.parseDouble(prevValue));
        double b = Math.abs(Double.parseDouble(currValue));

        if (a < b) {
            t.setTextColor(this.context.getResources().getColor(R.color.color_ff9933));
        }
        else if (a > b) {
            t.setTextColor(this.context.getResources().getColor(R.color.color_ADD597));
        }
        else {
            t.setTextColor(this.context.getResources().getColor(R.color.black));
        }
    }

    private void setHandicapText(String val, TextView t) {
        // A value ending in .25 or .75 is rewritten as the pair of neighbouring half-steps: "2.25"
        // becomes "2/2.5" and "2.75" becomes "2.5/3". Values with any other decimal, such as
        // "2.5", or with no dot are shown unchanged. For negative values, the .25 case writes the
        // integer part with its sign first and then its absolute value plus ".5".
        if (val.indexOf(".") != -1) {
            String[] value = val.split("\\.", -1);
            if (value[1].equals("25")) {
                val = value[0] + "/" + Math.abs(Integer.parseInt(value[0])) + ".5";
            }
            else if (value[1].equals("75")) {
                int temp = Math.abs(Integer.parseInt(value[0])) + 1;
                val = value[0] + ".5" + "/" + temp;
            }
        }
        t.setText(val);
    }

    /**
     * The flag is read in getView, so the change appears when rows are next bound.
     */
    public void setHideSecondColumn(boolean enable) {
        this.hideSecondColumn = enable;
    }

    /**
     * Replaces all rows from the raw lists. Type 1 entries need at least 3 elements, and types 2
     * and 3 need at least 4; any other type leaves the list empty.
     */
    public void loadRows(final List<ArrayList<String>> alist) {
        this.ensureRows();

        this.clearRows();

        if (type == 1) {
            for (int i = 0; i < alist.size(); i++) {
                final Map<String, String> aRow = new HashMap<String, String>();

                aRow.put("0", alist.get(i).get(0));
                // Type 1 has no middle value, so "1" is stored as "" and the middle comparison in
                // getView is skipped for these rows.
                aRow.put("1", "");
                aRow.put("2", alist.get(i).get(1));
                // A missing or empty time is stored as "", so getView never sets null text in the
                // fourth column.
                if (alist.get(i).get(2) != null && !"".equals(alist.get(i).get(2))) {
                    aRow.put("3", TimeFormatter.formatTime(alist.get(i).get(2)));
                }
                else {
                    aRow.put("3", "");
                }
                this.rows.add(aRow);
            }
        }
        else if (type == 2) {
            for (int i = 0; i < alist.size(); i++) {
                final Map<String, String> aRow = new HashMap<String, String>();

                aRow.put("0", alist.get(i).get(0));
                aRow.put("1", alist.get(i).get(1));
                aRow.put("2", alist.get(i).get(2));
                if (alist.get(i).get(3) != null && !"".equals(alist.get(i).get(3))) {
                    aRow.put("3", TimeFormatter.formatTime(alist.get(i).get(3)));
                }
                else {
                    aRow.put("3", "");
                }
                this.rows.add(aRow);
            }
        }
        else if (type == 3) {
            for (int i = 0; i < alist.size(); i++) {
                final Map<String, String> aRow = new HashMap<String, String>();

                aRow.put("0", alist.get(i).get(0));
                aRow.put("1", alist.get(i).get(1));
                aRow.put("2", alist.get(i).get(2));
                if (alist.get(i).get(3) != null && !"".equals(alist.get(i).get(3))) {
                    aRow.put("3", TimeFormatter.formatTime(alist.get(i).get(3)));
                }
                else {
                    aRow.put("3", "");
                }

                this.rows.add(aRow);
            }
        }
    }

    /**
     * Holds the five views of one row so recycled views are rebound without lookups.
     */
    public final class OddDetailHolder {
        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
        public TextView fourthText;
        public LinearLayout layout;
    }

}
