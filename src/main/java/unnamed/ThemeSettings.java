package unnamed;

import android.content.Context;

import com.belnevia.bjlhdx.R;

/**
 * The theme setting: which main screen shows (0 MainActivity with the sliding menu, 1 StyleTabMainActivity,
 * 2 MainSliderActivity_), and what follows from it.
 */
public class ThemeSettings {
    public static final String KEY_THEME_MODE = "theme_mode";
    private static final int[] TITLE_BARS = {R.color.theme_title_bar_0, R.color.theme_title_bar_1, R.color.theme_title_bar_2};

    public static int getThemeMode(Context context) {
        return new PreferenceStore(context).getInt(KEY_THEME_MODE, 0);
    }

    public static void setThemeMode(Context context, int mode) {
        new PreferenceStore(context).setInt(KEY_THEME_MODE, mode);
    }

    /** The theme mode counted from 1 (1 the sliding-menu screen, 2 the tab screen), as the home grid numbers it. */
    public static int getThemeType(Context context) {
        return getThemeMode(context) + 1;
    }

    public static int getTitleBarBackground(Context context) {
        return TITLE_BARS[getThemeMode(context) % TITLE_BARS.length];
    }
}
