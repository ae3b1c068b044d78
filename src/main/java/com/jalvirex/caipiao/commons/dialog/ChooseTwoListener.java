/*
 * On click, does exactly what ChooseOneListener does: appEnvironment 1, refresh with 1, then
 * dismiss.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.view.View;

import com.jalvirex.caipiao.core.XSHApplication;

class ChooseTwoListener implements View.OnClickListener {
    final SetDialog dialog;

    ChooseTwoListener(SetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        XSHApplication.appEnvironment = 1;
        dialog.requestTask.refresh(1);
        dialog.dismiss();
    }
}
