/*
 * Moves the chart selection one day toward older records by calling selectDay with offset -1.
 */
package com.valrora.mysteps;

import android.view.View;

class PrevDayClickListener implements View.OnClickListener {

	final ChartFragment page;
	
	PrevDayClickListener(ChartFragment f) {
		this.page = f;
	}
	
	@Override
	public void onClick(View v) { page.selectDay(-1); }
	
}
