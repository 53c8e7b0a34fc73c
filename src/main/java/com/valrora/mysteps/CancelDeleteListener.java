/*
 * Handles the cancel button of the delete confirmation dialog by only dismissing the dialog, so no
 * data is touched.
 */
package com.valrora.mysteps;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	final ChartFragment page;
	CancelDeleteListener(ChartFragment f) {
		this.page = f;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
