/*
 * Draws a centred row of dots, one per child of the Workspace, and fills the one at its current
 * screen. setViewPager registers for the workspace's scroll changes so that each scroll redraws;
 * until it is called, nothing is drawn.
 */
package com.belnevia.sdk.ui.view.advance.lancher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.belnevia.wisedu.activity.theme.Workspace;

/** One dot per workspace screen, the current one filled; redrawn as the workspace scrolls. */
public class CirclePageIndicator extends View implements ViewTreeObserver.OnScrollChangedListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Workspace workspace;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(Workspace workspace) {
        if (this.workspace != workspace) {
            this.workspace = workspace;
            workspace.getViewTreeObserver().addOnScrollChangedListener(this);
        }
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onScrollChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = workspace == null ? 0 : workspace.getChildCount();
        float radius = getHeight() / 4f;
        // The radius is a quarter of the height and dots sit 4 radii apart: a height of 20 with 3
        // dots gives radius 5 and centres at width/2 minus 20, width/2 and width/2 plus 20.
        float x = getWidth() / 2f - (count - 1) * radius * 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == workspace.getCurrentScreen() ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * radius * 4, getHeight() / 2f, radius, paint);
        }
    }
}
