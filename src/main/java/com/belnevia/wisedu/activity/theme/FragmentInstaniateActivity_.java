/*
 * Opens any fragment by class name in a bare container and titles the screen from the intent.
 * Callers build the intent with intent(context), set fragmentClassName and titleName, then call
 * start. onCreate instantiates the named class by reflection with the "title" argument, and
 * initTitleBar reads the title. Both extras are read only on the activity side, so they must be
 * set on the builder before start.
 */
package com.belnevia.wisedu.activity.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.belnevia.bjlhdx.R;
import com.belnevia.sdk.android.AbsActivity;
import com.belnevia.widget.titlebar.TitleBar;

import unnamed.ThemeSettings;

/**
 * Shows the fragment named by its class name under a title bar with the given title and a back
 * action; the fragment gets the argument "title" = true, so it hides its own bar.
 */
public class FragmentInstaniateActivity_ extends AbsActivity {

    /**
     * This is the builder's entry point. Each setter returns the builder, so the calls chain up to
     * start.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ {
        private final Context context;
        private final Intent intent;

        IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, FragmentInstaniateActivity_.class);
        }

        public IntentBuilder_ fragmentClassName(String fragmentClassName) {
            intent.putExtra("fragmentClassName", fragmentClassName);
            return this;
        }

        public IntentBuilder_ titleName(String titleName) {
            intent.putExtra("titleName", titleName);
            return this;
        }

        public void start() {
            // start uses the context that was given to intent().
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        setContentView(content);
        // The fragment is added only on a fresh start. After re-creation the fragment manager
        // restores it with its arguments, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("title", true);
            getSupportFragmentManager().beginTransaction().add(R.id.main_content,
                    Fragment.instantiate(this, getIntent().getStringExtra("fragmentClassName"), args)).commit();
        }
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setMode(3);
        titleBar.setLeftActionImage(R.drawable.com_tit_bt_back);
        titleBar.setTitleName(getIntent().getStringExtra("titleName"));
        // Unlike the other setting screens, the bar's background follows the current theme through
        // ThemeSettings.
        titleBar.setBackgroundResource(ThemeSettings.getTitleBarBackground(this));
    }
}
