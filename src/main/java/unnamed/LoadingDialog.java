package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;

/**
 * A spinner with "please wait" while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(32, 32, 32, 32);
        root.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.default_progress_dialog_message);
        root.addView(text);
        setContentView(root);
    }
}
