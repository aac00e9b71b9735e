package com.zalbevel.audvisorapp.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Reads and writes the app's settings, all kept in one preferences file.
 */
public class PreferenceHelper {

	private static final String PREF_FILE = "zalbevel_preferences";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	public static void storePrefInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void storePrefString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * @return the stored value, 0 when none is stored
	 */
	public static int getIntPref(Context context, String key) {
		return getPrefs(context).getInt(key, 0);
	}

	/**
	 * @return the stored value, "" when none is stored
	 */
	public static String getPref(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	/**
	 * Stores the list in its order as comma separated values.
	 */
	public static void storePrefIntArray(Context context, String key, ArrayList<Integer> values) {
		storePrefString(context, key, TextUtils.join(",", values));
	}

	/**
	 * @return the stored list, empty when none is stored
	 */
	public static ArrayList<Integer> getPrefIntArray(Context context, String key) {
		ArrayList<Integer> values = new ArrayList<Integer>();
		String stored = getPref(context, key);
		if (!TextUtils.isEmpty(stored)) {
			for (String value : stored.split(",")) {
				values.add(Integer.valueOf(value));
			}
		}
		return values;
	}

	public static void clearPrefIntArray(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}
}
