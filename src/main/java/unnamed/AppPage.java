/*
 * Paging holder: items starts empty rather than null, so callers can iterate it even when no items
 * arrive.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** One page of a catalogue query and the number of all matches. */
public class AppPage {
	private List<AppInfo> items = new ArrayList<AppInfo>();
	private long total;

	public List<AppInfo> getItems() { return items; }
	public long getTotal() { return total; }
}
