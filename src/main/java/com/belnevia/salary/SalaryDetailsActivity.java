/*
 * Shows one month's salary in a list. onCreate reads the year and month passed as string extras
 * and requests that month from the salary service. Each response is parsed into a new adapter, and
 * the adapter's refresh callback opens a month-only date picker. The picked month is stored in
 * selectedMillis and loaded the same way. The empty view serves as the loading, failure and retry
 * surface, and a retry reloads either the picked month or the month from the intent.
 */
package com.belnevia.salary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.widget.views.DynamicEmptyView;

import java.util.HashMap;
import java.util.Map;

import unnamed.DateTime;
import unnamed.DatePickerDialog;
import unnamed.ErrorHandler;
import com.belnevia.bjlhdx.R;
import unnamed.ResponseCallback;
import unnamed.SalaryAdapter;
import unnamed.SalaryMonth;
import unnamed.StatisticsUtil;
import unnamed.ViewFactory;

public class SalaryDetailsActivity extends SalaryBaseActivity implements DynamicEmptyView.OnEmptyViewClickListener {
	private ListView listView;
	private DynamicEmptyView dynamicEmptyView;
	/** 记录用户自定义所选日期 */
	private long selectedMillis = 0;
	private SalaryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(ViewFactory.setContentWithTitleBar(this,
				R.layout.salary_details_main));
		initView();
		getData();
	}

	/**
	 * 创建时获取数据
	 */
	private void getData() {
		// Null or non-numeric extras make Integer.parseInt throw; the exception is only printed,
		// so no request is sent and the empty view keeps whatever state it had.
		try {
			Intent it = getIntent();
			String year = it.getStringExtra("YEAR");
			String month = it.getStringExtra("MONTH");
			int y = Integer.parseInt(year);
			int m = Integer.parseInt(month);
			loadMonthSalary(y,m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标题栏
	 */
	protected void initTitleBar(TitleBar titleBar) {
		titleBar.setMode(7);
		titleBar.setRightActionImage(R.drawable.com_tit_bt_home);
		titleBar.setTitleName(R.string.salary_details_title);
		titleBar.setOnActionChangedListener(new TitleBar.OnActionChangedListener() {
			@Override
			public void onLeftActionClick() {
				finish();
			}

			@Override
			public void onRightActionClick() {
				StatisticsUtil.sendAction(getApplicationContext(),
						"BELNEVIA_TOHOME");
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.salary_details_listview);
		dynamicEmptyView = (DynamicEmptyView) findViewById(R.id.dynamicEmptyView);
		// ListView shows this view whenever its adapter is null or empty, so it covers the time
		// before the first response and months with no rows.
		listView.setEmptyView(dynamicEmptyView);
		listView.setCacheColorHint(0);
		dynamicEmptyView.setOnEmptyViewClickListener(this);
	}

	/**
	 * 设置对应工资信息
	 * 
	 * @param salaryMonth
	 */
	private void setAdapterData(SalaryMonth salaryMonth) {
		// Either branch builds a fresh adapter for the parsed month, even when parsing gave null,
		// and wires its refresh callback to the date picker.
		if (salaryMonth != null) {
			adapter = new SalaryAdapter(this, salaryMonth,
					new SalaryAdapter.OnRefreshListener() {
						@Override
						public void onRefresh() {
							showDatePicker();
						}
					});
			listView.setAdapter(adapter);
		} else {
			adapter = new SalaryAdapter(this, salaryMonth,
					new SalaryAdapter.OnRefreshListener() {
						@Override
						public void onRefresh() {
							showDatePicker();
						}
					});
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 显示时间选择器
	 */
	private void showDatePicker() {
		long curMillis = System.currentTimeMillis();
		DateTime dateTime = new DateTime(curMillis);
		Log.d("Salary", dateTime.toString("yyyy-MM-dd HH:mm"));
		// The picker opens on the last picked month, or on the current time if none was picked.
		new DatePickerDialog.Builder(this)
				.setMillis(selectedMillis != 0 ? selectedMillis : curMillis)
				.setMonthOnly(true)
				.setOnDateSetListener(
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DateTime dateTime,
									long selectedMillis, String formatStr) {
								SalaryDetailsActivity.this.selectedMillis = selectedMillis;
								Log.d("Salary", "formatStr:" + formatStr);
								Log.d("Salary", new DateTime(dateTime
										.getMillis()).toString("yyyy-MM-dd HH:mm"));
								Log.d("Salary", new DateTime(
										selectedMillis).toString("yyyy-MM-dd HH:mm"));
								// The current adapter moves to the picked month at once, before
								// the request returns; a successful response then swaps in a new
								// adapter built from the server data.
								adapter.setYearMonth(dateTime.getYear(), dateTime.getMonthOfYear());
								adapter.notifyDataSetChanged();
								loadMonthSalary(dateTime.getYear(), dateTime.getMonthOfYear());
							}
						}).create().show();

	}

	
	private void loadMonthSalary(int year, int month) {
		// The empty view stays in its loading state until one of the callbacks below changes it.
		dynamicEmptyView.showLoading();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("year", year);
		params.put("month", month);
		post("/oSalaryService?_m=getSalaryMonth",
				new ResponseCallback() {

					@Override
					public void onSuccess(String url, String data, Object... objs) {
						Log.d("Salary", "url:" + url);
						Log.d("Salary", "data:" + data);
						Log.d("Salary", "objs:" + objs.toString());
						setAdapterData(SalaryMonth.parse(data));
						// Sets the message the empty view shows when the new adapter has no rows
						// to display.
						dynamicEmptyView.setFaidedQuietView(R.string.salary_month_no_data);
					}

					@Override
					public void onFailure(String url, int state, String msg,
							Object... objs) {
						Log.d("Salary", "url:" + url);
						Log.d("Salary", "state:" + state);
						Log.d("Salary", "msg:" + msg);
						Log.d("Salary", "objs:" + objs.toString());
						// On failure the current adapter is kept, the empty view shows its failed
						// state, and the error is reported with the status code as a string.
						dynamicEmptyView.showFailed();
						ErrorHandler.showError(SalaryDetailsActivity.this, String.valueOf(state), msg);
					}
				}, params);
	}
	
	@Override
	public void onQuietViewClick() {
		// Retry reloads the month last picked, or else the month from the intent extras.
		if (selectedMillis != 0) {
			DateTime dateTime = new DateTime(selectedMillis);
			loadMonthSalary(dateTime.getYear(), dateTime.getMonthOfYear());
		} else {
			getData();
		}
	}
}
