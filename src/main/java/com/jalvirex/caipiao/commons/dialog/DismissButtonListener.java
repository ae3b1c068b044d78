package com.jalvirex.caipiao.commons.dialog;

import android.view.View;

/**
 * A tap on the area around the two buttons closes the dialog.
 */
class DismissButtonListener implements View.OnClickListener {
    final AddAnalysisDialog dialog;

    DismissButtonListener(AddAnalysisDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
