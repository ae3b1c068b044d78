/*
 * Lists lottery sub-types as text tabs. The row whose lottery_sub_type equals selectedSubType gets
 * the highlighted background and no icon. Each other row shows a marker icon when the shared
 * OperationDataManager singleton holds picks for that sub-type's play. Those picks are recomputed
 * on every getView call from the matching collector or sorter, so the markers follow the shared
 * state only when the list is redrawn. setSubTypes and setSelectedSubType only store values; the
 * caller must refresh the view.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.entity.LotteryTypeEntity;
import com.jalvirex.caipiao.operation.DxfPassCollector;
import com.jalvirex.caipiao.operation.GoalsCollector;
import com.jalvirex.caipiao.operation.GuessWinCounter;
import com.jalvirex.caipiao.operation.HalfPlaySorter;
import com.jalvirex.caipiao.operation.MixturePassSelectionC;
import com.jalvirex.caipiao.operation.MixturePassSelectionD;
import com.jalvirex.caipiao.operation.MixturePassSelectionE;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.ScoreCollector;
import com.jalvirex.caipiao.operation.SfcPlaySorter;

import java.util.List;

public class LotteryTypeAdapter extends BaseAdapter {

	private Context context;
	private List<LotteryTypeEntity.SubType> subTypes;
	/**
	 * Compared against each row's lottery_sub_type parsed as an int. The default 0 highlights a
	 * row only if some sub-type has code 0.
	 */
	private int selectedSubType = 0;

	public LotteryTypeAdapter(Context context, List<LotteryTypeEntity.SubType> subTypes) {
		this.context = context;
		this.subTypes = subTypes;
	}

	/**
	 * Empties the held list in place, which also empties the caller's list because it is the same
	 * object.
	 */
	public void clear() {
		if (subTypes != null) {
			subTypes.clear();
		}
	}

	public void setSubTypes(List<LotteryTypeEntity.SubType> subTypes) {
		this.subTypes = subTypes;
	}

	public void setSelectedSubType(int selectedSubType) {
		this.selectedSubType = selectedSubType;
	}

	@Override
	public int getCount() {
		return subTypes == null ? 0 : subTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return subTypes == null ? null : subTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift if the list changes.
		return subTypes == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (subTypes == null) {
			convertView = null;
		} else {
			// Rows are recycled through the ViewHolder tag, so the text and icon are looked up
			// only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.textview, null);
				holder.text = (TextView) convertView.findViewById(R.id.common_textview);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			/*
			 * 选中项高亮且不显示图标；其他彩种若存在对应数据则显示提示图标
			 */
			if (selectedSubType == Integer.parseInt(subTypes.get(position).lottery_sub_type)) {
				// lottery_sub_type must parse as an int for every row, or NumberFormatException
				// ends getView. The selected row skips all the pick checks below.
				holder.icon.setVisibility(View.GONE);
				holder.text.setBackgroundResource(R.drawable.main_title_o_shap);
			} else if (GoalsCollector.collectSelectedGoalsPlays(OperationDataManager.getInstance().getGoalsInfoMap()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 204) {
				// In each else-if the left operand builds the selected-play collection for its map
				// before the sub-type code is compared. A non-selected row therefore runs every
				// collector in order until one both has picks and matches its code. Each code
				// appears in only one branch, so reordering the branches changes cost, not
				// results.
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (HalfPlaySorter.sortedSelectedPlays(OperationDataManager.getInstance().getHalfInfoMap()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 205) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (SfcPlaySorter.sortedSfcPlays(OperationDataManager.getInstance().getSfcInfoMap()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 402) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (ScoreCollector.collectSelectedScorePlays(OperationDataManager.getInstance().getScoreInfoMap()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 203) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (DxfPassCollector.collectSelectedDxfPlays(OperationDataManager.getInstance().getDxfPassInfoMap()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 403) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (MixturePassSelectionC.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap1()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 206) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (MixturePassSelectionD.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap2()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 301) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (MixturePassSelectionE.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap3()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 401) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (GuessWinCounter.countSelectedGuessWins() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 208) {
				// GuessWinCounter is the only check that takes no map argument and reads its count
				// directly.
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else {
				// Reached by codes with no branch above, and by listed codes whose play currently
				// has no picks. Both get the plain background and no icon.
				holder.icon.setVisibility(View.GONE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_all_shap);
			}

			// The name is set after the branch chain for every row, so a recycled row always shows
			// its own sub-type name.
			holder.text.setText(subTypes.get(position).lottery_sub_name);
		}

		return convertView;
	}

	/**
	 * Cached child views of one tab row, stored as the row view's tag.
	 */
	public class ViewHolder {

		TextView text;
		ImageView icon;

	}

}
