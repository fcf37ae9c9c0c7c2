/*
 * Dialog with a message and two buttons, built in code rather than from a layout. The constructor
 * creates the views. setContent fills in their text and attaches the click listeners. Until
 * setContent has run, the buttons have no listeners and do nothing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with a confirm and a cancel button; either closes the dialog and tells the callback.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    private final TextView messageView;
    private final Button confirmButton;
    private final Button cancelButton;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not density-independent units.
        root.setPadding(32, 32, 32, 16);
        messageView = new TextView(context);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        // Cancel is added first, so with end gravity the confirm button sits rightmost.
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Calling this again replaces the text and both listeners, so the last callback given is the
     * one told.
     */
    public void setContent(String message, String confirmText, String cancelText,
                           final ConfirmCallback callback) {
        messageView.setText(message);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the callback runs with the dialog already
                // closing.
                dismiss();
                callback.onConfirm();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCancel();
            }
        });
    }
}
