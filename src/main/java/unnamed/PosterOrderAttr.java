package unnamed;

/** What posters are ordered by. */
public enum PosterOrderAttr {
	POSITION
}
