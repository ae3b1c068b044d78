/*
 * Runs the same steps as ConfirmFirstListener: it commits type1 under "type1", dismisses, then
 * refreshes.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.view.View;

class ConfirmSecondListener implements View.OnClickListener {
    final SetDialog dialog;

    ConfirmSecondListener(SetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.preferencesEditor.putInt("type1", dialog.type1);
        dialog.preferencesEditor.commit();
        dialog.dismiss();

        // dialogType 0 refreshes with 0 and dialogType 1 with 2; any other type, such as 2, gets
        // no refresh.
        if (dialog.dialogType == 0) {
            dialog.requestTask.refresh(0);
        } else if (dialog.dialogType == 1) {
            dialog.requestTask.refresh(2);
        }
    }
}
