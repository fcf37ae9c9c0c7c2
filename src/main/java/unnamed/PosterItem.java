package unnamed;

/** A poster as a query returns it; base is filled when the options ask for it. */
public class PosterItem {
	private PosterBase base;

	public PosterBase getBase() { return base; }
}
