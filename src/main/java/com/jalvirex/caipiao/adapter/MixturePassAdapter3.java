/*
 * Feeds an expandable list of match rows grouped by a date-and-weekday label, where each row lets
 * the user pick home, draw or away cells whose state is stored in MixturePassStatusD. setData must
 * run first: it builds the parallel lists dateGroups and childData, which every count, lookup and
 * view method then reads by position. getChildType inspects the fourth comma field of a game's spf
 * string, and getChildView uses that type to show either the handicap cell set or the plain cell
 * set inside one shared row layout. Each accepted tap updates the stored status, repaints the
 * tapped cell and notifies the SelectionListener.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.operation.MixturePassStatusD;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 混合过关列表适配器，按日期分组
 * 子项分让球与非让球 2种TYPE
 */

public class MixturePassAdapter3 extends BaseExpandableListAdapter {

    private int[] rangqiuIcons;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Group labels built as date, a space, then week, kept in first-seen order; the label at index
     * i owns the game list at index i of childData.
     */
    private List<String> dateGroups = new ArrayList<String>();
    /**
     * Games for each label, filtered and sorted in setData; setData adds exactly one list per
     * label, so both lists have the same length when it returns.
     */
    private List<List<GameInfo>> childData = new ArrayList<List<GameInfo>>();
    /**
     * Android expects getChildType to return values from 0 up to this count minus one, so 3 is
     * needed to cover the types 1 and 2 below; getChildType never returns 0.
     */
    private final int childTypeCount = 3;
    private final int rangqiuType = 1;// 让球投注栏
    private final int spfType = 2;//非让球投注栏

    private SelectionListener listener;
    /**
     * Type of the row being bound, written at the start of getChildView and read by the visibility
     * switch and binding branches later in the same call.
     */
    private int childType = 0;
    private int lastChildType;

    /**
     * Keeps the context for string, color and drawable lookups and for starting the detail screen
     * from row clicks.
     */
    public MixturePassAdapter3(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.rangqiuIcons = new int[]{R.drawable.rq_right_1, R.drawable.rq_right_2, R.drawable.rq_right_3, R.drawable.rq_right_4};
    }
    /**
     * The listener is told after each pick change that passes the canSelectBasketEvent check; a
     * refused tap does not reach it.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
    /**
     * Empties both parallel lists together so their indexes stay aligned; it does not notify the
     * list view.
     */
    public void clearData(){
        childData.clear();
        dateGroups.clear();
    }

    /**
     * Rebuilds the grouping from scratch: clears, sorts, collects distinct labels, then fills each
     * label's list. It does not notify the list, so callers need notifyDataSetChanged afterwards
     * for the views to refresh.
     */
    public void setData(List<GameInfo> data) {
      clearData();
        //屏蔽接口
        List<String> shaiMatchInfos = ShaiInfoStore.loadShaiData();
        // Sorting before grouping fixes the header order, because dateGroups keeps labels in the
        // order they are first met in the sorted list.
        OperationDataManager.getInstance().sortByDate(data);
        /*按日期分组*/
        for (GameInfo gameInfo : data) {
            // Games with an empty spf are left out both here and when filling groups, so
            // getChildType never has to parse an empty value.
            if (!TextUtils.isEmpty(gameInfo.spf)) {
                String gameDate = gameInfo.date + " " + gameInfo.week;
                // contains keeps each label once, so two games on the same date and week share one
                // group.
                if (!dateGroups.contains(gameDate)) {
                    dateGroups.add(gameDate);
                }
            }
        }

        // Rescans the whole input for each label, so the work grows with groups times games. A
        // label whose games are all filtered out still gets an empty list, and its header then
        // shows a count of zero.
        for (int i = 0; i < dateGroups.size(); i++) {
            List<GameInfo> gameD = new ArrayList<GameInfo>();
            for (GameInfo gameInfo : data) {
                if (!TextUtils.isEmpty(gameInfo.spf)) {
                    String type = gameInfo.date + " " + gameInfo.week;
                    if (dateGroups.get(i).equals(type)) {
                        // Games whose league short name ShaiInfoStore.containsShai finds in the
                        // loaded list are skipped, but their label was already added above.
                        if (!ShaiInfoStore.containsShai(shaiMatchInfos,gameInfo.league_short_name)) {
                            gameD.add(gameInfo);
                        }
                    }
                }

            }
            // Orders the games inside one group through OperationDataManager.sortGroup1ByNo, after
            // filtering.
            OperationDataManager.getInstance().sortGroup1ByNo(gameD);
            childData.add(gameD);
        }
    }

    @Override
    public int getGroupCount() {
        if (dateGroups != null) {
            return dateGroups.size();
        }
        return 0;
    }

    /**
     * Also called by getGroupView to put the game count in the header; the log line runs on every
     * call.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        if (childData != null) {
            Logger.log("childData.get(groupPosition).size()  " + childData.get(groupPosition).size());
            return childData.get(groupPosition).size();
        }
        return 0;
    }

    /**
     * Returns the label string, or the boxed integer 0 when there are no groups at all.
     */
    @Override
    public Object getGroup(int groupPosition) {
        if (dateGroups.size() != 0) {
            return dateGroups.get(groupPosition);
        }
        return 0;
    }

    /**
     * Falls back to a fresh empty GameInfo only when there are no groups or the given group is
     * empty; any other out-of-range position goes straight to List.get.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (childData.size() != 0) {
            if (childData.get(groupPosition).size() != 0) {
                return childData.get(groupPosition).get(childPosition);
            }
        }
        return new GameInfo();
    }

    /**
     * Ids are plain positions and shift whenever the data changes, which matches hasStableIds
     * reporting false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses the ViewHolder stored as the view tag when a header view is recycled, so the
     * findViewById lookups run once per inflated header.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (dateGroups.size() == 0) {
            return null;
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.group_layout, null);

            holder.groupText = (TextView) convertView
                    .findViewById(R.id.group_text);

            holder.groupImage = (ImageView) convertView.findViewById(R.id.group_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fills main_game_group_info2 with the label and the number of games left after filtering.
        holder.groupText.setText(context.getString(R.string.main_game_group_info2, dateGroups.get(groupPosition), getChildrenCount(groupPosition)));
        // Sets the expanded icon first and swaps to the collapsed one when the group is closed, so
        // a recycled header never keeps the other state's icon.
        holder.groupImage.setImageResource(R.drawable.expanded);
        if (!isExpanded) {
            holder.groupImage.setImageResource(R.drawable.unexpand);
        }
        return convertView;
    }


    /**
     * Binds one game row: picks its type, reuses or inflates the row, shows that type's cell set,
     * fills the texts, paints each cell from MixturePassStatusD and attaches click handlers.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final GameInfo gameInfo = childData.get(groupPosition).get(childPosition);

        // A fresh holder on every bind; the click listeners made below capture this instance and
        // gameInfo, so each handler acts on the row it was bound with.
        final ViewHolder holder = new ViewHolder();
        // Computed before anything is bound, because the visibility switch and both binding
        // branches below depend on it.
        childType = getChildType(groupPosition, childPosition);
        Logger.log("LotteryListAdapter current inflater type : " + childType);

        if (convertView == null) {
            // Both row types share this one layout, so which cells appear is decided entirely by
            // the switch below.
            convertView = LayoutInflater.from(context).inflate(R.layout.lottery_bd_mixturepass_child_item_all, null, false);

            holder.single = (TextView) convertView.findViewById(R.id.single);
            holder.gameNumber = (TextView) convertView.findViewById(R.id.lottery_game_tv1);
            holder.leagueName = (TextView) convertView.findViewById(R.id.lottery_pass_name);
            holder.passTime = (TextView) convertView.findViewById(R.id.lottery_pass_time);

            holder.homeTeamName = (TextView) convertView.findViewById(R.id.lottery_home_team_name);

            holder.homeOddsLayout = (RelativeLayout) convertView.findViewById(R.id.lottery_home_team_ball_odds_layout);
            holder.homeOddsImage = (TextView) convertView.findViewById(R.id.lottery_home_team_ball_odds_image);
            holder.homeOdds = (TextView) convertView.findViewById(R.id.lottery_home_team_ball_odds);

            holder.homeNoOdds = (TextView) convertView.findViewById(R.id.lottery_home_team_no_ball_odds);
            holder.flatOdds = (TextView) convertView.findViewById(R.id.lottery_flat_team_ball_odds);
            holder.flatNoOdds = (TextView) convertView.findViewById(R.id.lottery_flat_team_no_ball_odds);;

            holder.guestTeamName = (TextView) convertView.findViewById(R.id.lottery_guest_team_name);

            holder.guestOddsLayout = (RelativeLayout) convertView.findViewById(R.id.lottery_guest_team_ball_odds_layout);
            holder.guestOddsImage = (TextView) convertView.findViewById(R.id.lottery_guest_team_ball_odds_image);
            holder.guestOdds = (TextView) convertView.findViewById(R.id.lottery_guest_team_ball_odds);
            holder.guestNoOdds = (TextView) convertView.findViewById(R.id.lottery_guest_team_no_ball_odds);

            holder.analyzeLayout = (LinearLayout) convertView.findViewById(R.id.lottery_game_analyze);
            holder.spfText = (TextView)convertView.findViewById(R.id.spf);
            holder.rqspfText = (TextView)convertView.findViewById(R.id.rqspf);

            convertView.setTag(holder);
            Logger.log("current convertView is null");
        } else {
            Logger.log("current convertView is't null");
            // The tag is still the holder made when this view was first inflated; copyFrom takes
            // its widget references, so both holders point at the same views.
            ViewHolder convertViewHolder = (ViewHolder) convertView.getTag();
            holder.copyFrom(convertViewHolder);
        }

        /** 复用view   隐藏 显示 逻辑*/

        switch (childType) {
            // A recycled view may last have shown the other type, so each branch sets every
            // toggled cell explicitly, hiding the other set and showing its own.
            case rangqiuType:
                holder.spfText.setVisibility(View.GONE);
                holder.homeNoOdds.setVisibility(View.GONE);
                holder.flatNoOdds.setVisibility(View.GONE);
                holder.guestNoOdds.setVisibility(View.GONE);

                holder.guestOddsLayout.setVisibility(View.VISIBLE);
                holder.flatOdds.setVisibility(View.VISIBLE);
                holder.homeOddsLayout.setVisibility(View.VISIBLE);
                holder.homeOddsLayout.setBackgroundResource(R.drawable.main_white_left_shap);
                holder.guestOddsLayout.setBackgroundResource(R.drawable.main_white_right_shap);
                holder.rqspfText.setVisibility(View.VISIBLE);
                break;

            case spfType:
                holder.spfText.setVisibility(View.VISIBLE);
                holder.homeNoOdds.setVisibility(View.VISIBLE);
                holder.flatNoOdds.setVisibility(View.VISIBLE);
                holder.guestNoOdds.setVisibility(View.VISIBLE);
                holder.homeNoOdds.setBackgroundResource(R.drawable.main_white_left_shap);
                holder.guestNoOdds.setBackgroundResource(R.drawable.main_white_right_shap);

                holder.guestOddsLayout.setVisibility(View.GONE);
                holder.flatOdds.setVisibility(View.GONE);
                holder.homeOddsLayout.setVisibility(View.GONE);
                holder.rqspfText.setVisibility(View.GONE);
                break;
        }

        // A game number of 0 shows as blank rather than the digit.
        if (gameInfo.no != 0) {
            holder.gameNumber.setText(gameInfo.no + "");
        } else {
            holder.gameNumber.setText("");
        }
        holder.leagueName.setText(gameInfo.league_short_name);
        holder.passTime.setText(context.getString(R.string.main_game_info, TimeFormatter.formatTime(gameInfo.close_sale_time)));

        // An is_neutral value of 1 appends the marker (中) to the home team name.
        if (gameInfo.is_neutral == 1) {
            holder.homeTeamName.setText(gameInfo.home_name + "(中)");
        } else {
            holder.homeTeamName.setText(gameInfo.home_name);;
        }

        holder.guestTeamName.setText(gameInfo.away_name);

        if (childType == rangqiuType) {

            // Limit -1 keeps trailing empty fields; the first three entries are shown as home,
            // draw and away odds and the fourth is read as the handicap.
            String[] spfStrings = gameInfo.spf.split(",", -1);

            // getChildType has already parsed this same field to choose this branch, so it is
            // known to be a non-zero integer here.
            final int rqSpfNum = Integer.parseInt(spfStrings[3]);
            bindRangqiuNum(holder, rqSpfNum);

            holder.guestOddsImage.setBackgroundResource(R.drawable.rangqiu_right_coner);

            holder.homeOdds.setText(spfStrings[0]);
            holder.flatOdds.setText(spfStrings[1]);
            holder.guestOdds.setText(spfStrings[2]);

            /**主胜控制字*/
            if (MixturePassStatusD.getPlayStatus(gameInfo.event_id, 0)) {
                // Indexes 0, 1 and 2 are the handicap home, draw and away picks; the stored status
                // chooses orange with white text or white with black text, so a recycled row shows
                // this game's picks, not the previous game's.
                holder.homeOddsLayout.setBackgroundResource(R.drawable.main_org_left_shap);
                holder.homeOdds.setTextColor(getColor4(R.color.white));
            } else {
                holder.homeOddsLayout.setBackgroundResource(R.drawable.main_white_left_shap);
                holder.homeOdds.setTextColor(getColor4(R.color.black));
            }
            /**平局控制字*/
            if (MixturePassStatusD.getPlayStatus(gameInfo.event_id, 1)) {

                holder.flatOdds.setBackgroundResource(R.color.color_ff9933);
                holder.flatOdds.setTextColor(getColor4(R.color.white));
            } else {
                holder.flatOdds.setBackgroundResource(R.color.white);
                holder.flatOdds.setTextColor(getColor4(R.color.black));
            }
            /**客胜控制字*/
            if (MixturePassStatusD.getPlayStatus(gameInfo.event_id, 2)) {
                holder.guestOddsLayout.setBackgroundResource(R.drawable.main_org_right_shap);
                holder.guestOdds.setTextColor(getColor4(R.color.white));
            } else {
                holder.guestOddsLayout.setBackgroundResource(R.drawable.main_white_right_shap);
                holder.guestOdds.setTextColor(getColor4(R.color.black));
            }
            // Listeners are replaced on every bind so they refer to the current gameInfo; cells of
            // the other type keep whatever listeners an earlier bind set, but they are GONE and
            // cannot be tapped.
            holder.homeOddsLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Handicap cells pass 0 to canSelectBasketEvent and plain cells pass
                            // 1; when it returns true, showOverDialog is shown and the stored
                            // status is left untouched.
                            if(MainTicketFragment.canSelectBasketEvent(gameInfo.event_id, 0)){
                                MainTicketFragment.showOverDialog(context,0);
                                return;
                            }
                            MixturePassStatusD.setPlayStatus(gameInfo, 0);
                            // The status is read back after setPlayStatus instead of being
                            // assumed, so the repaint matches whatever MixturePassStatusD stored.
                            boolean status = MixturePassStatusD.getPlayStatus(gameInfo.event_id, 0);
                            Logger.log(" 状态 :" + (status ? "选中" : "非选中"));
                            if (status) {
                                holder.homeOddsLayout.setBackgroundResource(R.drawable.main_org_left_shap);
                                holder.homeOdds.setTextColor(getColor4(R.color.white));
                            } else {
                                holder.homeOddsLayout.setBackgroundResource(R.drawable.main_white_left_shap);
                                holder.homeOdds.setTextColor(getColor4(R.color.black));
                            }
                            // Runs after the repaint, so the listener sees the state just stored.
                            notifyListener();
                        }

                    }
            );
            holder.flatOdds.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(MainTicketFragment.canSelectBasketEvent(gameInfo.event_id, 0)){
                                MainTicketFragment.showOverDialog(context,0);
                                return;
                            }
                            // Same flow as the home cell, using index 1 for the handicap draw
                            // pick.
                            MixturePassStatusD.setPlayStatus(gameInfo, 1);
                            boolean status = MixturePassStatusD.getPlayStatus(gameInfo.event_id, 1);
                            Logger.log(" 状态 :" + (status ? "选中" : "非选中"));
                            if (status) {
                                holder.flatOdds.setBackgroundResource(R.color.color_ff9933);
                                holder.flatOdds.setTextColor(getColor4(R.color.white));
                            } else {
                                holder.flatOdds.setBackgroundResource(R.color.white);
                                holder.flatOdds.setTextColor(getColor4(R.color.black));

                            }
                            notifyListener();
                        }
                    }
            );
            holder.guestOddsLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(MainTicketFragment.canSelectBasketEvent(gameInfo.event_id, 0)){
                                MainTicketFragment.showOverDialog(context,0);
                                return;
                            }
                            // Index 2 is the handicap away pick.
                            MixturePassStatusD.setPlayStatus(gameInfo, 2);
                            boolean status = MixturePassStatusD.getPlayStatus(gameInfo.event_id, 2);
                            Logger.log(" 状态 :" + (status ? "选中" : "非选中"));
                            if (status) {
                                holder.guestOddsLayout.setBackgroundResource(R.drawable.main_org_right_shap);
                                holder.guestOdds.setTextColor(getColor4(R.color.white));
                            } else {
                                holder.guestOddsLayout.setBackgroundResource(R.drawable.main_white_right_shap);
                                holder.guestOdds.setTextColor(getColor4(R.color.black));
                            }
                            notifyListener();
                        }
                    }
            );
        }

        if (childType == spfType) {

            // Only the first three fields are read here; the fourth is zero for this type, as
            // getChildType decided.
            String[] spfStrings = gameInfo.spf.split(",", -1);

            if(holder.homeNoOdds!=null){
                holder.homeNoOdds.setText(spfStrings[0]);
            }

            if(holder.flatNoOdds!=null){
                holder.flatNoOdds.setText(spfStrings[1]);
            }

            if(holder.guestNoOdds!=null){
                holder.guestNoOdds.setText(spfStrings[2]);
            }

            /**主胜控制字*/
            if (MixturePassStatusD.getPlayStatus(gameInfo.event_id, 3)) {
                // Indexes 3, 4 and 5 are the plain home, draw and away picks, kept separate from
                // the handicap indexes 0 to 2 in MixturePassStatusD.
                holder.homeNoOdds.setBackgroundResource(R.drawable.main_org_left_shap);
                holder.homeNoOdds.setTextColor(getColor4(R.color.white));
            } else {
                holder.homeNoOdds.setBackgroundResource(R.drawable.main_white_left_shap);
                holder.homeNoOdds.setTextColor(getColor4(R.color.black));
            }
            /**平局控制字*/
            if (MixturePassStatusD.getPlayStatus(gameInfo.event_id, 4)) {
                holder.flatNoOdds.setBackgroundResource(R.color.color_ff9933);
                holder.flatNoOdds.setTextColor(getColor4(R.color.white));
            } else {
                holder.flatNoOdds.setBackgroundResource(R.color.white);
                holder.flatNoOdds.setTextColor(getColor4(R.color.black));
            }
            /**客胜控制字*/
            if (MixturePassStatusD.getPlayStatus(gameInfo.event_id, 5)) {
                holder.guestNoOdds.setBackgroundResource(R.drawable.main_org_right_shap);
                holder.guestNoOdds.setTextColor(getColor4(R.color.white));
            } else {
                holder.guestNoOdds.setBackgroundResource(R.drawable.main_white_right_shap);
                holder.guestNoOdds.setTextColor(getColor4(R.color.black));
            }
            holder.homeNoOdds.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(MainTicketFragment.canSelectBasketEvent(gameInfo.event_id, 1)){
                                MainTicketFragment.showOverDialog(context,0);
                                return;
                            }
                            // Stores the pick at index 3, then reads it back to paint the cell.
                            MixturePassStatusD.setPlayStatus(gameInfo, 3);
                            boolean status = MixturePassStatusD.getPlayStatus(gameInfo.event_id, 3);
                            Logger.log(" 状态 :" + (status ? "选中" : "非选中"));
                            if (status) {
                                holder.homeNoOdds.setBackgroundResource(R.drawable.main_org_left_shap);
                                holder.homeNoOdds.setTextColor(getColor4(R.color.white));
                            }

                            else {
                                holder.homeNoOdds.setBackgroundResource(R.drawable.main_white_left_shap);
                                holder.homeNoOdds.setTextColor(getColor4(R.color.black));

                            }
                            notifyListener();
                        }

                    }
            );
            holder.flatNoOdds.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(MainTicketFragment.canSelectBasketEvent(gameInfo.event_id, 1)){
                                MainTicketFragment.showOverDialog(context,0);
                                return;
                            }
                            // Index 4 is the plain draw pick.
                            MixturePassStatusD.setPlayStatus(gameInfo, 4);
                            boolean status = MixturePassStatusD.getPlayStatus(gameInfo.event_id, 4);
                            Logger.log(" 状态 :" + (status ? "选中" : "非选中"));
                            if (status) {
                                holder.flatNoOdds.setBackgroundResource(R.color.color_ff9933);
                                holder.flatNoOdds.setTextColor(getColor4(R.color.white));
                            } else {
                                holder.flatNoOdds.setBackgroundResource(R.color.white);
                                holder.flatNoOdds.setTextColor(getColor4(R.color.black));

                            }
                            notifyListener();
                        }
                    }
            );
            holder.guestNoOdds.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(MainTicketFragment.canSelectBasketEvent(gameInfo.event_id, 1)){
                                MainTicketFragment.showOverDialog(context,0);
                                return;
                            }
                            // Index 5 is the plain away pick.
                            MixturePassStatusD.setPlayStatus(gameInfo, 5);
                            boolean status = MixturePassStatusD.getPlayStatus(gameInfo.event_id, 5);
                            Logger.log(" 状态 :" + (status ? "选中" : "非选中"));
                            if (status) {
                                holder.guestNoOdds.setBackgroundResource(R.drawable.main_org_right_shap);
                                holder.guestNoOdds.setTextColor(getColor4(R.color.white));
                            } else {
                                holder.guestNoOdds.setBackgroundResource(R.drawable.main_white_right_shap);
                                holder.guestNoOdds.setTextColor(getColor4(R.color.black));
                            }
                            notifyListener();
                        }
                    }
            );
        }
        // League name, close time and the analysis area all open MatchDetailFragmentActivity with
        // this game's event_id as the extra, whatever the row type.
        holder.leagueName.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, MatchDetailFragmentActivity.class);
                        intent.putExtra("event_id", gameInfo.event_id);
                        context.startActivity(intent);
                    }
                });
        holder.passTime.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, MatchDetailFragmentActivity.class);
                        intent.putExtra("event_id", gameInfo.event_id);
                        context.startActivity(intent);
                    }
                });
        holder.analyzeLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, MatchDetailFragmentActivity.class);
                        intent.putExtra("event_id", gameInfo.event_id);
                        context.startActivity(intent);
                    }
                });
        lastChildType=childType;
        return convertView;
    }

    /**
     * Shows the handicap badge on one side only: 0 hides both; a positive number shows on the
     * guest side, so 2 formats main_rqnum with 2; a negative number shows on the home side with
     * its absolute value, so -1 formats with 1.
     */
    private void bindRangqiuNum(ViewHolder holder, int rqNum) {

        if (rqNum == 0) {
            holder.homeOddsImage.setVisibility(View.GONE);
            holder.guestOddsImage.setVisibility(View.GONE);
        } else if (rqNum > 0) {
            holder.homeOddsImage.setVisibility(View.GONE);
            holder.guestOddsImage.setVisibility(View.VISIBLE);
            holder.guestOddsImage.setText(String.format(context.getResources().getString(R.string.main_rqnum), (rqNum)));
        } else if (rqNum < 0) {
            holder.homeOddsImage.setVisibility(View.VISIBLE);
            holder.guestOddsImage.setVisibility(View.GONE);
            holder.homeOddsImage.setText(String.format(context.getResources().getString(R.string.main_rqnum), Math.abs(rqNum)));
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Does nothing until setListener has supplied a listener.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Serves both headers and rows: groupText and groupImage are set only for headers, and
     * copyFrom copies only the row fields.
     */
    static class ViewHolder {

        public ViewHolder() {
        }

        public void copyFrom(ViewHolder copy) {
            single = copy.single;
            gameNumber = copy.gameNumber;
            leagueName = copy.leagueName;
            passTime = copy.passTime;
            homeTeamName = copy.homeTeamName;
            homeOddsImage = copy.homeOddsImage;
            homeOdds = copy.homeOdds;
            homeNoOdds = copy.homeNoOdds;
            flatOdds = copy.flatOdds;
            flatNoOdds = copy.flatNoOdds;
            guestTeamName = copy.guestTeamName;
            guestOddsImage = copy.guestOddsImage;
            guestOdds = copy.guestOdds;
            guestNoOdds = copy.guestNoOdds;
            homeOddsLayout = copy.homeOddsLayout;
            guestOddsLayout = copy.guestOddsLayout;
            analyzeLayout = copy.analyzeLayout;
            spfText = copy.spfText;
            rqspfText = copy.rqspfText;

        }


        TextView single;
        TextView groupText;
        TextView gameNumber;
        TextView leagueName;
        TextView passTime;

        TextView homeTeamName;
        TextView homeOddsImage;
        TextView homeOdds;
        TextView homeNoOdds;
        TextView flatOdds;
        TextView flatNoOdds;
        TextView guestTeamName;
        TextView guestOddsImage;
        TextView guestOdds;

        TextView guestNoOdds;

        ImageView groupImage;

        RelativeLayout homeOddsLayout;
        RelativeLayout guestOddsLayout;

        LinearLayout analyzeLayout;

        TextView spfText;
        TextView rqspfText;
    }

    /**
     * Parses the game's spf on every call and returns 1 when the fourth field is non-zero, else 2;
     * getChildView relies on this to choose the cell set.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        GameInfo gameInfo = childData.get(groupPosition).get(childPosition);
        return hasHandicap(gameInfo.spf) ? rangqiuType : spfType;
    }

    /**
     * 是否让球
     */
    private boolean hasHandicap(String spf) {
        // Needs at least four comma fields; fewer raise an index error and a non-integer fourth
        // field raises NumberFormatException. A fourth field of -1 gives true, one of 0 gives
        // false.
        String[] spfStrings = spf.split(",", -1);
        if (Integer.parseInt(spfStrings[3]) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Must exceed every value getChildType returns, which is why the count is 3 for types 1 and 2.
     */
    @Override
    public int getChildTypeCount() {
        return childTypeCount;
    }

    /**
     * Resolves a color resource id to its packed color value through the context's Resources.
     */
    private int getColor4(int resID1) {
        return context.getResources().getColor(resID1);
    }


}
