/*
 * Catalogue state passed to AppQuery.setStatus to limit a query; ONLINE is the only value defined.
 */
package unnamed;

/** An app's state in the catalogue. */
public enum AppState {
	ONLINE
}
