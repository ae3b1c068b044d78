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
import com.jalvirex.caipiao.operation.SelectionCache;
import com.jalvirex.caipiao.operation.SubType203Operation;
import com.jalvirex.caipiao.operation.SubType204Operation;
import com.jalvirex.caipiao.operation.SubType205Operation;
import com.jalvirex.caipiao.operation.SubType206Operation;
import com.jalvirex.caipiao.operation.SubType208Operation;
import com.jalvirex.caipiao.operation.SubType301Operation;
import com.jalvirex.caipiao.operation.SubType401Operation;
import com.jalvirex.caipiao.operation.SubType402Operation;
import com.jalvirex.caipiao.operation.SubType403Operation;

import java.util.List;

/**
 * Lists the lottery sub-types. The selected one is highlighted, and other types that already have
 * cached selections get an icon.
 */
public class LotteryTypeAdapter extends BaseAdapter {

	private Context context;
	private List<LotteryTypeEntity.SubType> subTypes;
	/**
	 * Compared with each row's parsed lottery_sub_type. The default 0 highlights nothing unless
	 * some sub-type is "0".
	 */
	private int selectedSubType = 0;

	public LotteryTypeAdapter(Context context, List<LotteryTypeEntity.SubType> subTypes) {
		this.context = context;
		this.subTypes = subTypes;
	}

	/**
	 * The list given to the constructor or setter is held, not copied, so this also empties the
	 * caller's list. Neither clear() nor the setters call notifyDataSetChanged(); the caller has
	 * to.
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
		// Ids are positions, so they shift whenever the list changes.
		return subTypes == null ? 0 : position;
	}

	/**
	 * lottery_sub_type must be numeric, or Integer.parseInt throws NumberFormatException. The
	 * selected check comes first, so the selected row never shows the icon even when it has cached
	 * selections. The later branches each require a distinct type, so their order doesn't change
	 * the result. Each one still parses its cache before comparing the type. Type 208 is tested
	 * with getSelectionCount() instead of parsed data.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (subTypes == null) {
			convertView = null;
		} else {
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
				holder.icon.setVisibility(View.GONE);
				holder.text.setBackgroundResource(R.drawable.main_title_o_shap);
			} else if (SubType204Operation.parseSelections(SelectionCache.getInstance().getSubType204Data()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 204) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (SubType205Operation.parseSelections(SelectionCache.getInstance().getSubType205Data()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 205) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (SubType402Operation.parseSelections(SelectionCache.getInstance().getSubType402Data()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 402) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (SubType203Operation.parseSelections(SelectionCache.getInstance().getSubType203Data()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 203) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (SubType403Operation.parseSelections(SelectionCache.getInstance().getSubType403Data()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 403) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (SubType206Operation.parseSelections(SelectionCache.getInstance().getSubType206Data()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 206) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (SubType301Operation.parseSelections(SelectionCache.getInstance().getSubType301Data()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 301) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (SubType401Operation.parseSelections(SelectionCache.getInstance().getSubType401Data()).size() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 401) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else if (SubType208Operation.getSelectionCount() != 0
					&& Integer.parseInt(subTypes.get(position).lottery_sub_type) == 208) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_h_shap);
			} else {
				// Every branch sets both icon visibility and background, because a recycled row
				// may still carry another row's state.
				holder.icon.setVisibility(View.GONE);
				holder.text.setBackgroundResource(R.drawable.main_title_white_all_shap);
			}

			holder.text.setText(subTypes.get(position).lottery_sub_name);
		}

		return convertView;
	}

	public class ViewHolder {

		TextView text;
		ImageView icon;

	}

}
