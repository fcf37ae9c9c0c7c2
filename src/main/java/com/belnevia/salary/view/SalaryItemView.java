/*
 * Row view that inflates its own layout into itself, keeps the two text views, and lets setContent
 * replace both texts together.
 */
package com.belnevia.salary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;

/** A recent month's row on the salary summary: the month and its amount. */
public class SalaryItemView extends LinearLayout {
	private final TextView monthText;
	private final TextView amountText;

	public SalaryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With this as the root the layout's views become children of the row, which is why the
		// findViewById lookups below find them; they must come after it.
		View.inflate(context, R.layout.salary_item_view, this);
		monthText = (TextView) findViewById(R.id.salary_item_month);
		amountText = (TextView) findViewById(R.id.salary_item_amount);
	}

	public void setContent(String month, String amount) {
		monthText.setText(month);
		amountText.setText(amount);
	}
}
