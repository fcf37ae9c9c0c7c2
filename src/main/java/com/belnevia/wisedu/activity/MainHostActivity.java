/*
 * Holds the logic shared by the main screens. It swaps the content fragment, forwards unread
 * changes to it, fills the user label and hands launch URIs to LauncherHandler. Subclasses build a
 * layout with an R.id.main_content container and set userView, then call showFragment, getData and
 * openUri from onCreate. While the activity is resumed, a listener on the config notifies the
 * current fragment whenever the unread key changes. onPause removes that listener.
 */
package com.belnevia.wisedu.activity;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.scc.api.open.identity.OUser;
import com.belnevia.sdk.android.AbsActivity;
import com.belnevia.wisedu.bean.launcher.LauncherHandler;
import com.google.inject.Inject;

import unnamed.AccountManager;
import unnamed.Callback;
import unnamed.ContentFragment;
import unnamed.EventBus;

/**
 * Base of the three main screens: shows one of the main fragments in R.id.main_content, hands it
 * the unread count, shows who is logged in, and opens the URI the splash hands on.
 */
public abstract class MainHostActivity extends AbsActivity {

    /**
     * Subclasses index this array by position: 0 home, 1 app list, 2 messages, 3 user center, 4
     * settings. NAMES must stay in the same order, because menu rows and tabs pair FRAGMENTS[i]
     * with NAMES[i].
     */
    protected static final String[] FRAGMENTS = {
            "com.belnevia.wisedu.activity.MainFragment",
            "com.belnevia.wisedu.activity.AppListFragment",
            "com.belnevia.wisedu.activity.MessageFragment",
            "com.belnevia.wisedu.activity.UserCenterFragment",
            "com.belnevia.wisedu.activity.UserSettingFragment"};
    protected static final int[] NAMES = {R.string.main_menu_home, R.string.main_menu_apps,
            R.string.main_menu_messages, R.string.main_menu_user, R.string.main_menu_settings};

    @Inject
    LauncherHandler launcherHandler;

    /**
     * current is null until the first showFragment. notifyUnread dereferences it, so subclasses
     * show a fragment in onCreate, before onResume runs.
     */
    protected ContentFragment current;

    /** Shows the logged-in user's nickname, or that a visitor uses the app. */
    protected TextView userView;

    protected void showFragment(String className) {
        current = newFragment(className);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, current).commit();
        // Running the pending transaction at once attaches the new fragment before notifyUnread
        // calls into it.
        getSupportFragmentManager().executePendingTransactions();
        notifyUnread();
    }

    protected ContentFragment newFragment(String className) {
        return (ContentFragment) Fragment.instantiate(this, className);
    }

    protected void openUri(String uri) {
        // An empty or missing URI is skipped, so a launch without the extra opens nothing.
        if (!TextUtils.isEmpty(uri)) {
            launcherHandler.start(this, uri);
        }
    }

    /**
     * The listener is kept in a field so that onPause unregisters the same instance that onResume
     * registered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener unreadListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if (EventBus.KEY_UNREAD.equals(key)) {
                        notifyUnread();
                    }
                }
            };

    /** The stored unread count goes to the fragment now and whenever it changes while shown. */
    @Override
    protected void onResume() {
        super.onResume();
        getConfig().registerListener(unreadListener);
        notifyUnread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getConfig().unregisterListener(unreadListener);
    }

    protected void notifyUnread() {
        // This always passes -1. A subclass that shows a badge reads the stored count itself, as
        // StyleTabMainActivity does.
        current.onMessageNotify(-1);
    }

    /** The back key first leaves the home grid's edit mode. */
    @Override
    public void onBackPressed() {
        // Outside MainFragment, back behaves normally. On the home grid it proceeds only when
        // exitEditMode returns true; otherwise the press is consumed.
        if (!(current instanceof MainFragment) || ((MainFragment) current).exitEditMode()) {
            super.onBackPressed();
        }
    }

    public void getData() {
        // A visitor gets the visitor label at once, and no user request is made.
        if (AccountManager.getInstance(this).isNotLoggedIn()) {
            showVisitorState();
            return;
        }
        AccountManager.getInstance(this).getAsyncUser(new Callback<OUser>() {
            @Override
            public void onComplete(OUser user) {
                // The nickname arrives asynchronously. On error, the label keeps whatever it
                // showed before.
                userView.setText(user.getNickname());
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    public void showVisitorState() {
        userView.setText(R.string.main_visitor);
    }
}
