/*
 * Hands the whole touch stream to the DragController while it reports a drag, and after drawing
 * its children lets the controller draw on top, so the dragged image passes over the grid. Without
 * a controller it takes no touches.
 */
package com.belnevia.sdk.ui.view.advance.lancher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.DragController;

/** The layer over the grid that takes the touches of a drag and draws the dragged cell. */
public class DragLayer extends FrameLayout {
    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asked on every event, so a drag that starts mid-gesture takes over the following events.
        return dragController != null && dragController.isDragging();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragController != null) {
            dragController.draw(canvas, this);
        }
    }
}
