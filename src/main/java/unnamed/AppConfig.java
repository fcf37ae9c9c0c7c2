/*
 * Resolves the server base URL, letting the stored preference override the bundled string
 * resource, and caches the result in a static field.
 */
package unnamed;

import android.content.Context;

import com.belnevia.bjlhdx.R;

/**
 * The server setting: one base URL (ending with "/") that all network code reads. The string
 * resource server_url is the default; the config preference "server_url" overrides it.
 */
public class AppConfig {
	public static final String KEY_SERVER_URL = "server_url";

	/** The base URL last read by getBaseUrl. */
	public static String BASE_URL;

	public static String getBaseUrl(Context context) {
		String url = ConfigPrefs.getString(context, KEY_SERVER_URL);
		// A null or empty preference falls back to the resource; every call rewrites BASE_URL.
		BASE_URL = StringUtils.isEmpty(url) ? context.getString(R.string.server_url) : url;
		return BASE_URL;
	}
}
