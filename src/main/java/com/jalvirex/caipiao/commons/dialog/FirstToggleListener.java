/*
 * Records the first box's state in type51, 0 when checked and 1 when unchecked. Unchecking is
 * accepted only while type52 is 0. With type52 at 1, type1Box is checked again instead and type51
 * is left unchanged.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.widget.CompoundButton;

class FirstToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SetDialog dialog;

    FirstToggleListener(SetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked) {
            dialog.type51 = 0;
        } else {
            // 两项至少保留一项选中
            if (dialog.type52 == 0) {
                dialog.type51 = 1;
            } else {
                dialog.type1Box.setChecked(true);
            }
        }
    }
}
