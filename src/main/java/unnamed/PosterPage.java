package unnamed;

import java.util.ArrayList;
import java.util.List;

/** One page of a poster query. */
public class PosterPage {
	private List<PosterItem> items = new ArrayList<PosterItem>();

	public List<PosterItem> getItems() { return items; }
}
