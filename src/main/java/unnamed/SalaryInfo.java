package unnamed;

import com.google.gson.Gson;

import java.util.List;

/** The salary summary (getHomePage): the latest figure, the pay card, the IdsNo and recent months. */
public class SalaryInfo {
	private String salary;
	private String payCard;
	private String idsNo;
	private List<SalaryMonth> salaryMonths;

	/** The answer's summary, or null when it is none. */
	public static SalaryInfo parse(String data) {
		try {
			return new Gson().fromJson(data, SalaryInfo.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String getSalary() {
		return salary;
	}

	public String getPayCard() {
		return payCard;
	}

	public String getIdsNo() {
		return idsNo;
	}

	public List<SalaryMonth> getSalaryMonths() {
		return salaryMonths;
	}
}
