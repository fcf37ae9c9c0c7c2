/*
 * Shows the app name and, on the next line, the version label followed by the injected
 * PackageInfo's versionName. Everything is centred in a single TextView built in code.
 */
package com.belnevia.wisedu.activity.setting;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.sdk.android.AbsActivity;
import com.belnevia.widget.titlebar.TitleBar;
import com.google.inject.Inject;

/** The app's name and version. */
public class AboutActivity extends AbsActivity {
    @Inject
    PackageInfo packageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_version) + " " + packageInfo.versionName);
        setContentView(text);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        // The title bar is set up the same way as on the other setting screens: mode 3, the back
        // image, then this screen's title.
        titleBar.setMode(3);
        titleBar.setLeftActionImage(R.drawable.com_tit_bt_back);
        titleBar.setTitleName(R.string.user_setting_about);
    }
}
