/*
 * Checks the pick masks stored per match. The first test covers the score dialog's win and draw
 * tabs with their select-all cells, across a save and a reopen. The second covers the odds range
 * that mixture pass picks give when they span handicap and plain results.
 */
package com.jalvirex.caipiao.operation;

import static com.jalvirex.caipiao.testing.BetFixtures.game;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.module.MixtureScoreDialog;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.testing.BetFixtures;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pick masks the dialogs and pages keep per match. */
@RunWith(RobolectricTestRunner.class)
public class SelectionBitsTest {

	private static Dialog openScoreDialog(Activity activity, GameInfo g) {
		// The shown dialog is fetched back through ShadowDialog, because the constructed instance
		// is not kept.
		new MixtureScoreDialog(activity, g, new Handler(Looper.getMainLooper())).show();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void scoreDialogSelectAllCellsKeepTheRowsInStep() {
		BetFixtures.reset();
		GameInfo g = game("a");
		g.home_team_ranking = g.guest_team_ranking = "0";
		// 31 equal odds, one per score cell, so no cell is left without odds.
		g.score = String.join(",", Collections.nCopies(31, "9.0"));
		OperationDataManager.getInstance().setMixtureGroup1(Arrays.asList(g), false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		Dialog dialog = openScoreDialog(activity, g);
		GridView cells = dialog.findViewById(R.id.lottery_score_dialog_gridview);
		// Cells 0 to 12 are all of the win tab's scores; the select-all cell comes after them as
		// bit 13.
		for (int cell = 0; cell < 13; cell++) {
			cells.performItemClick(null, cell, cell);
		}
		dialog.findViewById(R.id.lottery_score_dialog_button_right).performClick();
		LotteryScoreInfo saved = OperationDataManager.getInstance().getScoreInfo("a");
		assertEquals(0x3FFF, saved.getWinScore()); // the last score ticks the select-all cell too
		// Select-all is not counted here: 13 picks, one per score cell.
		assertEquals(13, saved.getSelectNum());

		dialog = openScoreDialog(activity, g);
		cells = dialog.findViewById(R.id.lottery_score_dialog_gridview);
		// The reopened dialog starts from the saved state, so this tap clears cell 3, and the
		// select-all bit with it.
		cells.performItemClick(null, 3, 3);
		dialog.findViewById(R.id.lottery_score_dialog_switch_flat).performClick();
		// The last cell of the draw tab is its select-all; with 6 cells it is index and bit 5.
		int selectAll = cells.getAdapter().getCount() - 1;
		cells.performItemClick(null, selectAll, selectAll);
		dialog.findViewById(R.id.lottery_score_dialog_button_right).performClick();
		saved = OperationDataManager.getInstance().getScoreInfo("a");
		// Bits 0 to 12 without bit 3 leave 12 win picks; draw holds 5 scores plus select-all,
		// giving 0x3F, and 12 + 5 = 17 picks.
		assertEquals(0x1FF7, saved.getWinScore());
		assertEquals(0x3F, saved.getFlatScore());
		assertEquals(17, saved.getSelectNum());
	}

	@Test
	public void mixtureOddsSpanBothPlays() {
		BetFixtures.reset();
		XSHApplication.danType = 0;
		GameInfo g = game("a");
		g.rqspf = "2.10,0,3.10,0,3.40,1";
		g.spf = "1.60,50,3.30,30,5.00,20,1";
		OperationDataManager.getInstance().setMixtureGroup1(Arrays.asList(g), false);
		MixturePassStatusB.setPlayStatus(g, 0); // handicap home win
		MixturePassStatusB.setPlayStatus(g, 3); // plain home win
		LotteryMixturePassInfo info = OperationDataManager.getInstance().getMixturePassInfo1("a");
		// The picks are handicap home win at 2.10 and plain home win at 1.60, so the minimum is
		// the lower, 1.6, and the maximum is 2.10 + 1.60 = 3.7.
		assertEquals(1.6, info.getMinRate(), 1e-9);
		assertEquals(3.7, info.getMaxRate(), 1e-9); // both plays can win: their best odds add up
	}
}
