/*
 * Scales icons to a square 48dp on a side, with the pixel size worked out once from the display
 * density, and caches the default icon after its first decode.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belnevia.bjlhdx.R;

/** App icons at one size: the default icon, and loaded icons scaled to it. */
public class IconProvider {
    private final Context context;
    private final int size;
    private Bitmap defaultIcon;

    public IconProvider(Context context) {
        this.context = context;
        // A density of 1.5 gives 72 pixels. The cast truncates, so a density of 2.75 gives 132.
        size = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public Bitmap getDefaultIcon() {
        if (defaultIcon == null) {
            // Decoded on first use and kept, so later calls return the same bitmap.
            defaultIcon = processIcon(null, BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        }
        return defaultIcon;
    }

    public Bitmap processIcon(String iconUrl, Bitmap loaded) {
        // Filtering smooths the result. The aspect ratio is not kept, so a 100x50 icon comes out
        // square.
        return Bitmap.createScaledBitmap(loaded, size, size, true);
    }
}
