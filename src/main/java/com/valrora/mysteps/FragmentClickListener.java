/*
 * Passes each click on the view it is attached to on to its fragment's onCanvasClick.
 */
package com.valrora.mysteps;

import android.view.View;

class FragmentClickListener implements View.OnClickListener {

	final MainFragment fragment;
	
	FragmentClickListener(MainFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.onCanvasClick();

	}

}
