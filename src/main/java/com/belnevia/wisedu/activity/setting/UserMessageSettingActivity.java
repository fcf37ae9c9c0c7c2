/*
 * Shows one checkbox bound to the boolean KEY_MESSAGE_PUSH in the activity's config. It is checked
 * by default when nothing is stored.
 */
package com.belnevia.wisedu.activity.setting;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belnevia.bjlhdx.R;
import com.belnevia.sdk.android.AbsActivity;
import com.belnevia.widget.titlebar.TitleBar;

/** Push messages on or off; when off, no push is counted and no unread badge shows. */
public class UserMessageSettingActivity extends AbsActivity {
    /**
     * Renaming this key would make the stored choice unreachable, so every user would see the
     * default, on, again.
     */
    public static final String KEY_MESSAGE_PUSH = "message_push";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox push = new CheckBox(this);
        push.setText(R.string.message_push);
        push.setChecked(getConfig().getBoolean(KEY_MESSAGE_PUSH, true));
        push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Every toggle is written at once; there is no save step. The setChecked above
                // runs before the listener is attached, so opening the screen writes nothing.
                getConfig().putBoolean(KEY_MESSAGE_PUSH, checked);
            }
        });
        setContentView(push);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setMode(3);
        titleBar.setLeftActionImage(R.drawable.com_tit_bt_back);
        titleBar.setTitleName(R.string.user_setting_message);
    }
}
