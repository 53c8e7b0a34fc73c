/*
 * Handles the OK button of the delete dialog: asks the fragment to delete data before the selected
 * day, then dismisses the dialog.
 */
package com.valrora.mysteps;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final ChartFragment page;
	ConfirmDeleteListener(ChartFragment f) {
		this.page = f;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		page.deleteSelectedDay();
		dialog.dismiss();
	}
}
