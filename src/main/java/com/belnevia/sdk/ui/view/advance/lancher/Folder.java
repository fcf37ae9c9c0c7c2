/*
 * Registers itself with a DragController as both drop target and drag source, so the controller
 * calls onDrop and onDropCompleted back here. The long press hides the pressed cell in the
 * ItemAdapter while the controller draws the drag; the drop moves the item and the completion
 * shows the cell again. setDragController and setScrollView must be called before the first long
 * press, and the adapter must be an ItemAdapter.
 */
package com.belnevia.sdk.ui.view.advance.lancher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import unnamed.DragController;
import unnamed.ItemAdapter;

/**
 * The home grid of apps, as tall as its rows inside a scroll view. A long press that its listener
 * does not consume enters edit mode and drags the cell; the drop on another cell moves the item
 * there. A tap on empty space (or on a placeholder in edit mode) goes to the OnSpaceAreaListener.
 */
public class Folder extends GridView implements DragController.DropTarget, DragController.DragSource {
    public interface OnSpaceAreaListener {
        void onSpaceAreaClick();
    }

    private DragController dragController;
    private ScrollView scrollView;
    private OnSpaceAreaListener spaceAreaListener;
    private OnItemLongClickListener itemLongClickListener;
    private boolean editMode;
    private int dragPosition = INVALID_POSITION;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super setter is used because the override below only stores the outer listener,
        // which gets the first say.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemLongClickListener == null || !itemLongClickListener.onItemLongClick(parent, view, position, id)) {
                    editMode = true;
                    dragPosition = position;
                    // Keeps the enclosing scroll view from taking the drag's moves as a scroll.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    dragController.startDrag(view);
                    adapter().setHiddenPosition(position);
                    adapter().notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    private ItemAdapter adapter() {
        return (ItemAdapter) getAdapter();
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
        dragController.addDropTarget(this);
        dragController.setDragSource(this);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnSpaceAreaListener(OnSpaceAreaListener listener) {
        spaceAreaListener = listener;
    }

    @Override
    public boolean isInEditMode() {
        return editMode;
    }

    /** Leaves edit mode; true if it was on. */
    public boolean closeEditMode() {
        boolean was = editMode;
        editMode = false;
        return was;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // In edit mode a placeholder cell acts as empty space; the space-area listener is called
        // here without a null check, so it must be set.
        if (editMode && adapter().isPlaceholder(adapter().getItem(position))) {
            spaceAreaListener.onSpaceAreaClick();
            return true;
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While dragging, every event goes to the controller, and the grid's own click and scroll
        // handling is skipped.
        if (dragController != null && dragController.isDragging()) {
            return dragController.onTouchEvent(ev);
        }
        // An up outside every cell, such as below the last row, counts as a tap on empty space;
        // the event still goes on to the grid.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && spaceAreaListener != null
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            spaceAreaListener.onSpaceAreaClick();
        }
        return super.onTouchEvent(ev);
    }

    /** The end of a touch that the scroll view took: ends a drag still held. */
    public void onTouchUp(MotionEvent ev) {
        if (dragController.isDragging()) {
            dragController.onTouchEvent(ev);
        }
    }

    @Override
    public void onDrop(View dragView, float x, float y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The drop point is in screen coordinates: with the grid's top-left on screen at 0,600, a
        // drop at 300,900 looks up the grid point 300,300.
        int target = pointToPosition((int) x - location[0], (int) y - location[1]);
        // Nothing moves on a drop outside any cell, on the dragged cell itself or on a
        // placeholder.
        if (target != INVALID_POSITION && target != dragPosition && !adapter().isPlaceholder(adapter().getItem(target))) {
            adapter().moveItem(dragPosition, target);
        }
    }

    @Override
    public void onDropCompleted(View dragView) {
        dragPosition = INVALID_POSITION;
        adapter().setHiddenPosition(INVALID_POSITION);
        adapter().notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A huge AT_MOST height lets the GridView measure every row, so it is as tall as its
        // content and the scroll view does the scrolling. The shift by 2 keeps the size within the
        // bits a MeasureSpec can hold.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
