/*
 * Passes a click on the back button to the chart fragment, which loads the previous 31-day window.
 */
package com.valrora.mysteps;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
	
	final ChartFragment page;
	
	BackButtonListener(ChartFragment page) {
		this.page = page;
	}
	
	@Override
	public void onClick(View v) { this.page.goPrevMonth(); }
	
}
