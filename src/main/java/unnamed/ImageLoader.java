/*
 * Keeps one application-wide Universal Image Loader subclass in a volatile static field, set up
 * with the library's default configuration. getInstance returns null until init has run, and each
 * init replaces the instance with a new one.
 */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The app's image loader: Universal Image Loader's, made for the application. */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
    private static volatile ImageLoader instance;

    ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /** Makes a fresh loader for the application (called by LauncherApplication.onCreate). */
    public static void init(Context context) {
        instance = new ImageLoader();
        instance.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Empties both the memory cache and the disk cache.
     */
    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }
}
