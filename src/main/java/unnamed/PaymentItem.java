package unnamed;

public class PaymentItem {
	private String time;
	private String amount;
	private String balance;
	private String remark;

	public String getTime() {
		return time;
	}

	public String getAmount() {
		return amount;
	}

	public String getBalance() {
		return balance;
	}

	public String getRemark() {
		return remark;
	}
}
