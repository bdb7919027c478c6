package com.zalrevel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

	private static final String PREFERENCE_NAME = "zalrevel";

	public static SharedPreferences getSharedPreference(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void setValue(Context context, String key, String value) {
		getSharedPreference(context).edit().putString(key, value).commit();
	}

	/**
	 * 没有保存过的key返回""
	 */
	public static String getValue(Context context, String key) {
		return getSharedPreference(context).getString(key, "");
	}

	public static void setIntValue(Context context, String key, int value) {
		getSharedPreference(context).edit().putInt(key, value).commit();
	}

	/**
	 * 没有保存过的key返回0
	 */
	public static int getIntValue(Context context, String key) {
		return getSharedPreference(context).getInt(key, 0);
	}

	/**
	 * 没有保存过的key返回-1
	 */
	public static int getIntValue2(Context context, String key) {
		return getSharedPreference(context).getInt(key, -1);
	}
}
