package com.belnevia.wisedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import unnamed.PreferenceStore;

/** The language setting ("english" or "chinese", in the config) and applying it. */
public class LanguageActivity extends Activity {
    public static final String KEY_LANGUAGE = "language";

    public static String getLanguage(Context context) {
        return new PreferenceStore(context).getString(KEY_LANGUAGE, "chinese");
    }

    public static void changeLocale(Locale locale, Context context) {
        Locale.setDefault(locale);
        for (Resources res : new Resources[] {context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
