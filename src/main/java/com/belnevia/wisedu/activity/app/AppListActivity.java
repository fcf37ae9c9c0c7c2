/*
 * Hosts AppListFragment alone in a container built in code with the main_content id. It passes
 * true and the "isSearch" extra, which defaults to false.
 */
package com.belnevia.wisedu.activity.app;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belnevia.bjlhdx.R;
import com.belnevia.sdk.android.AbsActivity;
import com.belnevia.wisedu.activity.AppListFragment;

/**
 * The app list on its own screen, with a back action; the extra "isSearch" opens it in search mode.
 */
public class AppListActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        setContentView(content);
        // On re-creation the fragment manager restores the existing fragment. Adding only on a
        // fresh start avoids stacking a second copy on top of it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_content,
                    new AppListFragment(true, getIntent().getBooleanExtra("isSearch", false))).commit();
        }
    }
}
