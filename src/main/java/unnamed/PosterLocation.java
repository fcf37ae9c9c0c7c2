package unnamed;

/** Where a poster shows. */
public enum PosterLocation {
	APPSTORE, HOME
}
