package unnamed;

import java.io.Serializable;
import java.util.Date;

/** A school year ("2026-2027"), its term ("1" or "2") and the term's first day. */
public class TermInfo implements Serializable {
	private String year;
	private String term;
	private Date date;

	public TermInfo(String year, String term, Date date) {
		this.year = year;
		this.term = term;
		this.date = date;
	}

	public String getYear() {
		return year;
	}

	public String getTerm() {
		return term;
	}

	public Date getDate() {
		return date;
	}
}
