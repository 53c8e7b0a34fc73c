/*
 * On the positive button, stores the shown value for the dialog's current setting through
 * saveSetting, then dismisses that dialog.
 */
package com.valrora.mysteps;

import android.content.DialogInterface;

/**
 * Save setting.
 */
class SaveListener implements DialogInterface.OnClickListener {
    final SettingsDialog dialog;
    SaveListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }
    public void onClick(DialogInterface dialog, int id) {
        this.dialog.saveSetting(this.dialog.settingId);
        this.dialog.getDialog().dismiss();
    }
}
