package com.valrora.mysteps;

import android.support.v4.view.dk;

class ActionBarPageListener extends dk {
	final MySteps activity;
	
	ActionBarPageListener(MySteps context) {
		this.activity = context;
	}

	@Override
	public void a(int position) {
		activity.getActionBar().setSelectedNavigationItem(position);
	}

}
