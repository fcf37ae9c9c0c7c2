/*
 * Stores and reads strings, floats and longs in the private "buildin_config" preferences. The
 * SharedPreferences object is fetched from the first context passed in and cached statically for
 * all later calls. Writes use commit, which blocks until the write finishes. Missing keys read as
 * "" or 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
	/**
	 * Filled on first use and shared by every method afterwards.
	 */
	private static SharedPreferences preferences = null;

	public static void putString(Context context, String key, String value) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("buildin_config", Context.MODE_PRIVATE);
		}
		// commit runs synchronously on the calling thread, and its success result is discarded.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void putFloat(Context context, String key, float value) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("buildin_config", Context.MODE_PRIVATE);
		}
		getPrefs(context).edit().putFloat(key, value).commit();
	}

	public static float getFloat(Context context, String key) {
		// A missing key and a stored 0 both read as 0.
		return getPrefs(context).getFloat(key, 0);
	}

	public static void putLong(Context context, String key, long value) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("buildin_config", Context.MODE_PRIVATE);
		}
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key) {
		return getPrefs(context).getLong(key, 0);
	}

	private static SharedPreferences getPrefs(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("buildin_config", Context.MODE_PRIVATE);
		}
		return preferences;
	}
}
