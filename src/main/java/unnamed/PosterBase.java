package unnamed;

/** A poster's image (a file id) and the URI it opens. */
public class PosterBase {
	private long id;
	private String idFile, url;

	public long getId() { return id; }
	public String getIdFile() { return idFile; }
	public String getUrl() { return url; }
}
