/*
 * Every field except DEFAULT_AVATAR shares one options object that caches in memory and on disk.
 */
package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** The app's display options. */
public class ImageOptions {
    public static final DisplayImageOptions DEFAULT = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    public static final DisplayImageOptions DEFAULT_ICON = DEFAULT;
    public static final DisplayImageOptions DEFAULT_TYPE = DEFAULT;
    public static final DisplayImageOptions displayOptions = DEFAULT;
    /**
     * cloneFrom copies every setting, so only the 300 ms fade displayer is different.
     */
    public static final DisplayImageOptions DEFAULT_AVATAR = new DisplayImageOptions.Builder().cloneFrom(DEFAULT).displayer(new FadeDisplayer()).build();
}
