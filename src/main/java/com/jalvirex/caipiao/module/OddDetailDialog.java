/*
 * Builds a read-only dialog showing a match's teams, their rankings and an expandable list of odds
 * details whose adapter depends on mode. Modes 0, 1 and 2 each pick one adapter, and any other
 * value leaves the list without one. The dialog is fully built in the constructor and appears only
 * when show() is called; its single button dismisses it.
 */
package com.jalvirex.caipiao.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.GoalsOddsAdapter;
import com.jalvirex.caipiao.adapter.OddDetailAdapter3;
import com.jalvirex.caipiao.adapter.OddDetailExpandableAdapter;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.util.DensityUtils;
import com.jalvirex.caipiao.response.MixturePassResponse;

public class OddDetailDialog implements View.OnClickListener {

	private Context context;

	private View rootView;

	private ExpandableListView expandList;

	private GoalsOddsAdapter oddsAdapter;

	private OddDetailAdapter3 goalsAdapter;

	private OddDetailExpandableAdapter thirdAdapter;

	private XSHAlertDialog dialog = null;

	private MixturePassResponse.GameInfo info;

	private int mode = 0;

	public OddDetailDialog(Context context, MixturePassResponse.GameInfo gameInfo,
			int mode) {
		this.context = context;
		this.info = gameInfo;
		this.mode = mode;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.odd_detail_dialog, null);
		// A ranking of "0" leaves the label empty; other values are bracketed, so "3" shows as
		// "[3]". The guest side follows the same rule.
		if (!"0".equals(info.home_team_ranking))
			((TextView) rootView.findViewById(R.id.home_team_ranking))
					.setText("[" + info.home_team_ranking + "]");
		else
			((TextView) rootView.findViewById(R.id.home_team_ranking))
					.setText("");
		((TextView) rootView.findViewById(R.id.lottery_score_dialog_home_name))
				.setText(info.home_team);
		if (!"0".equals(info.guest_team_ranking))
			((TextView) rootView.findViewById(R.id.guest_team_ranking))
					.setText("[" + info.guest_team_ranking + "]");
		else
			((TextView) rootView.findViewById(R.id.guest_team_ranking))
					.setText("");
		((TextView) rootView.findViewById(R.id.lottery_score_dialog_lost_name))
				.setText(info.guest_team);
		expandList = (ExpandableListView) rootView
				.findViewById(R.id.expand_list);
		// Groups stay expanded: swallow group clicks
		expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returning true consumes the click, so the list's own expand or collapse handling
			// never runs.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				return true;
			}
		});
		// All three adapters are created whatever the mode, though at most one is attached.
		oddsAdapter = new GoalsOddsAdapter(context);
		goalsAdapter = new OddDetailAdapter3(context);
		thirdAdapter = new OddDetailExpandableAdapter(context);

		if (mode == 0) {
			expandList.setAdapter(oddsAdapter);
		} else if (mode == 1) {
			expandList.setAdapter(goalsAdapter);
		} else if (mode == 2) {
			expandList.setAdapter(thirdAdapter);
		}

		rootView.findViewById(R.id.lottery_score_dialog_button)
				.setOnClickListener(this);
		// create() builds the dialog without showing it, so it exists for show() and the button.
		// The padding is 30dp at the top and bottom.
		dialog = new XSHAlertDialog.Builder(context).setViewWithPadding(
				rootView, 0, DensityUtils.dpToPx(30, context), 0,
				DensityUtils.dpToPx(30, context)).create();
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lottery_score_dialog_button:
			dialog.dismiss();
			break;
		}
	}

	public void show() {
		dialog.show();
	}

}
