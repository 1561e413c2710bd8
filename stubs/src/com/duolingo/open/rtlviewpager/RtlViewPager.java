// Stand-in for rtl-viewpager's RtlViewPager: a ViewPager that shows the pages in reverse order when the layout is right-to-left.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * Callers see the positions of their own adapter (getAdapter, getCurrentItem, setCurrentItem and
 * page change listeners); inside, the pager holds a reversed copy so page 0 sits on the right.
 */
public class RtlViewPager extends ViewPager {

    private PagerAdapter original;
    private boolean rtl;
    // Filled lazily: ViewPager's constructor runs before field initialisers.
    private Map<OnPageChangeListener, OnPageChangeListener> listeners;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                || getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private int map(int position) {
        return rtl && original != null ? original.getCount() - 1 - position : position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        original = adapter;
        // The direction is read once, when the adapter is set; the library also re-reverses the
        // pages when the layout direction changes later, but this stub does not.
        rtl = adapter != null && isRtl();
        super.setAdapter(rtl ? new ReversedAdapter(adapter) : adapter);
        if (rtl) {
            super.setCurrentItem(map(0), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return original;
    }

    @Override
    public int getCurrentItem() {
        return map(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(map(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(map(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        OnPageChangeListener reversed = new ReversedListener(listener);
        listeners.put(listener, reversed);
        super.addOnPageChangeListener(reversed);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener reversed = listeners == null ? null : listeners.remove(listener);
        if (reversed != null) {
            super.removeOnPageChangeListener(reversed);
        }
    }

    /** Hands on page changes in the caller's positions. */
    private class ReversedListener implements OnPageChangeListener {

        private final OnPageChangeListener listener;

        ReversedListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            if (rtl && offset > 0) {
                listener.onPageScrolled(map(position) - 1, 1 - offset, getWidth() - offsetPixels);
            } else {
                listener.onPageScrolled(map(position), offset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(map(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** The caller's adapter read back to front. */
    private static class ReversedAdapter extends PagerAdapter {

        private final PagerAdapter adapter;

        ReversedAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int reverse(int position) {
            return adapter.getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(reverse(position));
        }

        @Override
        public int getItemPosition(Object object) {
            int position = adapter.getItemPosition(object);
            return position >= 0 ? reverse(position) : position;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, reverse(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }
    }
}
