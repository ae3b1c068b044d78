/*
 * Records the second box's state in type52, 0 when checked and 1 when unchecked. Unchecking is
 * accepted only while type51 is 0. With type51 at 1, type2Box is checked again instead and type52
 * is left unchanged.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.widget.CompoundButton;

class SecondToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SetDialog dialog;

    SecondToggleListener(SetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked) {
            dialog.type52 = 0;
        } else {
            // 两项至少保留一项选中
            if (dialog.type51 == 0) {
                dialog.type52 = 1;
            } else {
                dialog.type2Box.setChecked(true);
            }
        }
    }
}
