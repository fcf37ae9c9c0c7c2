/*
 * Wraps Android's AlertDialog.Builder behind a smaller builder that offers only a title, a message
 * and two buttons, each of which can be set from a string or a resource id. Every setter passes
 * its value straight to the wrapped builder and returns this for chaining. create builds the
 * dialog without showing it, so the caller still has to call show.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's plain dialogs: a title, a message and two buttons.
 */
public class CustomDialog {

    /**
     * All calls go into one AlertDialog.Builder made from the given context. Setting the same part
     * twice keeps the later value, as the wrapped builder does.
     */
    public static class SimpleDialogBuilder {
        private final AlertDialog.Builder builder;

        public SimpleDialogBuilder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public SimpleDialogBuilder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public SimpleDialogBuilder setTitle(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public SimpleDialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public SimpleDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public SimpleDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textRes, listener);
            return this;
        }

        public SimpleDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public SimpleDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textRes, listener);
            return this;
        }

        /**
         * Each call builds a new dialog from the same settings.
         */
        public Dialog create() {
            return builder.create();
        }
    }
}
