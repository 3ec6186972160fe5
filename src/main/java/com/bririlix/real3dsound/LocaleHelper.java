/*
 * Stores the chosen language under "Language" in the settings database and applies it to the given
 * context's resources. getLanguage reads it back and falls back to Const.APP_LANGUAGE when nothing
 * is stored.
 */
package com.bririlix.real3dsound;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {

	public static void setLocale(Context context, String lang) {
		SharedPreferencesDatabase.getInstance(context).putString("Language", lang);
		Resources res = context.getResources();
		// A copy is changed so the live configuration object is not edited in place; only this
		// context's Resources are updated.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = new Locale(lang);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static String getLanguage(Context context) {
		return SharedPreferencesDatabase.getInstance(context).getString("Language", Const.APP_LANGUAGE);
	}
}
