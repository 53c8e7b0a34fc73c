/*
 * Inflates the settings page and gives every row in rowIds the same click listener. A click opens
 * a SettingsDialog keyed by the row's view id. The dialog goes through the fragment manager, so it
 * comes back when the activity is recreated.
 */
package com.valrora.mysteps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends Fragment {

	// The rows, each opening SettingsDialog for its own id
	final int[] rowIds = new int[] {
		R.id.sf_goal, R.id.sf_units, R.id.sf_gender, R.id.sf_height, R.id.sf_weight, R.id.sf_move_rem
	};

	/**
	 * The framework rebuilds fragments through this no-argument constructor.
	 */
	public SettingsFragment() { /* Required empty public constructor */ }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_main, container, false);
		SettingClickListener listener = new SettingClickListener(this);
		// Each id must exist in settings_main, or findViewById returns null and the call fails.
		for (int id : rowIds)
			view.findViewById(id).setOnClickListener(listener);
		return view;
	}

	final void openSetting(int settingId) {
		SettingsDialog dialog = new SettingsDialog();
		dialog.setSettingId(settingId);
		// The id is set before show, so the dialog knows which setting to edit.
		dialog.show(getFragmentManager(), "SettingsDialog");
	}

}
