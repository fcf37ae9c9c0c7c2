/*
 * Wraps the platform AlertDialog.Builder in a nested Builder that only forwards the context and
 * adds no behaviour of its own.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/** The dialog that offers an optional update: update now or later. */
public class UpdateDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
