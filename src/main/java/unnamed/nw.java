package unnamed;

import android.widget.ImageView;

/** The image loader under its short names: ou() is getInstance(), a(..) displayImage / loadImage. */
public class nw extends ImageLoader {
    nw() {
    }

    public static nw ou() {
        return (nw) getInstance();
    }

    public void a(String uri, ImageView imageView, DisplayImageOptions options, pe listener) {
        displayImage(uri, imageView, options, listener);
    }

    public void a(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options);
    }

    public void a(String uri, DisplayImageOptions options, pg listener) {
        loadImage(uri, options, listener);
    }
}
