// Stands in for a pull-to-refresh view of the pull-to-refresh library's kind around a plain
// ViewGroup (its layout children go inside): a pull down anywhere refreshes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PullToRefreshViewGroup extends PullToRefreshBase<ViewGroup> {

    public PullToRefreshViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs, Mode.PULL_FROM_START);
    }

    @Override
    protected ViewGroup createRefreshableView(Context context, AttributeSet attrs) {
        return new FrameLayout(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return true;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return false;
    }
}
