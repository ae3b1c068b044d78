/*
 * Lists the matches that already hold score selections and lets the user toggle each one's 胆 mark,
 * reopen its score dialog or open its detail screen. The set of rows is fixed when the adapter is
 * built from infoMap, while the score text is re-read from ScoreHelper each time a row binds.
 * infoMap is keyed by event_id and held by reference, so the 胆 toggle's writes to it are visible
 * to whoever passed it in. After every toggle click the SelectionListener, if set, is told that
 * the selection changed.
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
import com.jalvirex.caipiao.module.MixtureScoreDialog;
import com.jalvirex.caipiao.operation.ScoreCollector;
import com.jalvirex.caipiao.operation.ScoreHelper;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LotteryScoreSelectAdapter extends BaseAdapter {
	private List<MixturePassResponse.GameInfo> games = new ArrayList<MixturePassResponse.GameInfo>();
	private Context context;
	/**
	 * Selection info per event_id. Every listed game needs an entry here, because getView and the
	 * 胆 click read it without a null check.
	 */
	Map<String, LotteryScoreInfo> infoMap;
	private SelectionListener callback;
	private Handler handler;
	public LotteryScoreSelectAdapter(Context context, Map<String, LotteryScoreInfo> infoMap, Handler handler) {
		this.context = context;
		this.infoMap = infoMap;
		this.handler = handler;
		// The rows are fixed at this point; nothing else in the adapter adds to or removes from
		// games.
		games.addAll(ScoreCollector.collectSelectedScorePlays(infoMap));
	}

	public void setCallback(SelectionListener callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int i) {
		return games.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if(games.size() == 0) {
			view = null;
		} else {
			// A new holder is made on each bind, filled from fresh views or copied from the tagged
			// one; the 胆 click listener below captures it.
			ViewHolder holder = new ViewHolder();
			if(view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.lottery_score_select_list_item, null);
				holder.leftImage = (ImageView) view.findViewById(R.id.lottery_select_list_item_image_left);
				holder.rightImage = (ImageView) view.findViewById(R.id.lottery_select_list_item_image_right);
				holder.homeTeam = (TextView) view.findViewById(R.id.lottery_home_team_name);
				holder.guestTeam = (TextView) view.findViewById(R.id.lottery_guest_team_name);
				holder.scoreText = (TextView) view.findViewById(R.id.lottery_score_team_textview);
				view.setTag(holder);
			} else {
				holder.copyFrom((ViewHolder) view.getTag());
			}

			final MixturePassResponse.GameInfo game = games.get(i);
			holder.homeTeam.setText(game.home_team);
			holder.guestTeam.setText(game.guest_team);
			holder.scoreText.setText(formatResult(game.event_id));

			//胆
			DanStatus.LotteryDanStatus curDanStatu = infoMap.get(game.event_id).getSelectDanStatus();
			switch(curDanStatu) {
				case UNCHECKED:
					holder.leftImage.setEnabled(true);
					holder.leftImage.setBackgroundResource(R.drawable.dan_def);
					break;
				case CHECKED:
					holder.leftImage.setEnabled(true);
					holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
					break;
				default:
					holder.leftImage.setEnabled(false);
					holder.leftImage.setBackgroundResource(R.drawable.dan_invalid);
					break;
			}

			//胆 按键
			holder.leftImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The status is read again at click time, so a toggle acts on the latest state
					// rather than the one seen when the row was bound.
					DanStatus.LotteryDanStatus curDanStatu = infoMap.get(game.event_id).getSelectDanStatus();
					switch(curDanStatu) {
						case UNCHECKED:
							// ScoreHelper and the infoMap entry are updated together so both hold
							// the same status; only UNCHECKED and CHECKED flip.
							ScoreHelper.setDanStatus(game, DanStatus.LotteryDanStatus.CHECKED);
							infoMap.get(game.event_id).setSelectDanStatus(DanStatus.LotteryDanStatus.CHECKED);
							holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
							break;
						case CHECKED:
							ScoreHelper.setDanStatus(game, DanStatus.LotteryDanStatus.UNCHECKED);
							infoMap.get(game.event_id).setSelectDanStatus(DanStatus.LotteryDanStatus.UNCHECKED);
							holder.leftImage.setBackgroundResource(R.drawable.dan_def);
							break;
						default:
							break;
					}

					// Runs after every click, including one in the default case where nothing
					// changed.
					notifyCallback();
				}
			});

			//比分 按键
			holder.scoreText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reopens the score dialog for this match with the adapter's handler.
					MixtureScoreDialog mixtureScoreDialog = new MixtureScoreDialog(context,
							game, handler);
					mixtureScoreDialog.show();

				}
			});

			//右箭头 查看详情
			holder.rightImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MatchDetailFragmentActivity.class);
					intent.putExtra("event_id", game.event_id);
					context.startActivity(intent);
				}
			});

		}

		return view;
	}
	
	final void notifyCallback() {
		// Does nothing when no listener has been set.
		if (callback != null) {
			callback.onSelectionChanged();
		}
	}
	/**
	 * 比分选择格式化成结果字符串
	 */
	private String formatResult(String str) {
		// Bits map to labels as in the expandable adapter: win uses type 0 with 14 bits, flat uses
		// type 1 with 6 bits, lost uses type 2 with 14 bits, joined by spaces. For example, a win
		// mask of 3 adds values[0] and values[1].
		StringBuilder sb = new StringBuilder();
		int winResult = ScoreHelper.getScoreByType(str, 0);
		if (winResult != 0) {
			String[] values = context.getResources().getStringArray(R.array.main_score_win);
			for (int i = 0; i < 14; i++) {
				int res = 1 << i;
				if ((winResult & res) != 0) {
					sb.append(values[i] + " ");
				}
			}
		}
		int flatResult = ScoreHelper.getScoreByType(str, 1);
		if (flatResult != 0) {
			String[] values = context.getResources().getStringArray(R.array.main_score_flat);
			for (int i = 0; i < 6; i++) {
				int res = 1 << i;
				if ((flatResult & res) != 0) {
					sb.append(values[i] + " ");
				}
			}
		}
		int lostResult = ScoreHelper.getScoreByType(str, 2);
		if (lostResult != 0) {
			String[] values = context.getResources().getStringArray(R.array.main_score_lost);
			for (int i = 0; i < 14; i++) {
				int res = 1 << i;
				if ((lostResult & res) != 0) {
					sb.append(values[i] + " ");
				}
			}
		}
		// Returns null when nothing is set; TextView.setText shows that as empty text.
		return TextUtils.isEmpty(sb.toString()) ? null : sb.substring(0, sb.toString().length() - 1).toString();
	}
	public class ViewHolder {
		ImageView leftImage;
		ImageView rightImage;
		TextView homeTeam;
		TextView guestTeam;
		TextView scoreText;
		/**
		 * Copies the view references from the recycled row's tagged holder.
		 */
		public void copyFrom(ViewHolder holder) {
			leftImage = holder.leftImage;
			rightImage = holder.rightImage;
			homeTeam = holder.homeTeam;
			guestTeam = holder.guestTeam;
			scoreText = holder.scoreText;
		}
	}

}
