package com.valrora.mysteps;

import android.app.Fragment;
import android.app.FragmentManager;

public class MainPagerAdapter extends android.support.a.a.i {
	
	final MySteps activity;
	
	public MainPagerAdapter(MySteps activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}

	@Override
	public int b() {
		return 3;
	}
	
	@Override
    public Fragment a(int position) {
		Fragment fragment = null;
		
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
