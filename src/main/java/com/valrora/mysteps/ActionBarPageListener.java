/*
 * Keeps the action bar's selected navigation item at the same index as the page the pager has just
 * selected.
 */
package com.valrora.mysteps;

import android.support.v4.view.ViewPager;

class ActionBarPageListener extends ViewPager.SimpleOnPageChangeListener {
	final MySteps activity;
	
	ActionBarPageListener(MySteps activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.getActionBar().setSelectedNavigationItem(position);
	}

}
