/*
 * Preference screen for the task manager, backed by a named shared preferences file. It sets the
 * item-height slider's minimum to 30 and returns any new height to the caller as the "itemHeight"
 * result extra. Clicking the notify checkbox shows or removes the ongoing notification.
 */
package com.mo.android.livehome.taskmgr;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.mo.android.livehome.DialogSeekBarPreference;
import com.mo.android.livehome.R;

public class TaskManagerSetting extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener {
	private static final String ALMOSTNEXUS_PREFERENCES = "launcher.preferences.almostnexus";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The file name must be set before the preferences are inflated so they read and write
		// that file.
		getPreferenceManager()
				.setSharedPreferencesName(ALMOSTNEXUS_PREFERENCES);

		addPreferencesFromResource(R.xml.taskmanager_settings);// -->
																// optionsPreference
																// can access
																// now

		DialogSeekBarPreference itemHeightPref = (DialogSeekBarPreference) findPreference("taskmgr_itemheight");
		itemHeightPref.setMin(30);

		itemHeightPref.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();

		// The checkbox state read here decides whether the notification is posted or cancelled.
		if (key != null && key.equals("taskmgr_showon_notify")) {
			boolean isChecked = ((CheckBoxPreference) preference).isChecked();
			if (isChecked)
				TaskManagerUtil.enableNotification(getBaseContext());
			else
				TaskManagerUtil.removeNotification(getBaseContext());
		}
		// Returning false leaves the click to the default handling.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("taskmgr_itemheight")) {
			Intent data = new Intent();
			// Assumes the slider delivers an Integer value.
			data.putExtra("itemHeight", ((Integer) newValue).intValue());
			setResult(RESULT_OK, data);
		}
		// Returning true accepts the value so it is saved.
		return true;
	}
}
