/*
 * Builds an AlertDialog with year, month and day pickers that start at the builder's millis, and
 * passes the chosen date to the listener as a DateTime, its millis and its text. The builder's
 * setters only store values, and create reads them once, so settings made after create do not
 * reach that dialog. A listener must be set before the positive button is pressed.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.belnevia.bjlhdx.R;

import java.util.Calendar;

/** A dialog that picks a year, month and (unless the flag is set) day. */
public class DatePickerDialog {

	public interface OnDateSetListener {
		void onDateSet(DateTime dateTime, long selectedMillis, String formatStr);
	}

	public static class Builder {
		private final Context context;
		/**
		 * Defaults to the current time when setMillis is never called.
		 */
		private long millis = System.currentTimeMillis();
		private boolean monthOnly;
		private OnDateSetListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		/** The date shown first. */
		public Builder setMillis(long millis) {
			this.millis = millis;
			return this;
		}

		/** true: the year and month only. */
		public Builder setMonthOnly(boolean monthOnly) {
			this.monthOnly = monthOnly;
			return this;
		}

		public Builder setOnDateSetListener(OnDateSetListener listener) {
			this.listener = listener;
			return this;
		}

		public Dialog create() {
			final Calendar c = Calendar.getInstance();
			c.setTimeInMillis(millis);
			View view = View.inflate(context, R.layout.date_picker_dialog, null);
			// The year picker spans ten years on either side of the starting year.
			final NumberPicker year = picker(view, R.id.date_picker_year, c.get(Calendar.YEAR) - 10, c.get(Calendar.YEAR) + 10, c.get(Calendar.YEAR));
			final NumberPicker month = picker(view, R.id.date_picker_month, 1, 12, c.get(Calendar.MONTH) + 1);
			// The day range is always 1 to 31 whatever the month; the click handler clamps the
			// value.
			final NumberPicker day = picker(view, R.id.date_picker_day, 1, 31, c.get(Calendar.DAY_OF_MONTH));
			// GONE removes the day column from the layout instead of only hiding it.
			day.setVisibility(monthOnly ? View.GONE : View.VISIBLE);
			return new AlertDialog.Builder(context).setView(view)
					.setNegativeButton(R.string.dialog_negative, null)
					.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The day is set to 1 first, so the month's length is read for the
							// chosen year and month. Picking 31 in April then gives the 30th, and
							// 29 in a non-leap February gives the 28th. The time of day stays that
							// of the starting millis.
							c.set(year.getValue(), month.getValue() - 1, 1);
							c.set(Calendar.DAY_OF_MONTH, monthOnly ? 1 : Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
							DateTime dateTime = new DateTime(c.getTimeInMillis());
							// In month-only mode the day is 1 and the text has the form yyyy-MM.
							listener.onDateSet(dateTime, dateTime.getMillis(), dateTime.toString(monthOnly ? "yyyy-MM" : "yyyy-MM-dd"));
						}
					}).create();
		}

		private static NumberPicker picker(View view, int id, int min, int max, int value) {
			NumberPicker picker = (NumberPicker) view.findViewById(id);
			picker.setMinValue(min);
			picker.setMaxValue(max);
			picker.setValue(value);
			return picker;
		}
	}
}
