package com.jalvirex.caipiao.commons.dialog;

import android.content.Intent;
import android.view.View;

import com.jalvirex.caipiao.ui.AddAnalysisActivity;

/**
 * Opens the add-analysis screen for the match (titleText holds its id) on the side of the
 * home team (messageText holds its id), then closes the dialog.
 */
class AddAnalysisFirstTeamListener implements View.OnClickListener {
    final AddAnalysisDialog dialog;

    AddAnalysisFirstTeamListener(AddAnalysisDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(dialog.context, AddAnalysisActivity.class);
        intent.putExtra("mid", dialog.titleText);
        intent.putExtra("team_id", dialog.messageText);
        dialog.context.startActivity(intent);
        dialog.dismiss();
    }
}
