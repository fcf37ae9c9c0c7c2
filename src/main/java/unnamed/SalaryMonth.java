package unnamed;

import com.google.gson.Gson;

import java.util.List;

/** One month's salary: its total amount and (getSalaryMonth) its items. */
public class SalaryMonth {
	private String year;
	private String month;
	private String amount;
	private List<Item> items;

	public static class Item {
		private String name;
		private String amount;

		public String getName() {
			return name;
		}

		public String getAmount() {
			return amount;
		}
	}

	/** The answer's month, or null when it is none. */
	public static SalaryMonth parse(String data) {
		try {
			return new Gson().fromJson(data, SalaryMonth.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public String getAmount() {
		return amount;
	}

	public List<Item> getItems() {
		return items;
	}
}
