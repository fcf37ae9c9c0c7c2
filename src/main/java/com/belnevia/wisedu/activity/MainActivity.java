/*
 * Builds the sliding-menu version of the main screen entirely in code. A dark vertical menu has
 * the user row first and one row per main fragment, and it sits beside a FrameLayout that
 * MainHostActivity fills. The container must get its R.id.main_content id, and the content view
 * must be set, before showHomePage runs, because showFragment replaces into that id. getData then
 * fills the user row, and the back key closes an open menu before anything else.
 */
package com.belnevia.wisedu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.sdk.ui.view.advance.sliding.SlidingMenu;

import unnamed.ContentFragment;

/**
 * Main screen of theme 0: a sliding menu (the user, then home, apps, messages, user center and
 * settings) over the chosen fragment, home first.
 */
public class MainActivity extends MainHostActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xFF263238);
        // The user row is child 0 of the menu. MainHostActivity writes the nickname or the visitor
        // text into it.
        userView = menuItem(menu);
        for (int i = 0; i < FRAGMENTS.length; i++) {
            final String fragment = FRAGMENTS[i];
            menuItem(menu).setText(NAMES[i]);
            // Because child 0 is the user row, the item for FRAGMENTS[i] sits at index i + 1. For
            // example, the apps item (i = 1) is child 2.
            menu.getChildAt(i + 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(fragment);
                    // Toggling after the switch closes the menu the tap came from and reveals the
                    // new fragment.
                    slidingMenu.toggle();
                }
            });
        }
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        content.setBackgroundResource(R.color.white);
        slidingMenu = new SlidingMenu(this, menu, content);
        setContentView(slidingMenu);
        showHomePage();
        getData();
        openUri(getIntent().getStringExtra("APP_OPEN_URI"));
    }

    private TextView menuItem(LinearLayout menu) {
        TextView item = new TextView(this);
        item.setTextColor(Color.WHITE);
        item.setTextSize(18);
        item.setPadding(48, 32, 48, 32);
        menu.addView(item);
        return item;
    }

    /** The app list here has the menu's list action and the unread badge. */
    @Override
    protected ContentFragment newFragment(String className) {
        // FRAGMENTS[1] is built directly with the flag 0x01. Every other class name still goes
        // through Fragment.instantiate in the base class.
        return FRAGMENTS[1].equals(className) ? new AppListFragment(0x01) : super.newFragment(className);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showHomePage() {
        showFragment(FRAGMENTS[0]);
    }

    @Override
    public void onBackPressed() {
        // While the menu is open, back only closes it. Otherwise MainHostActivity's handling
        // applies: the edit-mode check, then the usual back.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            super.onBackPressed();
        }
    }
}
