/*
 * Turns a call's exception into a toast. A ServiceException goes through ErrorHandler with its
 * status as the code, so an empty message shows the code instead; any other exception shows the
 * network error.
 */
package unnamed;

import android.content.Context;

import com.belnevia.bjlhdx.R;
import com.belnevia.scc.android.sdk.client.ServiceException;

/** Shows an exception of a call: the server's message, or that the network failed. */
public class ExceptionHandler {
    public static void handle(Context context, Exception ex) {
        if (ex instanceof ServiceException) {
            ErrorHandler.showError(context, String.valueOf(((ServiceException) ex).status), ex.getMessage());
        } else {
            ToastUtils.show(context, R.string.error_network);
        }
    }
}
