/*
 * Adds nothing to BitmapDrawable; it is built from the bitmap alone, without Resources.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** An app icon bitmap as a drawable, at the bitmap's size. */
public class IconDrawable extends BitmapDrawable {
    public IconDrawable(Bitmap bitmap) {
        super(bitmap);
    }
}
