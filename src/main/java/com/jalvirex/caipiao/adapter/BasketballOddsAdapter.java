/*
 * Builds the list rows of basketball odds for one match. loadOdds filters each raw list of strings
 * by its company code and turns each kept list into a map keyed "0" to "9". The filter is the
 * comma-separated choice saved in the "company_basketball_prefer" preferences, or
 * CommonUtils.isRecommendedCode when nothing is saved. getView places those keys into nine text
 * cells, in a layout chosen by showAll and oddsType, and colours cells 6 to 8 against the values
 * of cells 2 to 4. A click on a row reaches OnBasketballOddClickListener at most once per second.
 * The list shows nothing until loadOdds has run, and each call rebuilds it from scratch.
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
import com.jalvirex.caipiao.commons.util.SignFormatter;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.MatchBasketballOddResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasketballOddsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Rows built by addRow or addRowAlt, each keyed "0" to "9": key "0" is the company code handed
	 * to the listener, "5" and "9" already hold formatted times, and "3" and "7" are empty for
	 * rows made by addRow.
	 */
	private List<Map<String, String>> basketballItems;
	/**
	 * While true, the default, getView uses the layout that hides cells 3 and 7 and applies no
	 * sign formatting. setShowAll changes it.
	 */
	private boolean showAll = true;
	private boolean showDetail = false;
	private int groupIndex;
	private String matchId;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String euroCompany, asiaCompany, overCompany;
	/**
	 * Chooses both the preference and row builder in loadOdds (1, 2 or 3; any other value adds no
	 * rows) and, when showAll is false, the column order in getView (2 against the rest).
	 */
	private int oddsType = 1;
	private MatchBasketballOddResponse.BasketballOdd odd;
	OnBasketballOddClickListener listener;
	private Context context;
	/**
	 * Time of the last accepted click. It is shared by every row, so a click on any row blocks
	 * clicks on all rows for the next second.
	 */
	private long lastClickTime = 0;
	
	public BasketballOddsAdapter(Context context, int oddsType, boolean showDetail, OnBasketballOddClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.oddsType = oddsType;
		this.showDetail = showDetail;
		// Company choices are read from this store again on each loadOdds call, so a choice saved
		// in the meantime applies from the next load.
		prefs = XSHApplication.instance.getSharedPreferences("company_basketball_prefer",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		initItems();
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return basketballItems != null ? basketballItems.size() : 0;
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
		BasketballOddViewHolder holder;
		// View-holder reuse: a new row inflates the layout once and caches its cells in the tag,
		// and a recycled row reads them back. For that reason the code below sets the text and
		// visibility again on each call, overwriting what the earlier position left.
		if (convertView == null) {
			holder = new BasketballOddViewHolder();
			convertView = inflater
					.inflate(R.layout.match_detail_basketball_odd_item, null);
			holder.row = (LinearLayout) convertView.findViewById(R.id.match_detail_odd_item);
			holder.cell1 = (TextView) convertView.findViewById(R.id.match_detail_odd_tv);
			holder.cell2 = (TextView) convertView.findViewById(R.id.match_detail_odd_tv12);
			holder.cell3 = (TextView) convertView.findViewById(R.id.match_detail_odd_tv13);
			holder.cell4 = (TextView) convertView.findViewById(R.id.match_detail_odd_tv14);
			holder.cell5 = (TextView) convertView.findViewById(R.id.match_detail_odd_tv15);
			holder.indicator = (TextView) convertView.findViewById(R.id.match_detail_odd_tv21);
			holder.cell6 = (TextView) convertView.findViewById(R.id.match_detail_odd_tv22);
			holder.cell7 = (TextView) convertView.findViewById(R.id.match_detail_odd_tv23);
			holder.cell8 = (TextView) convertView.findViewById(R.id.match_detail_odd_tv24);
			holder.cell9 = (TextView) convertView.findViewById(R.id.match_detail_odd_tv25);

			convertView.setTag(holder);
		} else {
			holder = (BasketballOddViewHolder) convertView.getTag();
		}
		
		// With showAll false, cells 3 and 7 are shown. For oddsType 2 the columns are reordered,
		// so cell2 shows key "4" and cell4 shows key "2" (likewise cells 6 and 8), and keys "3"
		// and "7" pass through SignFormatter.formatSigned. Each colour call compares the same pair
		// of keys that the coloured cell displays.
		if (!showAll) {
			holder.cell1.setText(basketballItems.get(position).get("1"));
			if (oddsType == 2) {
				holder.cell2.setText(basketballItems.get(position).get("4"));
				holder.cell4.setText(basketballItems.get(position).get("2"));
				holder.cell6.setText(basketballItems.get(position).get("8"));
				holder.cell8.setText(basketballItems.get(position).get("6"));
				holder.cell3.setText(SignFormatter.formatSigned(basketballItems.get(position).get("3")));
				holder.cell7.setText(SignFormatter.formatSigned(basketballItems.get(position).get("7")));
				colorByComparison(basketballItems.get(position).get("4"),
						basketballItems.get(position).get("8"), holder.cell6);
				colorByComparison(basketballItems.get(position).get("3"),
						basketballItems.get(position).get("7"), holder.cell7);
				colorByComparison(basketballItems.get(position).get("2"),
						basketballItems.get(position).get("6"), holder.cell8);
			} else {
				holder.cell2.setText(basketballItems.get(position).get("2"));
				holder.cell3.setText(basketballItems.get(position).get("3"));
				holder.cell4.setText(basketballItems.get(position).get("4"));
				holder.cell6.setText(basketballItems.get(position).get("6"));
				holder.cell7.setText(basketballItems.get(position).get("7"));
				holder.cell8.setText(basketballItems.get(position).get("8"));
				colorByComparison(basketballItems.get(position).get("2"),
						basketballItems.get(position).get("6"), holder.cell6);
				colorByComparison(basketballItems.get(position).get("3"),
						basketballItems.get(position).get("7"), holder.cell7);
				colorByComparison(basketballItems.get(position).get("4"),
						basketballItems.get(position).get("8"), holder.cell8);
			}
			holder.cell5.setText(basketballItems.get(position).get("5"));
			holder.cell9.setText(basketballItems.get(position).get("9"));
			
			// The indicator appears only when key "6" holds text. INVISIBLE rather than GONE keeps
			// its space in the row.
			if (basketballItems.get(position).get("6") != null
					&& !"".equals(basketballItems.get(position).get("6"))) {
				holder.indicator.setVisibility(View.VISIBLE);
			} else {
				holder.indicator.setVisibility(View.INVISIBLE);
			}
			
			holder.cell3.setVisibility(View.VISIBLE);
			holder.cell7.setVisibility(View.VISIBLE);
		} else {
			holder.cell1.setText(basketballItems.get(position).get("1"));
			holder.cell4.setText(basketballItems.get(position).get("2"));
			holder.cell3.setText(basketballItems.get(position).get("3"));
			holder.cell2.setText(basketballItems.get(position).get("4"));
			holder.cell5.setText(basketballItems.get(position).get("5"));
			holder.cell8.setText(basketballItems.get(position).get("6"));
			holder.cell7.setText(basketballItems.get(position).get("7"));
			holder.cell6.setText(basketballItems.get(position).get("8"));
			holder.cell9.setText(basketballItems.get(position).get("9"));
			
			if (basketballItems.get(position).get("6") != null
					&& !"".equals(basketballItems.get(position).get("6"))) {
				holder.indicator.setVisibility(View.VISIBLE);
			} else {
				holder.indicator.setVisibility(View.INVISIBLE);
			}
			
			colorByComparison(basketballItems.get(position).get("2"),
					basketballItems.get(position).get("6"), holder.cell8);
			colorByComparison(basketballItems.get(position).get("3"),
					basketballItems.get(position).get("7"), holder.cell7);
			colorByComparison(basketballItems.get(position).get("4"),
					basketballItems.get(position).get("8"), holder.cell6);
			
			holder.cell3.setVisibility(View.GONE);
			holder.cell7.setVisibility(View.GONE);
		}

		// Even positions use list_select_color2 and odd ones list_select_color3, which gives
		// alternating row backgrounds.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_select_color2);
		} else {
			convertView.setBackgroundResource(R.drawable.list_select_color3);
		}

		// A new listener is attached on each bind, so the captured position matches the row now
		// shown. The company code itself is read from basketballItems only when the click happens.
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
						// Sends the row's key "0" together with the matchId and odd from the last
						// loadOdds call and the current groupIndex.
						listener.onBasketballOddClick(basketballItems.get(position).get("0"),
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
		if (basketballItems == null) {
			basketballItems = new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * 清空
	 */
	public void clear() {
		if (basketballItems != null) {
			basketballItems.clear();
		}
	}

	/**
	 * Colours textView by comparing the absolute values of two numeric strings: below gives
	 * color_ff9933, above gives color_ADD597, and equal gives black. For example, "-1.5" against
	 * "2.5" compares 1.5 with 2.5 and picks color_ff9933. A null or empty away leaves the colour
	 * as it is; otherwise both strings must parse with Double.parseDouble, which throws
	 * NumberFormatException if they don't.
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

	/**
	 * Read only in getView, so rows already on screen keep their layout until the list binds them
	 * again.
	 */
	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	/**
	 * Kept only to be passed back through the click listener.
	 */
	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public static interface OnBasketballOddClickListener {
		/**
		 * 赔率行点击事件
		 */
		public void onBasketballOddClick(String oddId, String matchId, int oddsType,
				int position, int groupIndex, boolean showDetail,
				MatchBasketballOddResponse.BasketballOdd odd);
	}

	/**
	 * Rebuilds the rows from oddslist for the current oddsType, where element 0 of each inner list
	 * is the company code. If the matching preference (euro_company for 1, asia_company for 2,
	 * over_company for 3) is non-empty, a row is kept only when its code equals an entry of the
	 * comma-split list. Otherwise CommonUtils.isRecommendedCode decides. A code listed twice still
	 * adds the row once, because a match only sets a flag.
	 */
	public void loadOdds(MatchBasketballOddResponse.BasketballOdd odd, ArrayList<ArrayList<String>> oddslist,
			String matchId) {
		this.matchId = matchId;
		this.odd = odd;
		euroCompany = prefs.getString("euro_company", "");
		asiaCompany = prefs.getString("asia_company", "");
		overCompany = prefs.getString("over_company", "");
		// Old rows are dropped before filtering, so the list holds only this call's rows. Nothing
		// here notifies the list view.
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
					if (CommonUtils.isRecommendedCode(oddslist.get(i).get(0), oddsType)) {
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
						addRowAlt(oddslist.get(i));
					}
				} else {
					if (CommonUtils.isRecommendedCode(oddslist.get(i).get(0), oddsType)) {
						addRowAlt(oddslist.get(i));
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
						addRowAlt(oddslist.get(i));
					}
				} else {
					if (CommonUtils.isRecommendedCode(oddslist.get(i).get(0), oddsType)) {
						addRowAlt(oddslist.get(i));
					}
				}
			}
		}
	}

	/**
	 * Flattens a type 1 list of at least eight strings. Elements 0 to 2 go to keys "0" to "2", 3
	 * to "4", 5 to "6" and 6 to "8". The times at 4 and 7 go to "5" and "9" through
	 * TimeFormatter.formatTime, unless null or empty. Keys "3" and "7" are set to "" so getView
	 * and the colour calls find a value there.
	 */
	public void addRow(ArrayList<String> value) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("0", value.get(0));
		row.put("1", value.get(1));
		row.put("2", value.get(2));
		row.put("3", "");
		row.put("4", value.get(3));
		if (value.get(4) == null || "".equals(value.get(4))) {
			row.put("5", value.get(4));
		} else {
			row.put("5", TimeFormatter.formatTime(value.get(4)));
		}
		row.put("6", value.get(5));
		row.put("7", "");
		row.put("8", value.get(6));
		if (value.get(7) == null || "".equals(value.get(7))) {
			row.put("9", value.get(7));
		} else {
			row.put("9", TimeFormatter.formatTime(value.get(7)));
		}
		basketballItems.add(row);
	}
	
	/**
	 * Flattens a list of at least ten strings for types 2 and 3 one to one into keys "0" to "9",
	 * formatting the times at 5 and 9 the same way as addRow.
	 */
	private void addRowAlt(ArrayList<String> value) {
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
		basketballItems.add(row);
	}
	
	/**
	 * Views of one row, cached in the tag of the inflated layout. cellN shows map key "N" only in
	 * the showAll false layout for oddsType 1 and 3.
	 */
	public final class BasketballOddViewHolder {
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
