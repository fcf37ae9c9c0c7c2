/*
 * Fades loaded images in over 300 milliseconds; ImageOptions uses it for avatars.
 */
package unnamed;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class FadeDisplayer extends FadeInBitmapDisplayer {
    public FadeDisplayer() {
        super(300);
    }
}
