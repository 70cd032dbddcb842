package app.cube;

import android.content.Context;

/**
 * The game's settings, kept as ints in the pref_flex_magiccube preferences file.
 */
public class PrefStore {
	private static final String FILE = "pref_flex_magiccube";

	public static int getInt(String key, Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, defaultValue(key));
	}

	public static void setInt(String key, int value, Context context) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	/**
	 * Unset keys read the values SettingsDialog's reset sets; the thanks list shows on the first
	 * start.
	 */
	private static int defaultValue(String key) {
		switch (key) {
		case "pref_flex_magiccube_sensitivity":
		case "pref_flex_magiccube_difficulty":
		case "pref_flex_magiccube_bgvolume":
		case "pref_flex_magiccube_movevolume":
			return 50;
		case "pref_flex_magiccube_minvibration":
			return 13;
		case "pref_flex_magiccube_isshowguide_2013_10_6_08_50":
		case "pref_flex_magiccube_thankslist":
			return 1;
		}
		return 0;
	}
}
