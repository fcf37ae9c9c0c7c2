package unnamed;

/** An app's statistics; the average rating is kept times ten (43 is 4.3 stars). */
public class StatInfo {
	private Integer ratingAvg;

	public Integer getRatingAvg() { return ratingAvg; }
}
