package unnamed;

/** A poster's image (a file id) and the URI it opens. */
public class PosterBase {
	private long id, idFile;
	private String url;

	public long getId() { return id; }
	public long getIdFile() { return idFile; }
	public String getUrl() { return url; }
}
