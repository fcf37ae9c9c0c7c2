// Stands in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
// registry serves: a small working view that detects a pull past either end of its content and
// calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allows(Mode pull) {
            return this == BOTH || this == pull;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private Mode mode;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean more = true;
    private boolean refreshing;
    private float downY;
    private Mode pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        this.mode = mode;
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = indicator(context);
        footer = indicator(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView indicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Children declared in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(Mode currentMode) {
        this.currentMode = currentMode;
    }

    /** false: there is no more to load at the end, so a pull from the end does nothing. */
    public void setMore(boolean more) {
        this.more = more;
    }

    /** Starts a refresh in the current mode, as a pull would. */
    public void setRefreshing() {
        refreshing = true;
        indicatorFor(currentMode).setText("正在刷新…");
        indicatorFor(currentMode).setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private TextView indicatorFor(Mode pull) {
        return pull == Mode.PULL_FROM_START ? header : footer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = null;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && mode.allows(Mode.PULL_FROM_START) && isReadyForPullStart()) {
                pulling = Mode.PULL_FROM_START;
            } else if (dy < -touchSlop && more && mode.allows(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
                pulling = Mode.PULL_FROM_END;
            }
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pulling == null) {
            return false;
        }
        // A pull counts once it travels more than four touch slops. The content does not follow
        // the finger: only a text line is shown or hidden, whereas the library scrolls its header
        // into view during the pull.
        boolean far = Math.abs(ev.getY() - downY) > touchSlop * 4;
        TextView indicator = indicatorFor(pulling);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            indicator.setText(far ? "释放刷新" : pulling == Mode.PULL_FROM_START ? "下拉刷新" : "上拉加载更多");
            indicator.setVisibility(VISIBLE);
        } else if (ev.getAction() == MotionEvent.ACTION_UP && far) {
            currentMode = pulling;
            pulling = null;
            setRefreshing();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            pulling = null;
            indicator.setVisibility(GONE);
        }
        return true;
    }
}
