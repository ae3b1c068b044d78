/*
 * Puts all ten type fields of the dialog into its preferences editor, under keys equal to the
 * field names, and commits them in one synchronous write. It then asks the dialog's requestTask to
 * refresh and dismisses the dialog last.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.view.View;

class SaveAllListener implements View.OnClickListener {
    final SetDialog dialog;

    SaveAllListener(SetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.preferencesEditor.putInt("type1", dialog.type1);
        dialog.preferencesEditor.putInt("type2", dialog.type2);
        dialog.preferencesEditor.putInt("type311", dialog.type311);
        dialog.preferencesEditor.putInt("type312", dialog.type312);
        dialog.preferencesEditor.putInt("type313", dialog.type313);
        dialog.preferencesEditor.putInt("type314", dialog.type314);
        dialog.preferencesEditor.putInt("type41", dialog.type41);
        dialog.preferencesEditor.putInt("type42", dialog.type42);
        dialog.preferencesEditor.putInt("type51", dialog.type51);
        dialog.preferencesEditor.putInt("type52", dialog.type52);
        dialog.preferencesEditor.commit();

        // Any dialogType other than 2, such as 0 or 1, refreshes with 2; only dialogType 2
        // refreshes with 0.
        if (dialog.dialogType != 2) {
            dialog.requestTask.refresh(2);
        } else {
            dialog.requestTask.refresh(0);
        }
        dialog.dismiss();
    }
}
