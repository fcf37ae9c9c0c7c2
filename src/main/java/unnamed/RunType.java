package unnamed;

/** How an app runs: an installed package, a cached JS app, or a web page. */
public enum RunType {
	NATIVE(1), HYBRID(2), WEB(3);

	private final int value;

	RunType(int value) { this.value = value; }

	public int getValue() { return value; }
}
