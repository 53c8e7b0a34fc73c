/*
 * Moves the chart selection one day toward newer records by calling selectDay with offset 1.
 */
package com.valrora.mysteps;

import android.view.View;

class NextDayClickListener implements View.OnClickListener {
	
	final ChartFragment page;
	
	NextDayClickListener(ChartFragment f) {
		this.page = f;
	}
	
	@Override
	public void onClick(View v) { page.selectDay(1); }
	
}
