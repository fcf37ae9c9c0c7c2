package unnamed;

/** Which parts of each PosterItem a poster query fills. */
public class PosterQueryOptions {
	private boolean all, base, record;
	private Boolean creator, modifier;
	private int recordNum;

	public void setAll(boolean all) { this.all = all; }
	public void setBase(boolean base) { this.base = base; }
	public void setCreator(Boolean creator) { this.creator = creator; }
	public void setModifier(Boolean modifier) { this.modifier = modifier; }
	public void setRecord(boolean record) { this.record = record; }
	public void setRecordNum(int recordNum) { this.recordNum = recordNum; }
}
