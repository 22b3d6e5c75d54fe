package com.fenvilix.lib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base of the preference DAOs: the app's default SharedPreferences and an editor of them.
 */
public class PrefBase {

	protected static SharedPreferences getSettings(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	protected static SharedPreferences.Editor getEditor(Context context) {
		return getSettings(context).edit();
	}
}
