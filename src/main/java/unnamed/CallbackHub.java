/*
 * Supplies the stored login name to modules through AccountCallback, always asynchronously on the
 * main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/** Hands the modules the signed-in user's account: the login name the login saved as USER_NAME. */
public class CallbackHub {
	private static final CallbackHub instance = new CallbackHub();

	public static CallbackHub getInstance() {
		return instance;
	}

	public void requestAccount(Context context, final AccountCallback callback) {
		// Called for its side effect: it refreshes AppConfig.BASE_URL before the module runs.
		AppConfig.getBaseUrl(context);
		// Null when no login has saved USER_NAME.
		final String account = PreferenceManager.getDefaultSharedPreferences(context).getString("USER_NAME", null);
		// Posting instead of calling directly means onAccount runs after requestAccount returns,
		// even when called on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onAccount(account);
			}
		});
	}
}
