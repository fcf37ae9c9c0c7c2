/*
 * Returns the ImageLoader's disk cache directory; the Context argument is not consulted, so any
 * context gives the same folder.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/** The folder of the image loader's disk cache, which the settings measure and clear. */
public class CacheDirUtil {
    public static File getCacheDir(Context context) {
        return ImageLoader.getInstance().getDiskCache().getDirectory();
    }
}
