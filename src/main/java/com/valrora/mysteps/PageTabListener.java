/*
 * Turns a tab selection into a pager move to the tab's position, so tab order must match page
 * order. Unselect and reselect do nothing.
 */
package com.valrora.mysteps;

import android.app.ActionBar;
import android.app.FragmentTransaction;

class PageTabListener implements ActionBar.TabListener {
	/**
	 * Its pager field is read on each selection, so it must already be set.
	 */
	final MySteps activity;

	PageTabListener(MySteps activity) {
		this.activity = activity;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) { activity.pager.setCurrentItem(tab.getPosition()); }

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }

}
