/*
 * Replaces the current settings dialog with a new one. It dismisses the shown dialog, then opens a
 * fresh SettingsDialog keyed by the clicked view's id on the same fragment manager.
 */
package com.valrora.mysteps;

import android.view.View;

/**
 * Open night time start-end dialog (for Reminder).
 */
class HelpClickListener implements View.OnClickListener {
    final SettingsDialog dialog;
    HelpClickListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }
    public void onClick(View vw) {
        dialog.getDialog().dismiss();
        SettingsDialog settingsHelpDialog = new SettingsDialog();
        settingsHelpDialog.setSettingId(vw.getId());
        settingsHelpDialog.show(dialog.getFragmentManager(), "SettingsHelpDialog");
    }
}
