/*
 * Builds server file URLs from AppConfig's base URL, read through the application instance, and
 * opens apps. openUrl first tries the string as an installed package name. If that fails, it hands
 * the string to LauncherHandler_.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belnevia.wisedu.application.LauncherApplication_;
import com.belnevia.wisedu.bean.launcher.LauncherHandler_;

/** URLs of the server's stored files: an image by its file id, and the upload address. */
public class AvatarUrlBuilder {
    public static String getAvatarUrl(long idFile) {
        // Relies on the base ending in "/": file id 42 gives base + "files/42".
        return AppConfig.getBaseUrl(LauncherApplication_.getInstance()) + "files/" + idFile;
    }

    /** Opens an app: the installed package of that name, else the URL through LauncherHandler. */
    public static void openUrl(Activity activity, String url) {
        // Returns null when no installed package has that name or the package has no launch
        // activity, which routes web and module URIs to the handler.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(url);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            LauncherHandler_.getInstance_(activity).start(activity, url);
        }
    }

    /** Notes an app's opening in the log. */
    public static void record(Context context, String openUrl) {
        Logger.getInstance().d("open " + openUrl);
    }

    public static String getUploadUrl() {
        // Base plus "upload", read fresh on each call, so a changed server setting takes effect.
        return AppConfig.getBaseUrl(LauncherApplication_.getInstance()) + "upload";
    }
}
