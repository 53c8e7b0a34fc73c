/*
 * Highlights the previous-day area while it is pressed, coloring it CadetBlue on ACTION_DOWN and
 * white again on ACTION_UP.
 */
package com.valrora.mysteps;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

class PrevDayTouchListener implements View.OnTouchListener {

	final ChartFragment page;
	
	PrevDayTouchListener(ChartFragment page) {
		this.page = page;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			page.prevDayLayout.setBackgroundColor(ContextCompat.getColor(page.getActivity().getApplicationContext(), R.color.CadetBlue));
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			page.prevDayLayout.setBackgroundColor(Color.WHITE);
		}
		// Returning false leaves the touch unconsumed, so the view's click listener still receives
		// the tap and runs selectDay.
		return false;
	}

}
