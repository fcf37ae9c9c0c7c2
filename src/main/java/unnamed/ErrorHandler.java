/*
 * Builds the text of an error toast; StringUtils.isEmpty decides whether the server message counts
 * as missing.
 */
package unnamed;

import android.content.Context;

/** Shows a failed request: the server's message, else its code. */
public class ErrorHandler {
    public static void showError(Context context, String code, String msg) {
        ToastUtils.show(context, StringUtils.isEmpty(msg) ? context.getString(com.belnevia.bjlhdx.R.string.error_code, code) : msg);
    }
}
