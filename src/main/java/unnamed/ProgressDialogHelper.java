package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.belnevia.bjlhdx.R;

public class ProgressDialogHelper {
	/**
	 * A single dialog is shared. Later calls from the same context reuse it and only update its
	 * message and cancelable flag.
	 */
	public static ProgressDialog mDialog = null;

	public static void showDefaultProgress(Context context) {
		showProgressByIdCancelable(context, R.string.default_progress_dialog_message, true);
	}

	public static void showProgressById(Context context, int msgId) {
		showProgress(context, context.getString(msgId), true);
	}

	public static void showProgressMessage(Context context, String message) {
		showProgress(context, message, true);
	}

	public static void showProgressByIdCancelable(Context context, int msgId, boolean cancelable) {
		showProgress(context, context.getString(msgId), cancelable);
	}

	public static void showProgress(Context context, String message, boolean cancelable) {
		try {
			// A call from another context, such as a new activity after the old one finished,
			// builds a fresh dialog for it.
			if (mDialog == null || ((ContextWrapper) mDialog.getContext()).getBaseContext() != context) {
				mDialog = new ProgressDialog(context);
			}
			mDialog.setCancelable(cancelable);
			mDialog.setMessage(message);
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismissProgress() {
		try {
			if (mDialog != null) {
				mDialog.dismiss();
				// Clearing the reference makes the next show build a fresh dialog for its own
				// context.
				mDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
