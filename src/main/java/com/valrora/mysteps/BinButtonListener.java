/*
 * Passes a click on the bin button to the chart fragment, which asks for confirmation before
 * deleting data.
 */
package com.valrora.mysteps;

import android.view.View;

class BinButtonListener implements View.OnClickListener {

	final ChartFragment page;
	
	BinButtonListener(ChartFragment page) {
		this.page = page;
	}
	
	@Override
	public void onClick(View v) { this.page.confirmDelete(); }
	
}
