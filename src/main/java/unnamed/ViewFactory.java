/*
 * Builds a vertical layout with a title bar on top and the content below it. It can also install
 * that layout as an activity's content view and return the bar for the caller to configure.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.belnevia.widget.titlebar.TitleBar;

/**
 * Puts a TitleBar above a screen's content.
 */
public class ViewFactory {

    public static TitleBar setContentWithTitleBar(Activity activity, int layoutResId) {
        TitleBar titleBar = new TitleBar(activity);
        // Inflating with a null parent drops the root's own layout params; withTitleBar supplies
        // new ones.
        activity.setContentView(withTitleBar(titleBar, activity.getLayoutInflater().inflate(layoutResId, null)));
        return titleBar;
    }

    public static View withTitleBar(TitleBar titleBar, View content) {
        LinearLayout layout = new LinearLayout(content.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(titleBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 makes the content fill all the space that the wrap-content
        // title bar leaves.
        layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }
}
