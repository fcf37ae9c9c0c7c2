package unnamed;

/** A sort direction. */
public enum OrderType {
	ASC
}
