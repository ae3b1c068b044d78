/*
 * Lists the selected mixed-pass games, in the order that MixturePassSelectionC.sortedSelectedPlays
 * gives, and caches each entry's getResultValue in resultMap at construction. A row has up to two
 * lines of choices: handicap (rq) win/flat/lost, which are play types 0 to 2, and plain
 * win/flat/lost, which are play types 3 to 5. hasSelection shows a line only when its bits in the
 * cached value are set. Clicking a choice records it through MixturePassStatusB and restyles that
 * choice. Clicking the left image hands off to MixtureDanToggleListener. Both paths end in
 * notifyDataChanged, which calls the SelectionListener. The style fields are adapter-wide state
 * that bindTeams rewrites for each row, so they are valid only for the row being bound.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.operation.MixturePassSelectionC;
import com.jalvirex.caipiao.operation.MixturePassStatusB;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryMixturePassAdapter extends BaseAdapter {
  private Context context;
  /**
   * Package-private so MixtureDanToggleListener can read statuses. Every listed game must have an
   * entry keyed by event_id, because get() results are used directly.
   */
  Map<String, LotteryMixturePassInfo> mixturePassInfoMap;
  private List<MixturePassResponse.GameInfo> gameList = new ArrayList<MixturePassResponse.GameInfo>();
  /**
   * This is a snapshot of each entry's result bits, taken in the constructor. hasSelection reads
   * only this map, so later changes to an entry's result value do not change which lines a row
   * shows.
   */
  private Map<String, Integer> resultMap = new HashMap<String, Integer>();
  private SelectionListener listener;

  /**
   * These are style codes for applyStyle. bindTeams sets them to 1–4 (corner shapes) when both
   * lines show, or to 6/7 (left/right shapes) when only one line shows. The initial 0 means "leave
   * the view as is".
   */
  private int winStyle = 0;
  private int lostStyle = 0;
  private int rqWinStyle = 0;
  private int rqLostStyle = 0;

  /**
   * Style 5 is the plain rectangle. It is used for both flat choices whatever the layout.
   */
  private int flatStyle = 5;

  private int defaultStyle = 0;

  private int[] rqRightIcons;

  private boolean editable;

  public LotteryMixturePassAdapter(Context context,
      Map<String, LotteryMixturePassInfo> mixturePassInfoMap, boolean editable) {
    resultMap.clear();
    this.context = context;
    this.mixturePassInfoMap = mixturePassInfoMap;
    this.editable = editable;
    this.gameList.addAll(MixturePassSelectionC.sortedSelectedPlays(mixturePassInfoMap));
    rqRightIcons = new int[] { R.drawable.rq_right_1, R.drawable.rq_right_2, R.drawable.rq_right_3,
        R.drawable.rq_right_4 };
    // This fills the cache that hasSelection depends on. Each key of the map gets its current
    // result value.
    for (String event_id : mixturePassInfoMap.keySet()) {
      resultMap.put(event_id, mixturePassInfoMap.get(event_id).getResultValue());
    }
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
    if (gameList.size() == 0) {
      convertView = null;
    } else {
      // As in the half adapter, a fresh holder either gets its views from a new inflate or copies
      // them from the recycled view's tag.
      final MixtureViewHolder holder = new MixtureViewHolder();
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.lottery_select_list_item, null);
        holder.rqWinLayout = (LinearLayout) convertView
            .findViewById(R.id.lottery_select_rq_win_flat_lost_layout);
        holder.winLayout = (LinearLayout) convertView
            .findViewById(R.id.lottery_select_win_flat_lost_layout);
        holder.leftImage = (ImageView) convertView
            .findViewById(R.id.lottery_select_list_item_image_left);
        holder.rightImage = (ImageView) convertView
            .findViewById(R.id.lottery_select_list_item_image_right);
        holder.rqWinText = (TextView) convertView.findViewById(R.id.lottery_select_rq_win);
        holder.rqWinImageText = (TextView) convertView.findViewById(R.id.lottery_select_rq_win_image);
        holder.rqFlatText = (TextView) convertView.findViewById(R.id.lottery_select_rq_flat);
        holder.rqLostText = (TextView) convertView.findViewById(R.id.lottery_select_rq_lost);
        holder.rqLostImageText =(TextView) convertView.findViewById(R.id.lottery_select_rq_lost_image);
        // The inflated background of the rq-lost badge is kept so bindTeams can put it back on a
        // recycled view that was last given the corner resource.
        holder.rqLostImageBackground = holder.rqLostImageText.getBackground();
        holder.winText = (TextView) convertView.findViewById(R.id.lottery_select_win);
        holder.flatText = (TextView) convertView.findViewById(R.id.lottery_select_flat);
        holder.lostText = (TextView) convertView.findViewById(R.id.lottery_select_lost);
        convertView.setTag(holder);
      } else {
        holder.copyFrom((MixtureViewHolder) convertView.getTag());
      }

      final MixturePassResponse.GameInfo gameInfo = gameList.get(position);
      // This must run before the style values are read below, because bindTeams sets the four
      // style fields for this row.
      bindTeams(holder, gameInfo);
      // The styles depend on this row; keep them for its click handlers.
      final int rowWinStyle = winStyle;
      final int rowLostStyle = lostStyle;
      final int rowRqWinStyle = rqWinStyle;
      final int rowRqLostStyle = rqLostStyle;

      // UNCHECKED and CHECKED enable the dan image with the matching drawable. Any other status
      // disables it and shows dan_invalid.
      DanStatus.LotteryDanStatus selectDanStatus = mixturePassInfoMap.get(gameInfo.event_id).getSelectDanStatus();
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

      // The second argument is the play index, matching the list: 0 rq win, 1 rq flat, 2 rq lost,
      // 3 win, 4 flat, 5 lost. Each click handler below passes the same index, so recording and
      // redrawing a choice stay aligned.
      applyStyle(holder.rqWinText, MixturePassStatusB.getPlayStatus(gameInfo.event_id, 0), rqWinStyle);
      applyStyle(holder.rqFlatText, MixturePassStatusB.getPlayStatus(gameInfo.event_id, 1), flatStyle);
      applyStyle(holder.rqLostText, MixturePassStatusB.getPlayStatus(gameInfo.event_id, 2), rqLostStyle);
      applyStyle(holder.winText, MixturePassStatusB.getPlayStatus(gameInfo.event_id, 3), winStyle);
      applyStyle(holder.flatText, MixturePassStatusB.getPlayStatus(gameInfo.event_id, 4), flatStyle);
      applyStyle(holder.lostText, MixturePassStatusB.getPlayStatus(gameInfo.event_id, 5), lostStyle);

      holder.rqWinText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onChoiceSelected(holder.rqWinText, gameInfo, 0, rowRqWinStyle);
        }
      });

      holder.rqFlatText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onChoiceSelected(holder.rqFlatText, gameInfo, 1, flatStyle);
        }
      });

      holder.rqLostText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onChoiceSelected(holder.rqLostText, gameInfo, 2, rowRqLostStyle);
        }
      });

      holder.winText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onChoiceSelected(holder.winText, gameInfo, 3, rowWinStyle);
        }
      });

      holder.flatText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onChoiceSelected(holder.flatText, gameInfo, 4, flatStyle);
        }
      });

      holder.lostText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onChoiceSelected(holder.lostText, gameInfo, 5, rowLostStyle);
        }
      });

      // The dan toggle reads status from mixturePassInfoMap, writes through MixturePassStatusB,
      // and then calls notifyDataChanged.
      holder.leftImage.setOnClickListener(new MixtureDanToggleListener(this, gameInfo, holder));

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
   * The choice is recorded first, and then its status is read back, so the TextView shows whatever
   * MixturePassStatusB now holds. Only this one view is restyled; the rest of the row and list are
   * not redrawn.
   */
  private void onChoiceSelected(TextView textView, MixturePassResponse.GameInfo gameInfo, int playType, int style){
    MixturePassStatusB.setPlayStatus(gameInfo, playType);
    applyStyle(textView, MixturePassStatusB.getPlayStatus(gameInfo.event_id, playType), style);
    Logger.log("lotterymixturepass size %1$s", mixturePassInfoMap.size());
    notifyDataChanged();
  }

  private void bindTeams(MixtureViewHolder holder, MixturePassResponse.GameInfo gameInfo) {
    // This checks the low three bits of the cached value. For example, a value of 0x04 shows the
    // rq line but not the plain line.
    if (hasSelection(gameInfo.event_id, true)) {
      holder.rqWinLayout.setVisibility(View.VISIBLE);

      String rqspf = gameInfo.rqspf;
      // The limit of -1 keeps trailing empty fields. Field 6 must exist and hold an integer: fewer
      // than seven comma-separated fields throws ArrayIndexOutOfBoundsException, and a non-integer
      // there throws NumberFormatException.
      String[] rqspfArray = rqspf.split(",", -1);
      bindHandicap(holder, Integer.parseInt(rqspfArray[6]));
      holder.rqWinText.setText(gameInfo.home_team);
      holder.rqLostText.setText(gameInfo.guest_team);

    } else {
      holder.rqWinLayout.setVisibility(View.GONE);
    }

    if (hasSelection(gameInfo.event_id, false)) {
      holder.winLayout.setVisibility(View.VISIBLE);
      holder.winText.setText(gameInfo.home_team);
      holder.lostText.setText(gameInfo.guest_team);
    } else {
      holder.winLayout.setVisibility(View.GONE);
    }

    // For example, a cached value of 0x09 has bit 0 (rq) and bit 3 (plain) set, so both lines show
    // and the styles become win 1, lost 2, rq win 3, rq lost 4. With only one line showing, win
    // and rq win use 6 and lost and rq lost use 7.
    if (hasSelection(gameInfo.event_id, true) && hasSelection(gameInfo.event_id, false)) {
      winStyle = 1;
      lostStyle = 2;
      rqWinStyle = 3;
      rqLostStyle = 4;
      // Restoring the saved drawable matters because a recycled view may still carry
      // rangqiu_right_coner from a row that showed a single line.
      holder.rqLostImageText.setBackgroundDrawable(holder.rqLostImageBackground);
    } else {
      winStyle = 6;
      lostStyle = 7;
      rqWinStyle = 6;
      rqLostStyle = 7;
      holder.rqLostImageText.setBackgroundResource(R.drawable.rangqiu_right_coner);
    }
  }

  private void bindHandicap(MixtureViewHolder holder, final int handicap) {
    // Zero hides both badges.
    if (handicap == 0) {

      holder.rqWinImageText.setVisibility(View.GONE);
      holder.rqLostImageText.setVisibility(View.GONE);

    } else if (handicap > 0) {

      holder.rqWinImageText.setVisibility(View.GONE);
      holder.rqLostImageText.setVisibility(View.VISIBLE);
      holder.rqLostImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), handicap));

    } else if (handicap < 0) {

      holder.rqWinImageText.setVisibility(View.VISIBLE);
      holder.rqLostImageText.setVisibility(View.GONE);
      holder.rqWinImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), Math.abs(handicap)));
    }
    
    // For -4 to 4, this switch sets the same visibility and text as the if chain above. For any
    // other value, no case matches and the chain's result stands.
    switch(handicap) {
      case -4:
        holder.rqWinImageText.setVisibility(View.VISIBLE);
        holder.rqLostImageText.setVisibility(View.GONE);
        holder.rqWinImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 4));
        break;
      case -3:
        holder.rqWinImageText.setVisibility(View.VISIBLE);
        holder.rqLostImageText.setVisibility(View.GONE);
        holder.rqWinImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 3));
        break;
      case -2:
        holder.rqWinImageText.setVisibility(View.VISIBLE);
        holder.rqLostImageText.setVisibility(View.GONE);
        holder.rqWinImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 2));
        break;
      case -1:
        holder.rqWinImageText.setVisibility(View.VISIBLE);
        holder.rqLostImageText.setVisibility(View.GONE);
        holder.rqWinImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 1));
        break;
      case 0:
        holder.rqWinImageText.setVisibility(View.GONE);
        holder.rqLostImageText.setVisibility(View.GONE);
        break;
      case 1:
        holder.rqWinImageText.setVisibility(View.GONE);
        holder.rqLostImageText.setVisibility(View.VISIBLE);
        holder.rqLostImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 1));
        break;
      case 2:
        holder.rqWinImageText.setVisibility(View.GONE);
        holder.rqLostImageText.setVisibility(View.VISIBLE);
        holder.rqLostImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 2));
        break;
      case 3:
        holder.rqWinImageText.setVisibility(View.GONE);
        holder.rqLostImageText.setVisibility(View.VISIBLE);
        holder.rqLostImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 3));
        break;
      case 4:
        holder.rqWinImageText.setVisibility(View.GONE);
        holder.rqLostImageText.setVisibility(View.VISIBLE);
        holder.rqLostImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 4));
        break;
    }
  }

  /**
   * This only forwards to the selection listener, if one is set. List rows are not refreshed here.
   */
  final void notifyDataChanged() {
    if (listener != null) {
      listener.onSelectionChanged();
    }

  }

  // Low three bits: handicap plays; next three bits: plain plays.
  private boolean hasSelection(String eventId, boolean rq) {
    // The Integer is unboxed, so an event_id missing from resultMap throws NullPointerException.
    // The mask 0x38 is binary 111000, which covers bits 3 to 5.
    int result = resultMap.get(eventId);
    if (rq) {
      return (result & 0x7) != 0;
    } else {
      return (result & 0x38) != 0;
    }
  }

  /**
   * When checked, the shape selected by style gets its orange variant and white text. When
   * unchecked, it gets its white variant and black text. Style 0, or any code outside 1–7, leaves
   * the view untouched.
   */
  private void applyStyle(TextView text, boolean checked, int style) {

    switch (style) {
    case 0:
      break;
    case 1:
      if (checked) {
        text.setBackgroundResource(R.drawable.main_org_left_top_shap);
        text.setTextColor(context.getResources().getColor(R.color.white));
      } else {
        text.setBackgroundResource(R.drawable.main_white_left_top_shap);
        text.setTextColor(context.getResources().getColor(R.color.black));
      }
      break;
    case 2:
      if (checked) {
        text.setBackgroundResource(R.drawable.main_org_right_top_shap);
        text.setTextColor(context.getResources().getColor(R.color.white));
      } else {
        text.setBackgroundResource(R.drawable.main_white_right_top_shap);
        text.setTextColor(context.getResources().getColor(R.color.black));
      }
      break;
    case 3:
      if (checked) {
        text.setBackgroundResource(R.drawable.main_org_left_bottom_shap);
        text.setTextColor(context.getResources().getColor(R.color.white));
      } else {
        text.setBackgroundResource(R.drawable.main_white_left_bottom_shap);
        text.setTextColor(context.getResources().getColor(R.color.black));
      }
      break;
    case 4:
      if (checked) {
        text.setBackgroundResource(R.drawable.main_org_right_bottom_shap);
        text.setTextColor(context.getResources().getColor(R.color.white));
      } else {
        text.setBackgroundResource(R.drawable.main_white_right_bottom_shap);
        text.setTextColor(context.getResources().getColor(R.color.black));
      }
      break;
    case 5:
      if (checked) {
        text.setBackgroundResource(R.color.color_ff9933);
        text.setTextColor(context.getResources().getColor(R.color.white));
      } else {
        text.setBackgroundResource(R.color.white);
        text.setTextColor(context.getResources().getColor(R.color.black));
      }
      break;
    case 6:
      if (checked) {
        text.setBackgroundResource(R.drawable.main_org_left_shap);
        text.setTextColor(context.getResources().getColor(R.color.white));
      } else {
        text.setBackgroundResource(R.drawable.main_white_left_shap);
        text.setTextColor(context.getResources().getColor(R.color.black));
      }
      break;
    case 7:
      if (checked) {
        text.setBackgroundResource(R.drawable.main_org_right_shap);
        text.setTextColor(context.getResources().getColor(R.color.white));
      } else {
        text.setBackgroundResource(R.drawable.main_white_right_shap);
        text.setTextColor(context.getResources().getColor(R.color.black));
      }
      break;
    }
  }

  /**
   * Holds a mixed-pass row's views. It is stored as the inflated view's tag for reuse.
   */
  public class MixtureViewHolder {
    LinearLayout rqWinLayout;
    LinearLayout winLayout;
    ImageView leftImage;

    ImageView rightImage;

    TextView rqWinText;

    TextView rqWinImageText;

    TextView rqFlatText;

    TextView rqLostText;

    TextView rqLostImageText;

    Drawable rqLostImageBackground;

    TextView winText;

    TextView flatText;

    TextView lostText;

    /**
     * Copies only the references, including the saved badge background, so a recycled row restores
     * the drawable captured at its own inflate.
     */
    public void copyFrom(MixtureViewHolder other) {
      rqWinLayout = other.rqWinLayout;
      winLayout = other.winLayout;
      leftImage = other.leftImage;
      rightImage = other.rightImage;
      rqWinText = other.rqWinText;
      rqWinImageText = other.rqWinImageText;
      rqFlatText = other.rqFlatText;
      rqLostText = other.rqLostText;
      rqLostImageText = other.rqLostImageText;
      rqLostImageBackground = other.rqLostImageBackground;
      winText = other.winText;
      flatText = other.flatText;
      lostText = other.lostText;
    }
  }
}
