/*
 * On click, stores 2 in the static XSHApplication.appEnvironment, asks the dialog's requestTask to
 * refresh with 3 and dismisses the dialog.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.view.View;

import com.jalvirex.caipiao.core.XSHApplication;

class ChooseThreeListener implements View.OnClickListener {
    final SetDialog dialog;

    ChooseThreeListener(SetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        XSHApplication.appEnvironment = 2;
        dialog.requestTask.refresh(3);
        dialog.dismiss();
    }
}
