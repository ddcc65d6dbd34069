/*
 * Reads and writes single values in the app's private SharedPreferences file, with one synchronous
 * commit per write.
 */
package com.velrevio.share.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small wrapper over the app's SharedPreferences.
 */
public class SavePreferencesData {
	private SharedPreferences preferences;

	public SavePreferencesData(Context context) {
		preferences = context.getSharedPreferences("iPlayShare", Context.MODE_PRIVATE);
	}

	public boolean getBooleanData(String key) {
		// Unset keys read as false here and as 0 in getIntegerData.
		return preferences.getBoolean(key, false);
	}

	public void putBooleanData(String key, boolean value) {
		// commit writes before returning, so a read right after, even through a new instance, sees
		// the new value.
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getIntegerData(String key) {
		return preferences.getInt(key, 0);
	}

	public void putIntegerData(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	/**
	 * Null when the key is not set.
	 */
	public String getStringData(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * A null value removes the key.
	 */
	public void putStringData(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
