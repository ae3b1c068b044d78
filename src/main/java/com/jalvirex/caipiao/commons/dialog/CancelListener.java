/*
 * On click, dismisses the SetDialog it was built with, without saving preferences or refreshing.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.view.View;

class CancelListener implements View.OnClickListener {
    final SetDialog dialog;

    CancelListener(SetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
