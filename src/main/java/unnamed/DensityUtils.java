/*
 * Converts dp to pixels with the display density of the given context.
 */
package unnamed;

import android.content.Context;

public class DensityUtils {

  /**
   * Returns -1 for a null context. For example, 8dp at density 2.0 gives 16px.
   */
  public static float dpToPx(Context context, float dp) {
    if (context == null) {
      return -1;
    }
    return dp * context.getResources().getDisplayMetrics().density;
  }

}
