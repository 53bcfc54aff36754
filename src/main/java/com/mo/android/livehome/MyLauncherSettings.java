/*
 * Shows the launcher's preference screen, backed by a named preferences file, and tells the
 * launcher through the activity result what to do on return. The default result asks only for a
 * params update. Changing one of RESTART_KEYS, or tapping the desktop font entry or the restart
 * entry, switches the result to the finish code. The restart entry also closes the screen at once.
 */
package com.mo.android.livehome;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The launcher's settings (R.xml.launcher_settings) in the launcher's preferences file. It answers
 * SystemConst.RESULT_UPDATE_PARAMS, so the launcher applies the changed prefs, or
 * RESULT_FINISH_ACTIVITY when a change shows only after a restart, or the user asks for one.
 */
public class MyLauncherSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private static final String ALMOSTNEXUS_PREFERENCES = "launcher.preferences.almostnexus";

	/** Read only when the launcher starts, as is the font of the desktop labels. */
	private static final String[] RESTART_KEYS = {"desktopScreens", "defaultScreen", "drawerNew"};
	private static final String KEY_DESKTOP_FONT = "pref.screen.desktop.icon.label.font";
	private static final String KEY_RESTART = "livehome_restart";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before addPreferencesFromResource so that the inflated preferences read
		// and write this file and not the default one.
		getPreferenceManager().setSharedPreferencesName(ALMOSTNEXUS_PREFERENCES);
		addPreferencesFromResource(R.xml.launcher_settings);
		((DialogSeekBarPreference) findPreference("desktopScreens")).setMin(1);
		((DialogSeekBarPreference) findPreference("desktopSpeed")).setMin(100);
		// findPreference gives null for a key that is not in the XML, so every key here must exist
		// in launcher_settings.
		for (String key : RESTART_KEYS) {
			findPreference(key).setOnPreferenceChangeListener(this);
		}
		// Set before any change, so backing out without a change still asks the launcher to reload
		// its params.
		setResult(SystemConst.RESULT_UPDATE_PARAMS);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		setResult(SystemConst.RESULT_FINISH_ACTIVITY);
		// Returning true lets the new value be stored.
		return true;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if (KEY_DESKTOP_FONT.equals(key)) {
			// There is no return here, so the super call below still handles the click normally.
			setResult(SystemConst.RESULT_FINISH_ACTIVITY);
		} else if (KEY_RESTART.equals(key)) {
			setResult(SystemConst.RESULT_FINISH_ACTIVITY);
			// Finishing right away hands the finish result back to the launcher.
			finish();
			return true;
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
