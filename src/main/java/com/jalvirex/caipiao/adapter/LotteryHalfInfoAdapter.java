/*
 * Lists the selected half/full-time games, in the order that HalfPlaySorter.sortedSelectedPlays
 * gives for halfInfoMap when the adapter is built. Each row shows the two teams, a text naming the
 * results picked for that game, and a dan toggle whose drawable follows the LotteryHalfInfo status
 * in halfInfoMap. The map is shared with DanToggleListener, which updates entries and then calls
 * notifyDataChanged. That call forwards only to the SelectionListener given to setListener.
 * Tapping the score text opens a LotteryScoreDialog that receives the handler, and tapping the
 * right image starts MatchDetailFragmentActivity with the game's event_id.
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
import com.jalvirex.caipiao.operation.HalfPlaySorter;
import com.jalvirex.caipiao.operation.HalfPlayStore;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryHalfInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LotteryHalfInfoAdapter extends BaseAdapter {
  private Context context;
  /**
   * Package-private so DanToggleListener can read and update entries. Every game in gameList needs
   * an entry keyed by its event_id, because getView and the listener call get() and use the result
   * directly.
   */
  Map<String, LotteryHalfInfo> halfInfoMap;
  private List<MixturePassResponse.GameInfo> gameList = new ArrayList<MixturePassResponse.GameInfo>();
  private SelectionListener listener;
  private Handler handler;
  private boolean editable;

  public LotteryHalfInfoAdapter(Context context,Map<String, LotteryHalfInfo> halfInfoMap, Handler handler, boolean editable) {
    this.context = context;
    this.halfInfoMap = halfInfoMap;
    this.handler = handler;
    this.editable = editable;
    // The row list is filled once, here, so rows never follow later changes to the map's key set.
    this.gameList.addAll(HalfPlaySorter.sortedSelectedPlays(halfInfoMap));
  }

  public void setListener(SelectionListener listener) {
    this.listener = listener;
  }

  @Override
  public int getCount() {
    return gameList.size();
  }

  @Override
  public Object getItem(int position) {
    return gameList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // With no games, getView inflates nothing and returns null.
    if (gameList.size() == 0) {
      convertView = null;
    } else {
      // A fresh holder is made on every bind. On reuse it copies the view references from the
      // tag's holder, so the listeners created below capture this holder, which points at the same
      // views.
      final HalfViewHolder holder = new HalfViewHolder();
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(
            R.layout.lottery_score_select_list_item, null);
        holder.leftImage = (ImageView) convertView
            .findViewById(R.id.lottery_select_list_item_image_left);
        holder.rightImage = (ImageView) convertView
            .findViewById(R.id.lottery_select_list_item_image_right);
        holder.homeTeamText = (TextView) convertView.findViewById(R.id.lottery_home_team_name);
        holder.guestTeamText = (TextView) convertView.findViewById(R.id.lottery_guest_team_name);
        holder.scoreText = (TextView) convertView.findViewById(R.id.lottery_score_team_textview);
        convertView.setTag(holder);
      } else {
        holder.copyFrom((HalfViewHolder) convertView.getTag());
      }

      final MixturePassResponse.GameInfo gameInfo = gameList.get(position);
      Logger.log("maps info ---------  %1$s", halfInfoMap.get(gameInfo.event_id));
      holder.homeTeamText.setText(gameInfo.home_team);
      holder.guestTeamText.setText(gameInfo.guest_team);
      holder.scoreText.setText(formatHalfInfo(gameInfo.event_id));

      // UNCHECKED and CHECKED leave the dan image clickable with the matching drawable. Any other
      // status disables it and shows dan_invalid.
      DanStatus.LotteryDanStatus selectDanStatus = halfInfoMap.get(gameInfo.event_id).getSelectDanStatus();
      switch (selectDanStatus) {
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
      }

      // A new listener is set on each bind, replacing the one left from the recycled view's
      // previous row, so a click always acts on the game now shown.
      holder.leftImage.setOnClickListener(new DanToggleListener(this, gameInfo, holder));

      holder.scoreText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          new LotteryScoreDialog(context, gameInfo, handler).show();
        }
      });

      holder.rightImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();

          intent.setClass(context, MatchDetailFragmentActivity.class);
          intent.putExtra("event_id", gameInfo.event_id);
          context.startActivity(intent);
        }
      });


    }
    return convertView;
  }

  /**
   * No list rows are redrawn here. The call only forwards to the selection listener, and does
   * nothing if none was set.
   */
  final void notifyDataChanged() {
    if (listener != null) {
      listener.onSelectionChanged();
    }
  }


  // Joins the names of the selected half/full results (one bit per entry of half_aud).
  private String formatHalfInfo(String maps){
    StringBuilder sbf=new StringBuilder();
    // Each set bit i, from 0 to 8, appends aud[i] and a space. For example, value 5 (binary 101)
    // gives aud[0] + " " + aud[2] + " ". Bits above the ninth are ignored, and half_aud must have
    // at least nine entries.
    int value=HalfPlayStore.getResultValue2(maps);
    Logger.log("half info %1$s",Integer.toString(value,2));
    if(value!=0){
      String aud[]=context.getResources().getStringArray(R.array.half_aud);
      for(int i=0;i<9;i++){
        int tmpVal=1<<i;

        if((tmpVal&value)!=0){
          sbf.append(aud[i]+" ");
        }
      }
    }
    Logger.log("half info %1$s",sbf.toString());
    // This drops the one trailing space. When no bit matched, it returns null instead of an empty
    // string.
    return TextUtils.isEmpty(sbf.toString())? null:sbf.substring(0, sbf.toString().length() - 1).toString();
  }


  /**
   * Holds the row's views. It is stored as the inflated view's tag so a recycled view skips the
   * findViewById calls.
   */
  public class HalfViewHolder {
    ImageView leftImage;

    ImageView rightImage;

    TextView homeTeamText;

    TextView guestTeamText;
    
    TextView scoreText;
    
    /**
     * Copies only the references, so both holders drive the same views.
     */
    public void copyFrom(HalfViewHolder other) {
      leftImage = other.leftImage;
      rightImage = other.rightImage;
      homeTeamText = other.homeTeamText;
      guestTeamText = other.guestTeamText;
      scoreText = other.scoreText;
    }
  }
}
