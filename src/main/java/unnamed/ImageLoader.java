package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** The app's image loader: Universal Image Loader's, taking the app's DisplayImageOptions. */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
    private static volatile nw instance;

    ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /** Makes a fresh loader for the application (called by LauncherApplication.onCreate). */
    public static void init(Context context) {
        instance = new nw();
        instance.init(ImageLoaderConfiguration.createDefault(context));
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options.options);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(uri, imageView, options.options, listener);
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        loadImage(uri, options.options, listener);
    }

    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }
}
