/*
 * Stacks a full-size menu under a full-size content view and opens the menu by shifting the
 * content right by 80% of the width, with no animation. Touch handling stores the down point,
 * intercepts a sideways swipe (when enabled) or, while the menu is open, a down on the uncovered
 * content, and toggles on the up.
 */
package com.belnevia.sdk.ui.view.advance.sliding;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu behind the content: toggle() or a sideways swipe slides the content right to show the
 * menu and back. A tap on the uncovered content closes the menu.
 */
public class SlidingMenu extends FrameLayout {

    private View menu;
    private View content;
    private boolean menuShowing;
    private boolean slidingEnabled = true;
    private float downX;
    private float downY;
    private final int touchSlop;

    public SlidingMenu(Context context, View menu, View content) {
        super(context);
        this.menu = menu;
        this.content = content;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu.setVisibility(INVISIBLE);
    }

    public void toggle() {
        menuShowing = !menuShowing;
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        // Uses the width at the time of the call: at 1000 px the content moves to 800.
        content.setTranslationX(menuShowing ? getWidth() * 0.8f : 0);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // While the menu is open, a down right of the content's left edge lands on the visible
            // content, so the whole gesture is taken and closes the menu.
            return menuShowing && downX > content.getTranslationX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && slidingEnabled && isSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP
                && (menuShowing ? downX > content.getTranslationX() || isSwipe(ev) : isSwipe(ev))) {
            toggle();
        }
        // Always consumes, so once a gesture is intercepted the rest of it comes here.
        return true;
    }

    /** A sideways move towards the other state: right opens the menu, left closes it. */
    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // A move of dx 40 and dy 10 with a slop of 16 counts as a swipe.
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                && (dx > 0) != menuShowing;
    }
}
