/*
 * Read-only view of one catalogue app, exposed only through getters; the nested DetailInfo carries
 * version, size and description.
 */
package unnamed;

/**
 * An app of the catalogue. installUrl is a native app's package file; openUrl is what opens it (a
 * native app's package name, a web or module URI).
 */
public class AppInfo {
	/**
	 * id identifies the app; icon is a file id, the kind of value AvatarUrlBuilder.getAvatarUrl
	 * turns into an image URL.
	 */
	private long id, icon;
	private String name, installUrl, openUrl;
	private RunType runType;
	private StatInfo statInfo;
	private DetailInfo detailInfo;

	public long getId() { return id; }
	public String getName() { return name; }
	/** The icon's file id. */
	public long getIcon() { return icon; }
	public RunType getRunType() { return runType; }
	public String getInstallUrl() { return installUrl; }
	public String getOpenUrl() { return openUrl; }
	/** Null unless the query asked for stat. */
	public StatInfo getStatInfo() { return statInfo; }
	/** Null unless the query asked for detail. */
	public DetailInfo getDetailInfo() { return detailInfo; }

	/**
	 * Present on an AppInfo only when the query options set detail; otherwise getDetailInfo
	 * returns null.
	 */
	public static class DetailInfo {
		private String version, description;
		private long size;

		public String getVersion() { return version; }
		public long getSize() { return size; }
		public String getDescription() { return description; }
	}
}
