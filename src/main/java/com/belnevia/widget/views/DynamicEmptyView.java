/*
 * A vertical spinner-over-text box, hidden at first, whose state is set by calls. showLoading and
 * showFailed make it visible with the matching text, hideLoading clears and hides it, and
 * setFaidedQuietView changes the text but leaves visibility alone. The loading flag these calls
 * set decides whether a tap reaches the listener.
 */
package com.belnevia.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;

/**
 * The overlay of a list or page while it has nothing to show: a spinner while loading, a tappable
 * text when loading failed or there is no data (a tap asks the listener to retry).
 */
public class DynamicEmptyView extends LinearLayout implements View.OnClickListener {

    public interface OnEmptyViewClickListener {
        void onQuietViewClick();
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private OnEmptyViewClickListener listener;
    private boolean loading;

    public DynamicEmptyView(Context context) {
        this(context, null);
    }

    public DynamicEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The whole box takes the tap, not just the text.
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setOnEmptyViewClickListener(OnEmptyViewClickListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        show(true, R.string.empty_loading);
    }

    public void hideLoading() {
        loading = false;
        progressBar.setVisibility(GONE);
        textView.setText(null);
        setVisibility(GONE);
    }

    public void showFailed() {
        show(false, R.string.empty_failed);
    }

    /**
     * Sets the text that stands for "no data", tappable like the failed state; as a list's empty view
     * it shows while the list has no rows.
     */
    public void setFaidedQuietView(int stringRes) {
        loading = false;
        progressBar.setVisibility(GONE);
        // Unlike show, this leaves visibility untouched, so the text appears only when something
        // else makes the view visible.
        textView.setText(stringRes);
    }

    private void show(boolean loading, int stringRes) {
        this.loading = loading;
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        textView.setText(stringRes);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Taps during loading are dropped; in the failed or no-data state they reach the listener.
        if (!loading && listener != null) {
            listener.onQuietViewClick();
        }
    }
}
