package unnamed;

import android.content.Context;

public interface LoginCallback {
    void onLoginPrepare(Context context);

    void onLoginSuccess(Context context, String userId, String passWord, boolean isNeedAddFriend);

    void onLoginError(Exception ex);
}
