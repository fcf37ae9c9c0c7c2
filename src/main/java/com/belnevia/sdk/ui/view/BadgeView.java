/*
 * Builds a small white count label and splices it over a target view. The constructor wraps the
 * target in a new FrameLayout at the target's old position, and show, hide and setBadgeMargin then
 * act on the label only.
 */
package com.belnevia.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge drawn over the top-right corner of a target view: the target is moved into a frame
 * that also holds the badge. Hidden until show().
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setPadding(dp(5), 0, dp(5), 0);
        setVisibility(GONE);
        // The target must already sit in a ViewGroup; the frame takes the target's index and
        // layout params, so the parent lays it out where the target was.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        parent.addView(frame, index, target.getLayoutParams());
        frame.addView(target, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    private int dp(int value) {
        // The cast truncates toward zero, so 5 dp at density 1.5 gives 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Moves the badge in from the target's right and top edges, in dp. */
    public void setBadgeMargin(int horizontal, int vertical) {
        // The cast holds because the constructor added this view to a FrameLayout; calling
        // setLayoutParams again is what applies the new margins.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.rightMargin = dp(horizontal);
        lp.topMargin = dp(vertical);
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
