/*
 * Builds its three children in code: a 48 dp square image on each side and a centred, single-line
 * white title, on a fixed background colour. Both images forward their clicks to the one listener,
 * left or right, and do nothing without it. The constructor ends with setMode(0), so the bar stays
 * hidden until a mode is set.
 */
package com.belnevia.widget.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The bar above a screen: a left action, a title and a right action. The mode is bit flags:
 * 1 title, 2 left action (back, unless another image is set), 4 right action; 0 hides the bar.
 */
public class TitleBar extends RelativeLayout {

    public interface OnActionChangedListener {
        void onLeftActionClick();

        void onRightActionClick();
    }

    private final ImageView leftView;
    private final ImageView rightView;
    private final TextView titleView;
    /**
     * One listener serves both actions; setting another replaces it.
     */
    private OnActionChangedListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        setBackgroundColor(0xFF2D8CF0);
        setMinimumHeight(size);
        leftView = addAction(size, ALIGN_PARENT_LEFT, true);
        // The back image is the default, so mode 2 alone shows back until setLeftActionImage
        // replaces it.
        leftView.setImageResource(com.belnevia.bjlhdx.R.drawable.com_tit_bt_back);
        rightView = addAction(size, ALIGN_PARENT_RIGHT, false);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(titleView, lp);
        setMode(0);
    }

    private ImageView addAction(int size, int rule, final boolean left) {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A sixth of the size on every side: 48 dp at density 2 is 96 px, so the padding is 16 px
        // and the image gets 64 px.
        view.setPadding(size / 6, size / 6, size / 6, size / 6);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (left) {
                    listener.onLeftActionClick();
                } else {
                    listener.onRightActionClick();
                }
            }
        });
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(rule);
        lp.addRule(CENTER_VERTICAL);
        addView(view, lp);
        return view;
    }

    public void setMode(int mode) {
        setVisibility(mode == 0 ? GONE : VISIBLE);
        // Mode 3 shows the title and the left action, mode 5 the title and the right action. Parts
        // left out become INVISIBLE, not GONE, so they keep their place.
        titleView.setVisibility((mode & 1) != 0 ? VISIBLE : INVISIBLE);
        leftView.setVisibility((mode & 2) != 0 ? VISIBLE : INVISIBLE);
        rightView.setVisibility((mode & 4) != 0 ? VISIBLE : INVISIBLE);
    }

    public View getLeftView() {
        return leftView;
    }

    public void setLeftActionImage(int drawableRes) {
        leftView.setImageResource(drawableRes);
    }

    public void setRightActionImage(int drawableRes) {
        rightView.setImageResource(drawableRes);
    }

    public void setTitleName(int stringRes) {
        titleView.setText(stringRes);
    }

    public void setTitleName(String title) {
        titleView.setText(title);
    }

    public void setOnActionChangedListener(OnActionChangedListener listener) {
        this.listener = listener;
    }
}
