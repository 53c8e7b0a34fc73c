package com.valrora.mysteps;

import android.content.DialogInterface;

/**
 * Cancel; the night time dialog still keeps its choice and goes back to the reminder dialog.
 */
class CancelListener implements DialogInterface.OnClickListener {
    final SettingsDialog settingsDialog;
    CancelListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }
    public void onClick(DialogInterface dialog, int id) {
        // Cancel still applies the night window. For other settings this call does nothing.
        settingsDialog.applyNightTime(settingsDialog.settingId);
        settingsDialog.getDialog().dismiss();
    }
}
