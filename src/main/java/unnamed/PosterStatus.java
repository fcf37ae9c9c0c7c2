package unnamed;

/** A poster's state. */
public enum PosterStatus {
	ONLINE
}
