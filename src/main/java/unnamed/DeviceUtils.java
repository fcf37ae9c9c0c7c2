/*
 * Compares the running Android version with Gingerbread and Honeycomb, and treats a large or
 * bigger screen as a tablet.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Build;

import com.belnevia.wisedu.application.LauncherApplication_;

public class DeviceUtils {
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isTabletDevice() {
        // Reads the application's configuration, so no activity is needed. Both LARGE and XLARGE
        // screens count as tablets.
        int size = LauncherApplication_.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
