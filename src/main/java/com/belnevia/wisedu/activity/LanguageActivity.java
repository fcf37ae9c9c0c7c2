/*
 * Keeps the chosen language as "english" or "chinese" in a PreferenceStore under "language", with
 * "chinese" as the default. changeLocale sets the JVM default locale and updates both the given
 * context's and the application's resources, so strings loaded afterwards follow it. Tapping a row
 * stores the choice, applies the locale and starts the activity named by getLoginTarget in a fresh
 * task.
 */
package com.belnevia.wisedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnevia.bjlhdx.R;
import com.belnevia.wisedu.application.LauncherApplication;

import java.util.Locale;

import unnamed.PreferenceStore;

/**
 * The language setting ("english" or "chinese", in the config) and applying it; the screen lists both,
 * and a choice applies at once (the main screen opens anew) and at the next start.
 */
public class LanguageActivity extends Activity {
    public static final String KEY_LANGUAGE = "language";

    public static String getLanguage(Context context) {
        return new PreferenceStore(context).getString(KEY_LANGUAGE, "chinese");
    }

    public static void changeLocale(Locale locale, Context context) {
        Locale.setDefault(locale);
        // Both are updated because the activity and the application can hold separate Resources
        // objects.
        for (Resources res : new Resources[] {context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                new String[] {getString(R.string.language_chinese), getString(R.string.language_english)}));
        // Row 1 is English and row 0 Chinese, as in the adapter; any stored value other than
        // "english" checks Chinese.
        list.setItemChecked("english".equals(getLanguage(this)) ? 1 : 0, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new PreferenceStore(LanguageActivity.this).setString(KEY_LANGUAGE, position == 1 ? "english" : "chinese");
                changeLocale(position == 1 ? Locale.ENGLISH : Locale.CHINESE, LanguageActivity.this);
                // The clear-task flag drops the task's current activities, so the screens that
                // follow load their text in the new locale.
                startActivity(new Intent().setClassName(LanguageActivity.this, ((LauncherApplication) getApplication()).getLoginTarget())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        setContentView(list);
    }
}
