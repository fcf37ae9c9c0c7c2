/*
 * Builds absolute URLs by putting the base URL that AppConfig resolves in front of a path.
 */
package unnamed;

import android.content.Context;

/** Makes the server's pages' paths into full URLs. */
public class UrlHelper {
    private final Context context;

    private UrlHelper(Context context) {
        this.context = context;
    }

    public static UrlHelper getInstance(Context context) {
        // Each call makes a new helper. It holds the application context rather than the caller's,
        // so an activity passed in is not kept alive.
        return new UrlHelper(context.getApplicationContext());
    }

    /** The path under the server's base URL. */
    public String buildUrl(String path) {
        return AppConfig.getBaseUrl(context) + path;
    }
}
