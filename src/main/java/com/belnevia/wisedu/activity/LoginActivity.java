/*
 * Signs a user in from a name and password form and, on success, registers with the push service
 * and moves on. A tap checks both fields and then calls AccountManager.login, which drives three
 * callbacks in turn. The prepare callback disables the button, so a second tap cannot start
 * another login. The success callback hands the account token and credentials to PushManager,
 * opens the screen named by the "target" extra and finishes. The error callback re-enables the
 * button and passes the exception to ExceptionHandler.
 */
package com.belnevia.wisedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belnevia.bjlhdx.R;

import unnamed.AccountManager;
import unnamed.ExceptionHandler;
import unnamed.LoginCallback;
import unnamed.PushManager;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/** Takes a name and a password, signs in, then opens the target screen (extra "target", a class name). */
public class LoginActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_TARGET = "target";
    private EditText nameEdit;
    private EditText passwordEdit;
    private View loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameEdit = (EditText) findViewById(R.id.login_name);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed but the password is kept exactly as typed, so spaces around a
        // password count as part of it.
        String name = nameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (StringUtils.isBlank(name) || StringUtils.isBlank(password)) {
            ToastUtils.show(this, R.string.login_empty);
            return;
        }
        AccountManager.getInstance(this).login(this, name, password, new LoginCallback() {
            @Override
            public void onLoginPrepare(Context context) {
                loginButton.setEnabled(false);
            }

            @Override
            public void onLoginSuccess(Context context, String userId, String passWord, boolean isNeedAddFriend) {
                PushManager push = PushManager.getInstance(context);
                // The token is read from AccountManager after its login succeeded, and it is set
                // on PushManager before push.login runs.
                push.setToken(AccountManager.getInstance(context).getToken());
                push.login(userId, passWord, passWord);
                String target = getIntent().getStringExtra(EXTRA_TARGET);
                // Without a "target" extra the activity only finishes, and the screen beneath it
                // shows again. With one, FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance
                // of that class in the task and closes what lies above it, instead of stacking a
                // new copy.
                if (target != null) {
                    startActivity(new Intent().setClassName(LoginActivity.this, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                finish();
            }

            @Override
            public void onLoginError(Exception ex) {
                // Only the error path re-enables the button, because on success the activity
                // finishes.
                loginButton.setEnabled(true);
                ExceptionHandler.handle(LoginActivity.this, ex);
            }
        });
    }
}
