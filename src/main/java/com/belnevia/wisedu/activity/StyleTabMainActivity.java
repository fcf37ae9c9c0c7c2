/*
 * Builds the tabbed main screen in code: a weighted content container above an equal-width row of
 * tab labels, one per entry of FRAGMENTS. Every fragment switch goes through the showFragment
 * override, which also marks the matching tab as selected. Every unread notice goes through
 * notifyUnread, which mirrors the stored count on a badge attached to the messages tab. The user's
 * tab doubles as MainHostActivity's userView, so getData writes the nickname into it.
 */
package com.belnevia.wisedu.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.scc.api.open.application.OApplicationService;
import com.belnevia.sdk.ui.view.BadgeView;
import com.google.inject.Inject;

import java.util.Map;

import unnamed.AccountManager;
import unnamed.BadgeFormatter;
import unnamed.EventBus;

/**
 * Main screen of theme 1: the chosen fragment above a row of tabs (home, apps, messages, the user,
 * settings); the messages tab carries the unread count, the user's tab the nickname. Opened from a notice
 * (EXTRA_NOTICE_STYLE_TAB) it starts on the messages tab.
 */
public class StyleTabMainActivity extends MainHostActivity {

    @Inject
    private OApplicationService.AsyncIface applicationService;

    private BadgeView noticeNum;

    private LinearLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        // A height of 0 with weight 1 lets the content take all the height the tab row leaves.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        tabs = new LinearLayout(this);
        tabs.setBackgroundColor(0xFFECEFF1);
        root.addView(tabs);
        for (int i = 0; i < FRAGMENTS.length; i++) {
            final String fragment = FRAGMENTS[i];
            TextView tab = new TextView(this);
            tab.setText(NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(fragment);
                }
            });
            // Width 0 with weight 1 gives the five tabs equal shares of the row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Tab 3 pairs with the user center fragment. getData later replaces its NAMES label with
        // the nickname or the visitor text.
        userView = (TextView) tabs.getChildAt(3);
        // The badge is bound to tab 2, the messages tab.
        noticeNum = new BadgeView(this, tabs.getChildAt(2));
        setContentView(root);
        showFragment(FRAGMENTS[getIntent().getBooleanExtra("EXTRA_NOTICE_STYLE_TAB", false) ? 2 : 0]);
        getData();
        openUri(getIntent().getStringExtra("APP_OPEN_URI"));
    }

    @Override
    protected void showFragment(String className) {
        super.showFragment(className);
        for (int i = 0; i < FRAGMENTS.length; i++) {
            // Only the tab whose fragment class matches is selected, and that state drives the
            // tab_text color state list. An unknown class name leaves no tab selected.
            tabs.getChildAt(i).setSelected(FRAGMENTS[i].equals(className));
        }
    }

    @Override
    protected void notifyUnread() {
        super.notifyUnread();
        long count = getConfig().getLong(EventBus.KEY_UNREAD, 0);
        // The badge shows only for a positive count while a user is logged in. For example, a
        // stored count of 3 for a visitor still hides it.
        if (count > 0 && !AccountManager.getInstance(this).isNotLoggedIn()) {
            noticeNum.setBackgroundResource(R.drawable.com_tip_bg);
            noticeNum.setText(BadgeFormatter.format(count));
            noticeNum.show();
        } else {
            hideNoticeNum();
        }
    }

    public void showHomeTab() {
        showFragment(FRAGMENTS[0]);
    }

    public void hideNoticeNum() {
        noticeNum.hide();
    }

    /** Saves the home grid's order (group 0: app id to position) on the server; any thread. */
    public void orderApplications(Map<Short, Map<Long, Short>> orders) {
        // With a null callback, the result of the request is not reported back.
        applicationService.orderUserApplications(orders, null);
    }
}
