package com.jalvirex.caipiao.commons.dialog;

import android.content.Intent;
import android.view.View;

import com.jalvirex.caipiao.ui.AddAnalysisActivity;

/**
 * Opens the add-analysis screen for the match (titleText holds its id) on the side of the
 * visiting team (buttonText holds its id), then closes the dialog.
 */
class AddAnalysisSecondTeamListener implements View.OnClickListener {
    final AddAnalysisDialog dialog;

    AddAnalysisSecondTeamListener(AddAnalysisDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(dialog.context, AddAnalysisActivity.class);
        intent.putExtra("mid", dialog.titleText);
        intent.putExtra("team_id", dialog.buttonText);
        dialog.context.startActivity(intent);
        dialog.dismiss();
    }
}
