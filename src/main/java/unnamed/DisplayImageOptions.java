package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/** Display options of the image loader (Universal Image Loader's, built under the app's names). */
public class DisplayImageOptions {
    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static Builder os() {
        return new Builder();
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        /** Keep loaded images in memory. */
        public Builder ar(boolean on) {
            b.cacheInMemory(on);
            return this;
        }

        /** Keep loaded images on disk. */
        public Builder as(boolean on) {
            b.cacheOnDisk(on);
            return this;
        }

        /** Rotate images by their EXIF data. */
        public Builder at(boolean on) {
            b.considerExifParams(on);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            b.bitmapConfig(config);
            return this;
        }

        /** The displayer, e.g. FadeDisplayer. */
        public Builder a(BitmapDisplayer displayer) {
            b.displayer(displayer);
            return this;
        }

        /** The image shown while loading. */
        public Builder bW(int drawableRes) {
            b.showImageOnLoading(drawableRes);
            return this;
        }

        /** The image shown for an empty URI or a failed load. */
        public Builder bX(int drawableRes) {
            b.showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes);
            return this;
        }

        public Builder cloneFrom(DisplayImageOptions other) {
            b.cloneFrom(other.options);
            return this;
        }

        public Builder t(DisplayImageOptions other) {
            return cloneFrom(other);
        }

        public DisplayImageOptions build() {
            return ot();
        }

        public nu ot() {
            return new nu(b.build());
        }
    }
}
