/*
 * A ViewPager whose built-in adapter makes one ImageView per item, loads an image only for Poster
 * items, and attaches a click listener that reports the item. setDatasource copies the list and
 * refresh rebuilds; since every page reports POSITION_NONE, all pages are recreated each time.
 * Auto-play is a runnable posted on this view every four seconds; it advances one page, wrapping
 * at the end, and reposts itself until stopAutoPlay removes it.
 */
package com.belnevia.widget.poster;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;
import unnamed.ImageOptions;

/**
 * The poster carousel: one page per poster showing its image, swiped or turned every few seconds
 * while auto-play is on; a tap on a page goes to the OnItemClickListener with its poster.
 */
public class PosterView<T> extends ViewPager {
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item);
    }

    private static final long INTERVAL = 4000;
    /**
     * The view's own copy, so later changes to the list passed to setDatasource don't show until
     * it is set again.
     */
    private final List<T> items = new ArrayList<T>();
    private OnItemClickListener<T> listener;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!items.isEmpty()) {
                // With 3 items, page 2 goes to (2 + 1) % 3 = 0. An empty list just waits for the
                // next tick.
                setCurrentItem((getCurrentItem() + 1) % items.size());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Makes the pager drop and rebuild every page on notifyDataSetChanged, as items
                // may have changed at any position.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Final so that the click listener reports the item this page was built for.
                final T item = items.get(position);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xFFB8C7D9);
                if (item instanceof Poster) {
                    ImageLoader.getInstance().displayImage(((Poster) item).getUrl(), image, ImageOptions.DEFAULT);
                }
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, item);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public void setDatasource(List<T> posters) {
        items.clear();
        items.addAll(posters);
        refresh();
    }

    /** Shows the pages of the current data source. */
    public void refresh() {
        getAdapter().notifyDataSetChanged();
    }

    public void startAutoPlay() {
        // Removing first keeps a second call from running two chains at once.
        stopAutoPlay();
        postDelayed(next, INTERVAL);
    }

    public void stopAutoPlay() {
        removeCallbacks(next);
    }
}
