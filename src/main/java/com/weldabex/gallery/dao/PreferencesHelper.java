package com.weldabex.gallery.dao;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences读写 */
public class PreferencesHelper {

	private SharedPreferences mPreferences;

	public PreferencesHelper(Context context, String name) {
		// Each distinct name is a separate private preferences file.
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		// A missing key gives defValue; a key stored with another type throws ClassCastException.
		return mPreferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes at once and its result is ignored; each setter is its own edit, so several
		// values are never saved together.
		mPreferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
