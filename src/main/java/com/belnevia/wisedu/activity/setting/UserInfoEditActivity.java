/*
 * Edits one text field of a user passed in as a serializable extra. The field is prefilled from
 * "oldValue" and the screen is titled from "title". Tapping save trims and checks the value,
 * writes it into the user object and sends the whole object to updateSimpleUser. On success the
 * value goes back to the caller as "newValue" with RESULT_OK. On error the screen stays open.
 */
package com.belnevia.wisedu.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belnevia.bjlhdx.R;
import com.belnevia.scc.api.open.identity.OIdentityService;
import com.belnevia.scc.api.open.identity.OUser;
import com.belnevia.sdk.android.AbsActivity;
import com.belnevia.widget.titlebar.TitleBar;
import com.google.inject.Inject;

import unnamed.Callback;
import unnamed.ExceptionHandler;
import unnamed.ProgressDialogHelper;
import unnamed.ToastUtils;

/**
 * Edits one field of the user ("whichItem": 0 nickname, 6 QQ, 7 e-mail), saves it on the server and
 * returns it as "newValue".
 */
public class UserInfoEditActivity extends AbsActivity {
    @Inject
    private OIdentityService.AsyncIface identityService;

    private EditText valueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        valueView = (EditText) findViewById(R.id.user_edit_value);
        valueView.setText(getIntent().getStringExtra("oldValue"));
        findViewById(R.id.user_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(valueView.getText().toString().trim());
            }
        });
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setMode(3);
        titleBar.setLeftActionImage(R.drawable.com_tit_bt_back);
        titleBar.setTitleName(getIntent().getStringExtra("title"));
    }

    private void save(final String value) {
        // A value that is empty after trimming is refused with a toast before any request is made.
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(this, R.string.usercenter_value_empty);
            return;
        }
        // The user object comes from the intent, so its other fields are sent to the server
        // exactly as the caller passed them in.
        OUser user = (OUser) getIntent().getSerializableExtra("user");
        int item = getIntent().getIntExtra("whichItem", 0);
        // Only 0 and 6 are matched explicitly. Any other whichItem, 7 included, sets the e-mail,
        // and a missing extra defaults to 0, the nickname.
        if (item == 0) {
            user.setNickname(value);
        } else if (item == 6) {
            user.setQq(value);
        } else {
            user.setEmail(value);
        }
        // The progress dialog is dismissed in both callbacks.
        ProgressDialogHelper.showDefaultProgress(this);
        identityService.updateSimpleUser(user, new Callback<Void>() {
            @Override
            public void onComplete(Void result) {
                ProgressDialogHelper.dismissProgress();
                // Only the edited value goes back, not the updated user object.
                setResult(RESULT_OK, new Intent().putExtra("newValue", value));
                finish();
            }

            @Override
            public void onError(Exception error) {
                ProgressDialogHelper.dismissProgress();
                ExceptionHandler.handle(UserInfoEditActivity.this, error);
            }
        });
    }
}
