package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;

/**
 * A dialog with a title and its options (confirm and cancel); the chosen option goes to the
 * listener, a cancel to the dialog's cancel listener.
 */
public class OptionDialog extends Dialog {

	public interface OptionDialogListener {
		/** @param option the index of the chosen option: 0 confirm, 1 cancel */
		void onOptionSelected(int option);
	}

	private final TextView titleView;
	private OptionDialogListener optionListener;

	public OptionDialog(Context context) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		content.addView(titleView);
		int[] labels = { R.string.dialog_positive, R.string.dialog_negative };
		for (int i = 0; i < labels.length; i++) {
			final int option = i;
			Button button = new Button(context);
			button.setText(labels[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (optionListener != null) {
						optionListener.onOptionSelected(option);
					}
				}
			});
			content.addView(button);
		}
		setContentView(content);
	}

	public void setTitleId(int titleId) {
		titleView.setText(titleId);
	}

	public void setOptionListener(OptionDialogListener listener) {
		this.optionListener = listener;
	}
}
