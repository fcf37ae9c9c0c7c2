/*
 * Coordinates one drag. startDrag draws the view into a bitmap centred on the view, onTouchEvent
 * moves that centre with the finger, and draw paints the bitmap for the drag layer. The drag layer
 * must be set before startDrag, and the drop target and drag source before the finger lifts,
 * because UP calls both. isDragging stays true until UP or CANCEL ends the drag and clears the
 * bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;

import com.belnevia.sdk.ui.view.advance.lancher.DragLayer;
import com.belnevia.wisedu.activity.theme.Workspace;

/**
 * Drags one cell: an image of it follows the touch (drawn by the DragLayer), the drop goes to the drop
 * target and the end of the drag to the drag source. Over the workspace's edges it turns the page.
 * Positions are screen coordinates.
 */
public class DragController {
    public interface DropTarget {
        void onDrop(View dragView, float x, float y);
    }

    public interface DragSource {
        void onDropCompleted(View dragView);
    }

    private final Paint paint = new Paint();
    private DragLayer dragLayer;
    private DropTarget dropTarget;
    private DragSource dragSource;
    private Workspace workspace;
    private View dragView;
    private Bitmap dragBitmap;
    private float x, y;

    public DragController(Context context) {
        // An alpha of 200 out of 255 makes the dragged image slightly see-through.
        paint.setAlpha(200);
    }

    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    /**
     * Only the last target is kept; adding another one replaces it.
     */
    public void addDropTarget(DropTarget target) {
        dropTarget = target;
    }

    public void setDragSource(DragSource source) {
        dragSource = source;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    /** Keeps the views around the drag layer (scroll, pull-to-refresh) from taking the gesture. */
    public void beginDrag(IBinder windowToken) {
        dragLayer.getParent().requestDisallowInterceptTouchEvent(true);
    }

    public void startDrag(View view) {
        dragView = view;
        // Width and height are raised to at least 1 because createBitmap rejects zero; a view that
        // has not been laid out gives a 1x1 image.
        dragBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The centre is kept in screen coordinates, the same space as the raw touch positions used
        // later.
        x = location[0] + view.getWidth() / 2f;
        y = location[1] + view.getHeight() / 2f;
        dragLayer.invalidate();
    }

    public boolean isDragging() {
        return dragView != null;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return false;
        }
        x = ev.getRawX();
        y = ev.getRawY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && workspace != null) {
            workspace.scrollOnEdge(x);
        } else if (action == MotionEvent.ACTION_UP) {
            // Only UP drops. CANCEL ends the drag without a drop, but the source is still told the
            // drag is over.
            dropTarget.onDrop(dragView, x, y);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // dragView is cleared before onDropCompleted, so isDragging is already false when the
            // source is called.
            View view = dragView;
            dragView = null;
            dragBitmap = null;
            dragSource.onDropCompleted(view);
        }
        // The layer redraws at the new point, or without the image once the drag has ended.
        dragLayer.invalidate();
        return true;
    }

    public void draw(Canvas canvas, View layer) {
        if (dragBitmap != null) {
            int[] location = new int[2];
            layer.getLocationOnScreen(location);
            // Subtracting the layer's screen position turns the point into layer coordinates, and
            // half the bitmap size centres the image on it. For example, a 100x60 image at screen
            // (300,500) over a layer at (0,80) is drawn from (250,390).
            canvas.drawBitmap(dragBitmap, x - location[0] - dragBitmap.getWidth() / 2f,
                    y - location[1] - dragBitmap.getHeight() / 2f, paint);
        }
    }
}
