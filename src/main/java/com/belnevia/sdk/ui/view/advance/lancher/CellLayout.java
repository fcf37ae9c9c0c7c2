/*
 * Places children on a fixed 4 by 4 grid. onMeasure gives each child an exact size of its span
 * times the cell size, and onLayout puts it at its cell's corner. Any other layout params are
 * replaced by a one-cell span at 0,0, so a child must be added with CellLayout.LayoutParams to
 * land elsewhere. A long-click listener set here is copied to every current and later child, and
 * each down event records the touched child in the CellInfo tag.
 */
package com.belnevia.sdk.ui.view.advance.lancher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One screen of the workspace: a grid of COLUMNS x ROWS cells, each child at its LayoutParams' cell
 * and span. Its tag is a CellInfo naming the child under the last touch (null on an empty spot).
 */
public class CellLayout extends ViewGroup {
    public static final int COLUMNS = 4;
    public static final int ROWS = 4;
    /**
     * The same object is the tag, so getTag() read after a touch gives this instance, updated in
     * place.
     */
    private final CellInfo cellInfo = new CellInfo();
    private OnLongClickListener longClickListener;

    public static class CellInfo {
        public View cell;

        @Override
        public String toString() {
            return "CellInfo[" + cell + "]";
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int cellX, cellY, spanX, spanY;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag(cellInfo);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        longClickListener = l;
        // Children already present get the listener here; onViewAdded covers those added later.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    @Override
    public void onViewAdded(View child) {
        if (longClickListener != null) {
            child.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return generateDefaultLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return generateDefaultLayoutParams();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            // Integer division: at a width of 1000 px a cell is 250 px and a span of 2 gets 500. A
            // width not divisible by 4 leaves its leftover pixels unused.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / COLUMNS * lp.spanX, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / ROWS * lp.spanY, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / COLUMNS;
        int cellHeight = (b - t) / ROWS;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Positions are relative to this view, so cell 0,0 starts at its top-left corner
            // whatever l and t are.
            int x = lp.cellX * cellWidth;
            int y = lp.cellY * cellHeight;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Cleared first, so a down on empty space leaves null. Where children overlap, the
            // last one in child order wins.
            cellInfo.cell = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == VISIBLE && ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                        && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
                    cellInfo.cell = child;
                }
            }
        }
        // Never intercepts: it only records the hit and lets the children handle the touch.
        return false;
    }
}
