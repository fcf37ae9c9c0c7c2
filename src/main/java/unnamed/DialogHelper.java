package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框帮助
 */
public class DialogHelper {
	static Dialog currentDialog = null;

	/**
	 * 显示dialog
	 */
	public static void showDialog(Context context, int titleId, OptionDialog.OptionDialogListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		// Each call replaces the shared reference, so only the most recently shown dialog is held
		// here, until it is dismissed.
		currentDialog = new OptionDialog(context);
		((OptionDialog) currentDialog).setTitleId(titleId);
		((OptionDialog) currentDialog).setOptionListener(listener);
		currentDialog.setOnCancelListener(cancelListener);
		currentDialog.setOnDismissListener(dialog -> {
			if (currentDialog == dialog) {
				currentDialog = null;
			}
		});
		currentDialog.show();
	}

}
