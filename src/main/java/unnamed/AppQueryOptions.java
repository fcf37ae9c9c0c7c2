/*
 * Flags that widen what a catalogue query returns for each app; all start false, so every section
 * stays off unless it is set.
 */
package unnamed;

/** Which parts of each AppInfo a catalogue query fills: detail gives getDetailInfo, stat getStatInfo. */
public class AppQueryOptions {
	private boolean all, detail, time, stat, attribute;

	public void setAll(boolean all) { this.all = all; }
	public void setDetail(boolean detail) { this.detail = detail; }
	public void setTime(boolean time) { this.time = time; }
	public void setStat(boolean stat) { this.stat = stat; }
	public void setAttribute(boolean attribute) { this.attribute = attribute; }
}
