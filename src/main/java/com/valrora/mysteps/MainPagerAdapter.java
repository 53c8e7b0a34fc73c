/*
 * Supplies the three pages of the main pager: the step overview, the chart and the settings page.
 * getCount must stay in step with the cases in getItem.
 */
package com.valrora.mysteps;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {
	
	final MySteps activity;
	
	public MainPagerAdapter(MySteps activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 3;
	}
	
	@Override
    public Fragment getItem(int position) {
		Fragment fragment = null;
		
    	// FragmentPagerAdapter calls this only when it holds no fragment for the position. A
    	// position outside 0-2 returns null.
    	switch (position) {
        case 0:
            fragment = new MainFragment();
            break;
        case 1:
            fragment = new ChartFragment();
            break;
        case 2:
        	fragment = new SettingsFragment();
        	break;
        default:
        	break;
        }
        return fragment;
    }

}
