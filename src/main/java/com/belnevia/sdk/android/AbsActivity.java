/*
 * Base activity. onCreate runs injection right after the framework's own onCreate. Both
 * setContentView forms put the content below a new TitleBar, whose left and right actions call
 * onBackAction and onGoAction; subclasses override these. initTitleBar is the subclass hook for
 * setting up the bar, called every time content is set.
 */
package com.belnevia.sdk.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.wisedu.application.LauncherApplication;

import unnamed.PreferenceStore;
import unnamed.ViewFactory;

/**
 * Base of the app's screens: injects the @Inject fields, puts a TitleBar above the content
 * (initTitleBar sets it up; its left action calls onBackAction, its right one onGoAction).
 */
public class AbsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection follows super.onCreate, so @Inject fields are set once a subclass's call to
        // super.onCreate returns. An application that isn't a LauncherApplication makes the cast
        // throw ClassCastException.
        super.onCreate(savedInstanceState);
        ((LauncherApplication) getApplication()).inject(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent drops the root's XML layout params. The view then goes through
        // setContentView(View), so layout-id screens get the title bar too.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // A new bar is built on every call, so setting content again replaces the previous bar and
        // its listener.
        TitleBar titleBar = new TitleBar(this);
        titleBar.setOnActionChangedListener(new TitleBar.OnActionChangedListener() {
            @Override
            public void onLeftActionClick() {
                onBackAction();
            }

            @Override
            public void onRightActionClick() {
                onGoAction();
            }
        });
        super.setContentView(ViewFactory.withTitleBar(titleBar, view));
        // Runs after the wrapped view is in the window, so initTitleBar can already find the
        // content's views.
        initTitleBar(titleBar);
    }

    public void initTitleBar(TitleBar titleBar) {
    }

    public void onBackAction() {
        finish();
    }

    public void onGoAction() {
    }

    public PreferenceStore getConfig() {
        // Returns a new PreferenceStore on each call.
        return new PreferenceStore(this);
    }

    public void doActivity(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        // With null extras, the intent that starts the screen is explicit and has no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
}
