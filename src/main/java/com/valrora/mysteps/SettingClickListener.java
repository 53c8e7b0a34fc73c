/*
 * Sends the clicked view's id to the settings page, which uses it as the setting id.
 */
package com.valrora.mysteps;

import android.view.View;

class SettingClickListener implements View.OnClickListener {

	final SettingsFragment page;

	SettingClickListener(SettingsFragment page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) { this.page.openSetting(v.getId()); }

}
