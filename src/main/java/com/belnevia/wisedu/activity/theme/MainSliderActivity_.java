/*
 * Builds the theme's main screen in code: a clickable user line above a frame with id
 * R.id.main_content, which the host's showFragment fills, starting with the fragment named by
 * HOME. The home fragment reports itself through onFragmentStarted, and the activity keeps it so
 * the back key can first ask it to leave edit mode. Nickname changes rewrite the user line,
 * sign-out returns to HOME and shows the visitor state, and URLs that fragments ask for go through
 * openUri. onCreate adds the frame to the view before the first showFragment call.
 */
package com.belnevia.wisedu.activity.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.wisedu.activity.MainHostActivity;

import unnamed.BaseHomeFragment;
import unnamed.HomeFragmentListener;
import unnamed.ThemeSettings;

/**
 * Main screen of theme 2: the user above the paged home grid (GuicedHomeFragment); a tap on the user
 * shows the user center, the title bar's right action the settings, both in place of the grid.
 * intent(context).uri(uri).start() opens it and then the uri.
 */
public class MainSliderActivity_ extends MainHostActivity implements HomeFragmentListener {

    /**
     * onBackPressed compares this with the class name of the host's current fragment, so it must
     * match that class's fully qualified name exactly.
     */
    private static final String HOME = "unnamed.GuicedHomeFragment";

    /**
     * Set by onFragmentStarted. While it is null, the back key skips the edit-mode check.
     */
    private BaseHomeFragment home;

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Collects extras on an explicit Intent for this activity, and start() launches it from the
     * context given to intent().
     */
    public static class IntentBuilder_ {
        private final Context context;
        private final Intent intent;

        IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, MainSliderActivity_.class);
        }

        /**
         * Stored under "uri", which onCreate reads back and passes to openUri after the home is
         * shown. Without this call the extra is null.
         */
        public IntentBuilder_ uri(String uri) {
            intent.putExtra("uri", uri);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        userView = new TextView(this);
        userView.setPadding(32, 16, 32, 16);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(FRAGMENTS[3]);
            }
        });
        root.addView(userView);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        // Height 0 with weight 1 makes the frame take all the height the user line leaves.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // The home is shown before getData and openUri, so a launch URI opens over a screen that
        // already has its grid.
        showFragment(HOME);
        getData();
        // A launch without uri(...) passes null here.
        openUri(getIntent().getStringExtra("uri"));
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setMode(5);
        titleBar.setTitleName(R.string.app_name);
        titleBar.setRightActionImage(R.drawable.com_bt_ttb_setting);
        titleBar.setBackgroundResource(ThemeSettings.getTitleBarBackground(this));
    }

    @Override
    public void onGoAction() {
        showFragment(FRAGMENTS[4]);
    }

    /** The back key first leaves the home grid's edit mode; from the user center or the settings it returns to the grid. */
    @Override
    public void onBackPressed() {
        // When exitEditMode returns true, the press only leaves edit mode. Otherwise the press
        // reaches super, and so closes the screen, only while the home's class is current.
        if (home == null || !home.exitEditMode()) {
            if (HOME.equals(current.getClass().getName())) {
                super.onBackPressed();
            } else {
                showFragment(HOME);
            }
        }
    }

    @Override
    public void onHomeReady() {
    }

    @Override
    public void onFragmentStarted(BaseHomeFragment fragment) {
        // Keeps the latest started home fragment and replaces any earlier one.
        home = fragment;
    }

    @Override
    public void openUrl(String url) {
        openUri(url);
    }

    @Override
    public void onNicknameChanged(String nickname) {
        // The nickname becomes the user line's whole text.
        userView.setText(nickname);
    }

    @Override
    public void onLogout() {
        // Returns to the grid before showVisitorState runs.
        showFragment(HOME);
        showVisitorState();
    }
}
