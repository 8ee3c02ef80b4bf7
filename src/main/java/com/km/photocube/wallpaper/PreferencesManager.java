package com.km.photocube.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Keeps the chosen photo paths, in order, in the app's default SharedPreferences: their count under
 * KEY_COUNT and each path under KEY_PATH followed by its index.
 */
public class PreferencesManager {
	private static final String KEY_COUNT = "photo_count";
	private static final String KEY_PATH = "photo_";

	public static ArrayList<String> loadArray(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<String> array = new ArrayList<String>();
		int count = prefs.getInt(KEY_COUNT, 0);
		for (int i = 0; i < count; i++)
			array.add(prefs.getString(KEY_PATH + i, null));
		return array;
	}

	/** Replaces the saved paths by array. */
	public static void saveArray(Context context, ArrayList<String> array) {
		Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putInt(KEY_COUNT, array.size());
		for (int i = 0; i < array.size(); i++)
			edit.putString(KEY_PATH + i, array.get(i));
		edit.commit();
	}
}
