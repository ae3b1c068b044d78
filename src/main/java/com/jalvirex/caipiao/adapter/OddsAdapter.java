/*
 * Builds the list rows of match odds for one match. loadOdds keeps each raw list whose company
 * code matches the comma-separated choice stored in the "company_prefer" preferences, or passes
 * CommonUtils.isValidBetCode when none is stored. addRow turns each kept list of ten strings into
 * a map keyed "0" to "9". getView shows keys "1" to "9" in the cells of the same number and
 * colours cells 6 to 8 against cells 2 to 4. When showAll is false it also rewrites quarter
 * handicaps in cells 3 and 7. Row clicks reach OnOddClickListener at most once per second.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.MatchOddResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OddsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Rows from addRow, keyed "0" to "9": key "0" is the company code given to the listener, and
	 * "5" and "9" hold formatted times.
	 */
	private List<Map<String, String>> items;
	private boolean showAll = true;
	private String matchId;
	private boolean showDetail = false;
	private int groupIndex;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String euroCompany, asiaCompany, overCompany;
	/**
	 * 1, 2 or 3 picks which preference filters rows in loadOdds; any other value leaves the list
	 * empty. It does not change the cell layout.
	 */
	private int oddsType = 1;
	private MatchOddResponse.Odd odd;
	OnOddClickListener listener;
	private Context context;
	/**
	 * Time of the last accepted click, shared by every row, so one click blocks clicks on all rows
	 * for a second.
	 */
	private long lastClickTime = 0;

	public OddsAdapter(Context context, int oddsType, boolean showDetail, OnOddClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.oddsType = oddsType;
		this.showDetail = showDetail;
		prefs = XSHApplication.instance.getSharedPreferences("company_prefer",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		initItems();
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		OddViewHolder holder;
		if (convertView == null) {
			holder = new OddViewHolder();
			convertView = inflater
					.inflate(R.layout.match_detail_odd_item, null);
			holder.row = (LinearLayout) convertView
					.findViewById(R.id.match_detail_odd_item);
			holder.cell1 = (TextView) convertView
					.findViewById(R.id.match_detail_odd_tv);
			holder.cell2 = (TextView) convertView
					.findViewById(R.id.match_detail_odd_tv12);
			holder.cell3 = (TextView) convertView
					.findViewById(R.id.match_detail_odd_tv13);
			holder.cell4 = (TextView) convertView
					.findViewById(R.id.match_detail_odd_tv14);
			holder.cell5 = (TextView) convertView
					.findViewById(R.id.match_detail_odd_tv15);
			holder.indicator = (TextView) convertView
					.findViewById(R.id.match_detail_odd_tv21);
			holder.cell6 = (TextView) convertView
					.findViewById(R.id.match_detail_odd_tv22);
			holder.cell7 = (TextView) convertView
					.findViewById(R.id.match_detail_odd_tv23);
			holder.cell8 = (TextView) convertView
					.findViewById(R.id.match_detail_odd_tv24);
			holder.cell9 = (TextView) convertView
					.findViewById(R.id.match_detail_odd_tv25);

			convertView.setTag(holder);
		} else {
			holder = (OddViewHolder) convertView.getTag();
		}
		// Each cell is set on every bind, so a recycled view never keeps another position's text.
		// Cells 3 and 7 may be rewritten below.
		holder.cell1.setText(items.get(position).get("1"));
		holder.cell2.setText(items.get(position).get("2"));
		holder.cell3.setText(items.get(position).get("3"));
		holder.cell4.setText(items.get(position).get("4"));
		holder.cell5.setText(items.get(position).get("5"));

		holder.cell6.setText(items.get(position).get("6"));
		holder.cell7.setText(items.get(position).get("7"));
		holder.cell8.setText(items.get(position).get("8"));
		holder.cell9.setText(items.get(position).get("9"));

		// The indicator appears only when key "6" is non-empty. INVISIBLE keeps its space in the
		// row.
		if (items.get(position).get("6") != null
				&& !"".equals(items.get(position).get("6"))) {
			holder.indicator.setVisibility(View.VISIBLE);
		} else {
			holder.indicator.setVisibility(View.INVISIBLE);
		}
		// Each call compares the pair of keys behind the coloured cell, for example key "2"
		// against key "6" for cell6.
		colorByComparison(items.get(position).get("2"),
				items.get(position).get("6"), holder.cell6);
		colorByComparison(items.get(position).get("3"),
				items.get(position).get("7"), holder.cell7);
		colorByComparison(items.get(position).get("4"),
				items.get(position).get("8"), holder.cell8);

		// Only the shown text changes, since the colours were already chosen from the raw values
		// above. When showAll is true, cells 3 and 7 keep the raw handicaps.
		if (!showAll) {
			formatHandicap(items.get(position).get("3"), holder.cell3);
			formatHandicap(items.get(position).get("7"), holder.cell7);
		}

		if (position % 2 == 0) {
			convertView
					.setBackgroundResource(R.drawable.list_select_color2);
		} else {
			convertView
					.setBackgroundResource(R.drawable.list_select_color3);
		}

		holder.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				long currentTime = Calendar.getInstance().getTimeInMillis();
				// 1秒内忽略重复点击
				if (currentTime - lastClickTime > 1000L) {
					// Only an accepted click moves the window, and the test is strict: with
					// lastClickTime 5000, a click at 6000 is ignored and one at 6001 is delivered.
					lastClickTime = currentTime;
					if (listener != null) {
						listener.onOddClick(items.get(position).get("0"),
								matchId, oddsType, position, groupIndex,
								showDetail, odd);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * 项目数据初始化
	 */
	private void initItems() {
		if (items == null) {
			items = new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * 清空
	 */
	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * Compares absolute values: home below away gives color_ff9933, above gives color_ADD597, and
	 * equal gives black, so "0.5" against "-0.5" is black. A null or empty away returns with the
	 * colour unchanged; otherwise both strings must parse as doubles.
	 */
	private void colorByComparison(String home, String away, TextView textView) {
		if (away == null || "".equals(away)) {
			return;
		}
		double oddHome = Math.abs(Double.parseDouble(home));
		double oddAway = Math.abs(Double.parseDouble(away));
		if (oddHome < oddAway) {
			textView.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
		} else if (oddHome > oddAway) {
			textView.setTextColor(context.getResources().getColor(
					R.color.color_ADD597));
		} else {
			textView.setTextColor(context.getResources().getColor(R.color.black));
		}
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	/**
	 * Rewrites a handicap ending in .25 or .75 as two half-step values and sets it on textView.
	 * "1.25" becomes "1/1.5" and "1.75" becomes "1.5/2". "-0.25" becomes "-0/0.5", because the
	 * left side keeps the sign while the right side uses the absolute integer part. Any other
	 * value, such as "0.5" or "2", is shown as given. cell must not be null.
	 */
	private void formatHandicap(String cell, TextView textView) {
		if (cell.indexOf(".") != -1) {
			String[] items = cell.split("\\.", -1);
			if (items[1].equals("25")) {
				cell = items[0]
						+ "/"
						+ Math.abs(Integer.parseInt(items[0])) + ".5";
			} else if (items[1].equals("75")) {
				int sign = Math.abs(Integer.parseInt(items[0])) + 1;
				cell = items[0] + ".5"
						+ "/" + sign;
			}
		}
		textView.setText(cell);
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public static interface OnOddClickListener {
		/**
		 * 赔率行点击事件
		 */
		public void onOddClick(String oddId, String matchId, int oddsType,
				int position, int groupIndex, boolean showDetail,
				MatchOddResponse.Odd odd);
	}

	/**
	 * Reloads the rows for this match. It reads euro_company, asia_company and over_company
	 * afresh, empties the list, then keeps each raw list whose element 0 appears in the preference
	 * for the current oddsType. When that preference is empty, CommonUtils.isValidBetCode decides.
	 * All three types use addRow. matchId and odd are kept only to be handed back on clicks.
	 */
	public void loadOdds(MatchOddResponse.Odd odd, ArrayList<ArrayList<String>> oddslist,
			String matchId) {
		this.matchId = matchId;
		this.odd = odd;
		euroCompany = prefs.getString("euro_company", "");
		asiaCompany = prefs.getString("asia_company", "");
		overCompany = prefs.getString("over_company", "");
		clear();
		for (int i = 0; i < oddslist.size(); i++) {
			if (oddsType == 1) {
				if (!"".equals(euroCompany)) {
					List<String> euroCompanies = CommonUtils
							.splitComma(euroCompany);
					boolean isMyCompany = false;
					for (int j = 0; j < euroCompanies.size(); j++) {
						if (euroCompanies.get(j).equals(oddslist.get(i).get(0))) {
							isMyCompany = true;
						}
					}
					if (isMyCompany) {
						addRow(oddslist.get(i));
					}
				} else {
					if (CommonUtils.isValidBetCode(oddslist.get(i).get(0), oddsType)) {
						addRow(oddslist.get(i));
					}
				}
			} else if (oddsType == 2) {
				if (!"".equals(asiaCompany)) {
					List<String> asiaCompanies = CommonUtils
							.splitComma(asiaCompany);
					boolean isMyCompany = false;
					for (int j = 0; j < asiaCompanies.size(); j++) {
						if (asiaCompanies.get(j).equals(oddslist.get(i).get(0))) {
							isMyCompany = true;
						}
					}
					if (isMyCompany) {
						addRow(oddslist.get(i));
					}
				} else {
					if (CommonUtils.isValidBetCode(oddslist.get(i).get(0), oddsType)) {
						addRow(oddslist.get(i));
					}
				}
			} else if (oddsType == 3) {
				if (!"".equals(overCompany)) {
					List<String> overCompanies = CommonUtils
							.splitComma(overCompany);
					boolean isMyCompany = false;
					for (int j = 0; j < overCompanies.size(); j++) {
						if (overCompanies.get(j).equals(oddslist.get(i).get(0))) {
							isMyCompany = true;
						}
					}
					if (isMyCompany) {
						addRow(oddslist.get(i));
					}
				} else {
					if (CommonUtils.isValidBetCode(oddslist.get(i).get(0), oddsType)) {
						addRow(oddslist.get(i));
					}
				}
			}
		}
	}

	/**
	 * Needs at least ten strings and copies them one to one into keys "0" to "9". The times at 5
	 * and 9 pass through TimeFormatter.formatTime when non-empty; null or "" is stored unchanged.
	 */
	private void addRow(ArrayList<String> value) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("0", value.get(0));
		row.put("1", value.get(1));
		row.put("2", value.get(2));
		row.put("3", value.get(3));
		row.put("4", value.get(4));
		if (value.get(5) == null || "".equals(value.get(5))) {
			row.put("5", value.get(5));
		} else {
			row.put("5", TimeFormatter.formatTime(value.get(5)));
		}
		row.put("6", value.get(6));
		row.put("7", value.get(7));
		row.put("8", value.get(8));
		if (value.get(9) == null || "".equals(value.get(9))) {
			row.put("9", value.get(9));
		} else {
			row.put("9", TimeFormatter.formatTime(value.get(9)));
		}
		items.add(row);
	}
	
	/**
	 * Views of one row, stored as the layout's tag; cellN shows map key "N".
	 */
	public final class OddViewHolder {
		public LinearLayout row;
		public TextView cell1;
		public TextView cell2;
		public TextView cell3;
		public TextView cell4;
		public TextView cell5;
		public TextView indicator;
		public TextView cell6;
		public TextView cell7;
		public TextView cell8;
		public TextView cell9;
	}
}
