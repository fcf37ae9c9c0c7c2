package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The dialog of a forced update: one button, update now; it cannot be cancelled. */
public class MustUpdateDialog {

    public static class Builder extends UpdateDialog.Builder {
        public Builder(Context context) {
            super(context);
            setCancelable(false);
        }

        /** A forced update offers no second choice, so the negative button is not shown. */
        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return this;
        }
    }
}
