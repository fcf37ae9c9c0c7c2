/*
 * Lays out CellLayout children as full-width pages side by side and moves between them with
 * scrollTo. Touch swipes, snapToScreen and edge scrolling during a drag all drive this movement.
 * Cells are addressed by a global slot number: screen × SLOTS + row × COLUMNS + column.
 * addItemView turns a slot into a screen position, and place rebuilds a run of cells in
 * consecutive slots after a removal or a drop. As drag source and target, it hides the dragged
 * cell in startDrag, reorders in onDrop, reports the move to the item-changed listener, and shows
 * the cell again in onDropCompleted.
 */
package com.belnevia.wisedu.activity.theme;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.belnevia.sdk.ui.view.advance.lancher.CellLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppItem;
import unnamed.DragController;

/**
 * The paged home: CellLayout screens side by side, one shown at a time, swiped horizontally. App cells
 * (1x1) fill the slots in order, screen after screen; a drop on another app moves the dragged one to
 * its slot and the cells between shift by one.
 */
public class Workspace extends ViewGroup implements DragController.DropTarget, DragController.DragSource {
    /**
     * Receives the tags of the dragged cell and of the cell it was dropped on, called after the
     * views have already been reordered.
     */
    public interface OnItemChangedListener {
        void onItemChanged(Object from, Object to);
    }

    /**
     * Slots per screen. Global slot n lies on screen n / SLOTS, row (n % SLOTS) / COLUMNS, column
     * (n % SLOTS) % COLUMNS.
     */
    private static final int SLOTS = CellLayout.COLUMNS * CellLayout.ROWS;
    private final int touchSlop;
    private int currentScreen;
    private float downX;
    private boolean scrolling;
    /**
     * Uptime of the last edge turn. scrollOnEdge waits more than 800 ms between turns.
     */
    private long lastEdgeScroll;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    private DragController dragController;
    private OnItemChangedListener itemChangedListener;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Set on each existing screen and kept, so onViewAdded can give it to screens that addInScreen
     * creates later.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(l);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickListener = l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    /**
     * Runs for every screen added to this group, so a screen created after the listeners were set
     * still gets them.
     */
    @Override
    public void onViewAdded(View child) {
        child.setOnClickListener(clickListener);
        child.setOnLongClickListener(longClickListener);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        itemChangedListener = listener;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Creates empty CellLayout screens until the index exists; screen 2 on an empty workspace
     * creates three screens. insert only puts the child first in the screen's child order. The
     * slot position comes from the layout params, not that order.
     */
    public void addInScreen(View child, int screen, int cellX, int cellY, int spanX, int spanY, boolean insert) {
        while (getChildCount() <= screen) {
            addView(new CellLayout(getContext()));
        }
        child.setLayoutParams(new CellLayout.LayoutParams(cellX, cellY, spanX, spanY));
        ((ViewGroup) getChildAt(screen)).addView(child, insert ? 0 : -1);
    }

    /**
     * If COLUMNS and ROWS were both 4, SLOTS would be 16, and index 17 would give screen 1, slot
     * 1, row 0, column 1.
     */
    public int getScreenForIndex(int index) {
        return index / SLOTS;
    }

    /**
     * The screen argument is used as given. place passes getScreenForIndex(index), so screen and
     * slot agree.
     */
    public void addItemView(View cell, int screen, int index) {
        int slot = index % SLOTS;
        addInScreen(cell, screen, slot % CellLayout.COLUMNS, slot / CellLayout.COLUMNS, 1, 1, false);
    }

    /**
     * Records the lowest slot before detaching, because slotOf needs an attached cell. Every cell
     * after the removed one then moves back one slot, closing the gap.
     */
    public void removeItemView(View cell) {
        List<View> cells = cells();
        int first = slotOf(cells.get(0));
        cells.remove(cell);
        ((ViewGroup) cell.getParent()).removeView(cell);
        place(cells, first);
    }

    /**
     * A horizontal move past the touch slop sets scrolling, so a long press is refused once the
     * finger has swiped.
     */
    public boolean allowLongPress() {
        return !scrolling;
    }

    /**
     * The cell is hidden, not removed, so it keeps its slot until onDrop reorders it.
     * onDropCompleted shows it again.
     */
    public void startDrag(CellLayout.CellInfo cellInfo) {
        dragController.startDrag(cellInfo.cell);
        cellInfo.cell.setVisibility(INVISIBLE);
    }

    @Override
    public void onDrop(View dragView, float x, float y) {
        View target = null;
        // Only the shown screen is searched, and the last matching child wins. Cells without an
        // AppItem tag, or with id -1 such as the add cell, are never targets.
        ViewGroup screen = (ViewGroup) getChildAt(currentScreen);
        int[] location = new int[2];
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            child.getLocationOnScreen(location);
            // The bounds come from getLocationOnScreen, so x and y must be screen coordinates.
            if (child != dragView && child.getTag() instanceof AppItem && ((AppItem) child.getTag()).id != -1
                    && x >= location[0] && x < location[0] + child.getWidth()
                    && y >= location[1] && y < location[1] + child.getHeight()) {
                target = child;
            }
        }
        if (target != null) {
            List<View> cells = cells();
            // Cells A B C D E in slots 0..4, with B dropped on D: to is 3, removing B gives A C D
            // E, and inserting at 3 gives A C D B E. B takes slot 3 while C and D move back one.
            int first = slotOf(cells.get(0));
            int to = cells.indexOf(target);
            cells.remove(dragView);
            cells.add(to, dragView);
            place(cells, first);
            // itemChangedListener must be set before any drop reaches a target.
            itemChangedListener.onItemChanged(dragView.getTag(), target.getTag());
        }
    }

    @Override
    public void onDropCompleted(View dragView) {
        dragView.setVisibility(VISIBLE);
    }

    /** Turns the page while a drag is held at the left or right edge. */
    public void scrollOnEdge(float x) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        float left = x - location[0];
        long now = SystemClock.uptimeMillis();
        // The edge zones are the outer tenths of the width; a width of 1000 gives left < 100 or
        // left > 900.
        if (now - lastEdgeScroll > 800 && (left < getWidth() / 10 || left > getWidth() * 9 / 10)) {
            lastEdgeScroll = now;
            snapToScreen(currentScreen + (left < getWidth() / 10 ? -1 : 1));
        }
    }

    public void snapToScreen(int screen) {
        // Clamped to the existing screens. With no screens, the min gives -1 and the max turns it
        // into 0.
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        scrollTo(currentScreen * getWidth(), 0);
    }

    /** The app cells (1x1) of all screens in slot order. */
    private List<View> cells() {
        List<View> cells = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup screen = (ViewGroup) getChildAt(i);
            for (int j = 0; j < screen.getChildCount(); j++) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) screen.getChildAt(j).getLayoutParams();
                if (lp.spanX == 1 && lp.spanY == 1) {
                    cells.add(screen.getChildAt(j));
                }
            }
        }
        Collections.sort(cells, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return slotOf(a) - slotOf(b);
            }
        });
        return cells;
    }

    private int slotOf(View cell) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
        // Uses the parent screen's index in this group, so the value is only valid while the cell
        // is attached here.
        return indexOfChild((View) cell.getParent()) * SLOTS + lp.cellY * CellLayout.COLUMNS + lp.cellX;
    }

    /** Puts the cells into consecutive slots from the first one on. */
    private void place(List<View> cells, int first) {
        // All cells are detached first, because adding a view that still has a parent throws.
        for (View cell : cells) {
            ((ViewGroup) cell.getParent()).removeView(cell);
        }
        for (int i = 0; i < cells.size(); i++) {
            addItemView(cells.get(i), getScreenForIndex(first + i), first + i);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        // An unspecified height becomes 5/4 of the width, so 800 wide gives 1000 high. Each screen
        // is then measured to exactly that size.
        int height = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? width * 5 / 4 : MeasureSpec.getSize(heightSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Screen i spans x from i × width to (i + 1) × width. Snapping afterwards re-aligns
            // the scroll with the current page after a size change.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        snapToScreen(currentScreen);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a move past the touch slop starts interception. Until then the children receive the
        // events, so taps and long presses reach the cells.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            scrolling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            scrolling = true;
        }
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // dx is positive when the finger moved left. During a move, the scroll follows the finger
        // from the current page and is clamped to the first and last pages.
        float dx = downX - ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollTo((int) Math.max(0, Math.min(currentScreen * getWidth() + dx, (getChildCount() - 1) * getWidth())), 0);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            scrolling = false;
            // A release past a quarter of the width turns one page; a width of 1000 needs |dx|
            // over 250.
            snapToScreen(currentScreen + (dx > getWidth() / 4 ? 1 : dx < -getWidth() / 4 ? -1 : 0));
        }
        return true;
    }
}
