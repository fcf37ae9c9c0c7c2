package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;

/** A month's rows: the month with its picker button, the items, the total; no rows without a month. */
public class SalaryAdapter extends BaseAdapter {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final Context context;
	private final SalaryMonth salaryMonth;
	private final OnRefreshListener listener;
	private String yearMonth;

	public SalaryAdapter(Context context, SalaryMonth salaryMonth, OnRefreshListener listener) {
		this.context = context;
		this.salaryMonth = salaryMonth;
		this.listener = listener;
		if (salaryMonth != null) {
			yearMonth = context.getString(R.string.salary_homepage_time_hint, salaryMonth.getYear(), salaryMonth.getMonth());
		}
	}

	public void setYearMonth(int year, int month) {
		yearMonth = context.getString(R.string.salary_homepage_time_hint, String.valueOf(year), String.valueOf(month));
	}

	@Override
	public int getCount() {
		return salaryMonth == null ? 0 : salaryMonth.getItems().size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return position > 0 && position <= salaryMonth.getItems().size() ? salaryMonth.getItems().get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (position == 0) {
			View header = inflater.inflate(R.layout.salary_details_header, parent, false);
			((TextView) header.findViewById(R.id.salary_details_month)).setText(yearMonth);
			header.findViewById(R.id.salary_details_change).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onRefresh();
				}
			});
			return header;
		}
		View row = inflater.inflate(R.layout.salary_details_item, parent, false);
		SalaryMonth.Item item = (SalaryMonth.Item) getItem(position);
		((TextView) row.findViewById(R.id.salary_details_item_name)).setText(item != null ? item.getName() : context.getString(R.string.salary_details_total));
		((TextView) row.findViewById(R.id.salary_details_item_amount)).setText(item != null ? item.getAmount() : salaryMonth.getAmount());
		return row;
	}
}
