/*
 * Preference screen built from R.xml.prefs that registers itself as a shared-preference listener
 * and links its choose-photos entry to PhotoActivity. onCreate also starts PhotoActivity straight
 * away and finishes, so the screen closes as soon as it is created, and onDestroy then unregisters
 * the listener.
 */
package com.km.photocube.wallpaper.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.km.photocube.wallpaper.R;

public class PreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String PREF_SETTINGS_KEY = "settings_key";
	public static final String MarketLink = "    https://play.google.com/store/apps/details?id=com.km.photocube.wallpaper";

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs);

		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		final Preference choosePhotoPref = findPreference(getString(R.string.pref_choose_photos));
		choosePhotoPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Opens the photo list; returning true marks the click handled.
						startActivity(new Intent().setClass(
								PreferencesActivity.this, PhotoActivity.class));
						return true;
					}
				});

		// Runs on every creation, sending the user directly to PhotoActivity.
		startActivity(new Intent().setClass(PreferencesActivity.this,
				PhotoActivity.class));
		finish();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// Unregisters here to pair with the registration in onCreate.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onDismiss(DialogInterface dialog) {
	}

	/** {@inheritDoc} */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

}
