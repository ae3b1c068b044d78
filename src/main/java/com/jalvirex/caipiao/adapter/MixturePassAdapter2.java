/*
 * Android list adapter that shows one row per selected match in the mixed-pass bet, with team
 * names, a read-only summary of the chosen plays, a "dan" toggle and a link to the match detail
 * screen. The constructor takes a one-time snapshot of the selected games. getView reads and
 * writes the shared lotteryInfos map by event id and reports dan changes through the optional
 * SelectionListener. The summary text is assembled from several static status helpers and the
 * OperationDataManager maps, one section per play type.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.module.LotteryScoreDialog;
import com.jalvirex.caipiao.operation.GameInfoAggregator;
import com.jalvirex.caipiao.operation.GoalsCollector;
import com.jalvirex.caipiao.operation.HalfPlaySorter;
import com.jalvirex.caipiao.operation.HalfPlayStore;
import com.jalvirex.caipiao.operation.MixPlayStatusHelper;
import com.jalvirex.caipiao.operation.MixturePassSelectionC;
import com.jalvirex.caipiao.operation.MixturePassStatusB;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.ScoreCollector;
import com.jalvirex.caipiao.operation.ScoreHelper;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryAllInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mix multiple results display Adapter
 */

public class MixturePassAdapter2 extends BaseAdapter {

	private Context context;
	private Handler handler;
	private boolean danMode;
	/**
	 * Filled once in the constructor; getCount and getItem read only this list, so later selection
	 * changes need a new adapter.
	 */
	private List<MixturePassResponse.GameInfo> gameInfos = new ArrayList<>();
	/**
	 * Keyed by event_id; getView and the dan click call methods on the lookup result without a
	 * null check, so every listed game must have an entry.
	 */
	Map<String,LotteryAllInfo> lotteryInfos ;
	private SelectionListener callback;
	
	public MixturePassAdapter2(Context context, Map<String,LotteryAllInfo> lotteryInfos, Handler handler, boolean danMode) {
		super();
		this.context = context;
		this.lotteryInfos = lotteryInfos;
		this.handler = handler;
		this.danMode = danMode;
		
		// Copies the play info of each selected lottery in the order the aggregator returns it.
		for (int i = 0; i < GameInfoAggregator.collectSelectedLotteries().size(); i++) {
			gameInfos.add(GameInfoAggregator.collectSelectedLotteries().get(i).getPlayInfo());
		}
	}

	/**
	 * Optional; notifyListener does nothing while this is null.
	 */
	public void setCallback(SelectionListener callback) {
		this.callback = callback;
	}

	public int getCount() {
		return gameInfos.size();
	}

	public Object getItem(int position) {
		return gameInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		
		// Gives back a null row when the list is empty.
		if (gameInfos.size() == 0) {
			view = null;
		} else {
			// A fresh holder is made on every call; for a recycled view, copyFrom takes the widget
			// references cached in the view's tag, so no findViewById lookup is repeated.
			ViewHolder holder = new ViewHolder();
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.lottery_score_select_list_item, null);
				holder.leftImage = (ImageView) view.findViewById(R.id.lottery_select_list_item_image_left);
				holder.rightImage = (ImageView) view.findViewById(R.id.lottery_select_list_item_image_right);
				holder.homeTeam = (TextView) view.findViewById(R.id.lottery_home_team_name);
				holder.guestTeam = (TextView) view.findViewById(R.id.lottery_guest_team_name);
				holder.scoreText = (TextView) view.findViewById(R.id.lottery_score_team_textview);
				view.setTag(holder);
			} else {
				holder.copyFrom((com.jalvirex.caipiao.adapter.MixturePassAdapter2.ViewHolder) view.getTag());
			}
			
			final MixturePassResponse.GameInfo gameInfo = gameInfos.get(position);
			
			Logger.log("maps info ---------  %1$s", lotteryInfos.get(gameInfo.event_id));
			
			holder.homeTeam.setText(gameInfo.home_team);
			holder.guestTeam.setText(gameInfo.guest_team);
			holder.scoreText.setText(buildSelectionText(gameInfo.event_id));
			holder.scoreText.setTextColor(context.getResources().getColor(R.color.color_666666));
			holder.scoreText.setBackgroundColor(context.getResources().getColor(R.color.color_E5E5E5));
			holder.scoreText.setEnabled(false);
			// The anonymous listeners below can only capture an effectively final variable, hence
			// this alias.
			final ViewHolder holderfinal = holder;
			
			// UNCHECKED and CHECKED leave the toggle clickable; any other state disables it and
			// shows the invalid drawable.
			DanStatus.LotteryDanStatus danstatus = lotteryInfos.get(gameInfo.event_id).getSelectDanStatus();
			
			switch (danstatus) {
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
			
			// A new listener replaces the old one on every bind, so a recycled row always acts on
			// its current gameInfo.
			holder.leftImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Reads the status again at click time, not the value seen at bind time,
					// because the shared map may have changed since. Other states are left alone,
					// but the listener is still notified.
					DanStatus.LotteryDanStatus danstatus = lotteryInfos.get(gameInfo.event_id).getSelectDanStatus();
					switch (danstatus) {
					case UNCHECKED:
						lotteryInfos.get(gameInfo.event_id).setSelectDanStatus(DanStatus.LotteryDanStatus.CHECKED);
						holderfinal.leftImage.setBackgroundResource(R.drawable.dan_sel);
						break;
					case CHECKED:
						lotteryInfos.get(gameInfo.event_id).setSelectDanStatus(DanStatus.LotteryDanStatus.UNCHECKED);
						holderfinal.leftImage.setBackgroundResource(R.drawable.dan_def);
						break;
					default:
						break;
					}
					
					notifyListener();
				}
			});
			
			holder.scoreText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens a score dialog for this match, passing along the adapter's handler.
					LotteryScoreDialog dialog = new LotteryScoreDialog(context, gameInfo, handler);
					dialog.show();
				}
			});
			
			holder.rightImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MatchDetailFragmentActivity.class);
					// The detail activity receives the match id under the "event_id" extra.
					intent.putExtra("event_id", gameInfo.event_id);
					context.startActivity(intent);
				}
			});
		}

		return view;
	}
	
	final void notifyListener() {
		if (callback != null) {
			callback.onSelectionChanged();
		}
	}
	
	
	/**
	 * Concat all plays text
	 *
	 * @param eventId
	 * @return String playType item content
	 */
	private String buildSelectionText(String eventId) {
		
		// Each section below appends space-separated labels; the score section comes last and adds
		// no trailing space.
		String mText = "";
		
		// A section is considered only if some match has plays of that type; the per-event status
		// calls then decide which labels belong to this match.
		List<MixturePassResponse.GameInfo> mixturePasslist = MixturePassSelectionC.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap1());
		
		if (mixturePasslist.size() > 0) {
			String[] mixture_pass = context.getResources().getStringArray(R.array.mixture_pass);
			
			// Status slot i maps to entry i of the mixture_pass array, so the array needs at least
			// six entries.
			if (MixturePassStatusB.getPlayStatus(eventId,0)) {
				mText = "" + mixture_pass[0] + " ";
			}
			if (MixturePassStatusB.getPlayStatus(eventId,1)) {
				mText += "" + mixture_pass[1] + " ";
			}
			if (MixturePassStatusB.getPlayStatus(eventId,2)) {
				mText += "" + mixture_pass[2] + " ";
			}
			if (MixturePassStatusB.getPlayStatus(eventId,3)) {
				mText += "" + mixture_pass[3] + " ";
			}
			if (MixturePassStatusB.getPlayStatus(eventId,4)) {
				mText += "" + mixture_pass[4] + " ";
			}
			if (MixturePassStatusB.getPlayStatus(eventId,5)) {
				mText += "" + mixture_pass[5] + " ";
			}
		}
		
		List<MixturePassResponse.GameInfo> goalslist = GoalsCollector.collectSelectedGoalsPlays(OperationDataManager.getInstance().getGoalsInfoMap());
		
		if (goalslist.size() > 0) {
			// Slots 0 to 6 are exact goal counts; slot 7 is labelled "7+".
			if (MixPlayStatusHelper.getMixPlayStatus(eventId,0)) {
				mText += "0球 ";
			}
			if (MixPlayStatusHelper.getMixPlayStatus(eventId,1)) {
				mText += "1球 ";
			}
			if (MixPlayStatusHelper.getMixPlayStatus(eventId,2)) {
				mText += "2球 ";
			}
			if (MixPlayStatusHelper.getMixPlayStatus(eventId,3)) {
				mText += "3球 ";
			}
			if (MixPlayStatusHelper.getMixPlayStatus(eventId,4)) {
				mText += "4球 ";
			}
			if (MixPlayStatusHelper.getMixPlayStatus(eventId,5)) {
				mText += "5球 ";
			}
			if (MixPlayStatusHelper.getMixPlayStatus(eventId,6)) {
				mText += "6球 ";
			}
			if (MixPlayStatusHelper.getMixPlayStatus(eventId,7)) {
				mText += "7+"+"球 ";
			}

		}
		
		List<MixturePassResponse.GameInfo> halflist = HalfPlaySorter.sortedSelectedPlays(OperationDataManager.getInstance().getHalfInfoMap());
		
		if (halflist.size() > 0) {
		
			// Null means no half/full-time option is set for this event, so the section is
			// skipped.
			String halftext = buildHalfText(eventId);
			
			if (halftext != null) {
				mText += "" + buildHalfText(eventId) + " ";
			}
		}
		
		List<MixturePassResponse.GameInfo> scorelist = ScoreCollector.collectSelectedScorePlays(OperationDataManager.getInstance().getScoreInfoMap());
		if (scorelist.size() > 0) {
			
			String scoretext = buildScoreText(eventId);
			
			if (scoretext != null) {
				// Appended as is, leaving no trailing space at the end of the text.
				mText += buildScoreText(eventId);
			}
		}
		
		return mText;
	}
	
	/**
	 * Decodes a bit mask: bit i set adds half_aud[i], checking bits 0 to 8. For example, value 5
	 * (binary 101) gives aud[0] and aud[2] joined by a space. Returns null when none of those bits
	 * is set, including value 0.
	 */
	private String buildHalfText(String eventId) {
		
		StringBuilder text = new StringBuilder();
		
		int value = HalfPlayStore.getResultValue2(eventId);
		
		Logger.log("half info %1$s", Integer.toString(value, 2));
		
		if (value != 0) {
			String[] aud = context.getResources().getStringArray(R.array.half_aud);
			for (int i = 0; i < 9; i++) {
				if (((1 << i) & value) != 0) {
					text.append("" + aud[i] + " ");
				}
			}
		}
		
		Logger.log("half info %1$s", text.toString());
		
    if (TextUtils.isEmpty(text.toString())) {
    	return null;
    } else {
      // Cuts the single trailing space added after the last label.
      return text.substring(0, text.toString().length() - 1).toString();
    }
		
	}
	
	/**
	 * Decodes three bit masks in order: win (bits 0–13 into main_score_win), draw (bits 0–5 into
	 * main_score_flat) and lose (bits 0–13 into main_score_lost). For example, winValue 3 and
	 * drawValue 1 give winJopo[0], winJopo[1] and drawJopo[0]. Returns null if no bit in range is
	 * set.
	 */
	private  String buildScoreText(String eventId) {
	    StringBuilder text = new StringBuilder();

	   int winValue = ScoreHelper.getScoreByType(eventId,0);
	    if (winValue != 0) {
	      String[] winJopo = context.getResources().getStringArray(R.array.main_score_win);
	      for (int i = 0; i < 14; i++) {
	        if (((1 << i) & winValue) != 0) {
	          text.append("" + winJopo[i] + " ");
	        }
	      }
	    }
	   int drawValue = ScoreHelper.getScoreByType(eventId,1);
	    if (drawValue != 0) {
	      String[] drawJopo = context.getResources().getStringArray(R.array.main_score_flat);
	      for (int i = 0; i < 6; i++) {
	        if (((1 << i) & drawValue) != 0) {
	          text.append("" + drawJopo[i] + " ");
	        }
	      }
	    }
	   int loseValue = ScoreHelper.getScoreByType(eventId,2);
	    if (loseValue != 0) {
	      String[] loseJopo = context.getResources().getStringArray(R.array.main_score_lost);
	      for (int i = 0; i < 14; i++) {
	        if (((1 << i) & loseValue) != 0) {
	          text.append("" + loseJopo[i] + " ");
	        }
	      }
	    }

	    if (TextUtils.isEmpty(text.toString())) {
	    	return null;
	    } else {
	      return text.substring(0, text.toString().length() - 1).toString();
	    }
	}
	
	/**
	 * Holds the row's widget references and is stored as the view tag when the row is first
	 * inflated.
	 */
	public class ViewHolder {
		ImageView leftImage, rightImage;
		TextView homeTeam, guestTeam, scoreText;

		/**
		 * Copies only the references, so both holders point at the same widgets.
		 */
		public void copyFrom(ViewHolder src) {
			this.leftImage = src.leftImage;
			this.rightImage = src.rightImage;
			this.homeTeam = src.homeTeam;
			this.guestTeam = src.guestTeam;
			this.scoreText = src.scoreText;
		}
	}
	
}
