/*
 * Builds the main screen: a pager whose adapter supplies the pages, and one action bar tab for
 * each title in page_titles. A swipe updates the selected tab through the page listener, and a tab
 * choice moves the pager through PageTabListener. It also starts StepsService.
 */
package com.valrora.mysteps;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

public class MySteps extends Activity {

	/**
	 * Package-visible because PageTabListener moves it directly; it is set in onCreate before any
	 * tab exists.
	 */
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_steps);

		// Pages: Today, History, Settings
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MainPagerAdapter(this, getFragmentManager()));
		pager.addOnPageChangeListener(new ActionBarPageListener(this));

		// One tab a page; a tab choice and a swipe stay in step
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		PageTabListener tabListener = new PageTabListener(this);
		for (String title : getResources().getStringArray(R.array.page_titles))
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(tabListener));

		// Runs on every onCreate, including recreation.
		startService(new Intent(this, StepsService.class));
	}

}
