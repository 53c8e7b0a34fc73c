/*
 * Passes a click on the forward button to the chart fragment, which loads the next 31-day window.
 */
package com.valrora.mysteps;

import android.view.View;

class ForwardButtonListener implements View.OnClickListener {
	
	final ChartFragment page;
	
	ForwardButtonListener(ChartFragment page) {
		this.page = page;
	}
	
	@Override
	public void onClick(View v) { this.page.goNextMonth(); }
	
}
