/*
 * Builds one list row per basketball play held by BasketballAggregator, showing the two team
 * names, a text summary of the options picked for that match, and a dan toggle whose state lives
 * in the shared infoMap. The constructor copies the aggregator's play list once, so later changes
 * there only show up in a new adapter. getView looks up infoMap by each play's event_id for both
 * drawing and clicking. A dan tap flips the entry between UNCHECKED and CHECKED and then informs
 * the optional SelectionListener. The summary opens an SfcDialog, and the right button opens the
 * match detail screen for the event_id.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.module.SfcDialog;
import com.jalvirex.caipiao.operation.BasketballAggregator;
import com.jalvirex.caipiao.operation.DxfPassCollector;
import com.jalvirex.caipiao.operation.MixturePassSelectionE;
import com.jalvirex.caipiao.operation.MixturePassStatusE;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.PlayStatusHelper;
import com.jalvirex.caipiao.operation.SfcPlaySorter;
import com.jalvirex.caipiao.operation.SfcPlayStore;
import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryBasketBallAllInfo;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BasketballDanSelectAdapter extends BaseAdapter {
	private List<GameInfo> items = new ArrayList<GameInfo>();
	private Context context;
	/**
	 * Keyed by event_id and shared with the caller; rows read and overwrite the dan status in
	 * place, so every collected play needs an entry or the status lookup fails.
	 */
	Map<String, LotteryBasketBallAllInfo> infoMap;
	private Handler handler;
	private SelectionListener listener;
	private boolean selectable;

	public BasketballDanSelectAdapter(Context context, Map<String, LotteryBasketBallAllInfo> infoMap,
			Handler handler, boolean selectable) {
		this.context = context;
		this.infoMap = infoMap;
		this.handler = handler;
		this.selectable = selectable;
		// The aggregator is queried again for both the bound and the element on each pass, so it
		// must return the same list in the same order every time.
		for (int i = 0; i < BasketballAggregator.collectBasketballSelections().size(); i++) {
			items.add(BasketballAggregator.collectBasketballSelections().get(i).getPlayInfo());
		}
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectViewHolder holder;
		if (items.size() == 0) {
			convertView = null;
		} else {
			// A new holder per call takes its view references from the tag, so each row's click
			// listeners capture their own holder object and not one shared across recycled rows.
			holder = new SelectViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.lottery_sfc_select_list_item, null);

				holder.leftButton = (ImageView) convertView.findViewById(R.id.lottery_select_list_item_image_left);
				holder.rightButton = (ImageView) convertView.findViewById(R.id.lottery_select_list_item_image_right);
				holder.homeText = (TextView) convertView.findViewById(R.id.lottery_home_team_name);
				holder.guestText = (TextView) convertView.findViewById(R.id.lottery_guest_team_name);
				holder.scoreText = (TextView) convertView.findViewById(R.id.lottery_score_team_textview);
				convertView.setTag(holder);
			} else {
				holder.copyFrom((SelectViewHolder) convertView.getTag());
			}

			final GameInfo gameInfo = items.get(position);
			Logger.log("maps info ---------  %1$s", infoMap.get(gameInfo.event_id));

			holder.homeText.setText(gameInfo.home_name);
			holder.guestText.setText(gameInfo.away_name);
			holder.scoreText.setText(buildSelectedText(gameInfo.event_id));
			holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_666666));
			holder.scoreText.setBackgroundColor(context.getResources().getColor(R.color.color_E5E5E5));

			holder.scoreText.setEnabled(false);
			LotteryDanStatus status = infoMap.get(gameInfo.event_id).getSelectDanStatus();
			// UNCHECKED and CHECKED keep the button tappable with the normal or selected icon; any
			// other status disables it and shows the invalid icon.
			switch (status) {
				case UNCHECKED:
					holder.leftButton.setEnabled(true);
					holder.leftButton.setBackgroundResource(R.drawable.dan_def);
					break;
				case CHECKED:
					holder.leftButton.setEnabled(true);
					holder.leftButton.setBackgroundResource(R.drawable.dan_sel);
					break;

				default:
					holder.leftButton.setEnabled(false);
					holder.leftButton.setBackgroundResource(R.drawable.dan_invalid);
					break;
			}

			holder.leftButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The status is read again at tap time rather than reused from bind time, so
					// the flip starts from whatever the map holds now; other statuses change
					// nothing but still notify the listener.
					LotteryDanStatus status = infoMap.get(gameInfo.event_id).getSelectDanStatus();
					switch (status) {
						case UNCHECKED:
							infoMap.get(gameInfo.event_id).setSelectDanStatus(LotteryDanStatus.CHECKED);
							holder.leftButton.setBackgroundResource(R.drawable.dan_sel);
							break;
						case CHECKED:
							infoMap.get(gameInfo.event_id).setSelectDanStatus(LotteryDanStatus.UNCHECKED);
							holder.leftButton.setBackgroundResource(R.drawable.dan_def);
							break;

						default:
							break;
					}
					notifyDataChanged();
				}
			});
			holder.scoreText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SfcDialog dialog = new SfcDialog(context, gameInfo, handler);
					dialog.show();
				}
			});

			holder.rightButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MatchBasketballDetailFragmentActivity.class);
					intent.putExtra("event_id", gameInfo.event_id);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Package-visible hook that forwards to the listener only when one has been set through
	 * setListener.
	 */
	final void notifyDataChanged() {
		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	/**
	 * Appends a label for each option picked for this match, one section per play family, each
	 * followed by a space, so a non-empty result ends in a space and nothing picked gives an empty
	 * string. Example: mixture options 0 and 2 picked gives matchCodes[0] + " " + matchCodes[2] +
	 * " ".
	 */
	private String buildSelectedText(String key) {
		String selectedText = "";

		List<GameInfo> mixturePass = MixturePassSelectionE
				.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap3());
		// Per-match checks only run when at least one mixture-pass play is picked across all
		// matches; indexes 0 to 3 assume basketball_mixture_pass holds at least four entries.
		if (mixturePass.size() > 0) {
			String[] matchCodes = context.getResources().getStringArray(R.array.basketball_mixture_pass);
			if (MixturePassStatusE.getPlayStatus(key, 0)) {
				selectedText += "" + matchCodes[0] + " ";
			}
			if (MixturePassStatusE.getPlayStatus(key, 1)) {
				selectedText += matchCodes[1] + " ";
			}
			if (MixturePassStatusE.getPlayStatus(key, 2)) {
				selectedText += matchCodes[2] + " ";
			}
			if (MixturePassStatusE.getPlayStatus(key, 3)) {
				selectedText += matchCodes[3] + " ";
			}
		}

		List<GameInfo> dxfPass = DxfPassCollector.collectSelectedDxfPlays(OperationDataManager.getInstance()
				.getDxfPassInfoMap());
		// Same pattern for the dxf family: two options, labels from basketball_dxf.
		if (dxfPass.size() > 0) {
			String[] dxfCodes = context.getResources().getStringArray(R.array.basketball_dxf);
			if (PlayStatusHelper.getPlayStatus(key, 0)) {
				selectedText += dxfCodes[0] + " ";
			}
			if (PlayStatusHelper.getPlayStatus(key, 1)) {
				selectedText += dxfCodes[1] + " ";
			}
		}

		List<GameInfo> sfcSelected = SfcPlaySorter.sortedSfcPlays(OperationDataManager.getInstance().getSfcInfoMap());
		if (sfcSelected.size() > 0) {
			// buildHalfText returns null when no option bit is set, so the sfc section adds
			// nothing then.
			if (this.buildHalfText(key) != null) {
				selectedText += this.buildHalfText(key) + " ";
			}
		}
		return selectedText;
	}

	/**
	 * Reads the match's bit mask, where bit i (0 to 11) selects sfcValue[i], and joins the picked
	 * labels with single spaces. Example: mask 5 (binary 101) gives sfcValue[0] + " " +
	 * sfcValue[2]. Bits above 11 are ignored, and no low bit set returns null.
	 */
	private String buildHalfText(String key) {
		int resultValue3 = SfcPlayStore.getResultValue3(key);

		StringBuilder sb = new StringBuilder();
		Logger.log("half info %1$s", Integer.toString(resultValue3, 2));

		int value = 1;
		if (resultValue3 != 0) {
			String[] sfcValue = context.getResources().getStringArray(R.array.basketball_sfc_value);
			for (int i = 0; i < 12; i++) {
				if ((resultValue3 & (value << i)) != 0) {
					sb.append(sfcValue[i] + " ");
				}
			}
		}
		Logger.log("half info %1$s", sb.toString());
		// Cuts the trailing space left by the loop; an empty builder becomes null rather than an
		// empty string.
		return TextUtils.isEmpty(sb.toString()) ? null : sb.substring(0, sb.toString().length() - 1).toString();
	}

	/**
	 * Holds the five views of one inflated row; copyFrom copies the references only, so both
	 * holders point at the same views.
	 */
	public class SelectViewHolder {
		ImageView leftButton;// 左边胆
		ImageView rightButton;// 右边详情按钮
		TextView homeText;// 主队
		TextView guestText;// 客队
		TextView scoreText;// 比分

		public void copyFrom(SelectViewHolder holder) {
			this.leftButton = holder.leftButton;
			this.rightButton = holder.rightButton;
			this.homeText = holder.homeText;
			this.guestText = holder.guestText;
			this.scoreText = holder.scoreText;
		}
	}
}
