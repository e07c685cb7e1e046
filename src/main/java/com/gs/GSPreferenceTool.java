/*
 * Writes one string into the app-private preference file named by PREFERENCE_NAME, which the tests
 * read back through the same constant.
 */
package com.gs;

import android.content.Context;

public class GSPreferenceTool {

	static final String PREFERENCE_NAME = "gs_preference";

	public static void putString(Context context, String key, String value) {
		// commit() writes synchronously, so the value can be read as soon as putString returns.
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
