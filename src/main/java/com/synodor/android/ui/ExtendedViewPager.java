/*
 * Extends ViewPager so paging can be switched off, zoomable images can pan before the pager turns
 * the page, and taps fire performClick. While paging is disabled, the pager neither intercepts nor
 * handles touches, leaving them to its children. After a configuration change it stores the new
 * screen width as a tag and refreshes CarouselPagerAdapter contents.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synodor.android.R;
import com.synodor.android.ui.drawee.ZoomableDraweeView;
import com.synodor.android.ui.feed.CarouselPagerAdapter;
import com.synodor.android.util.DeviceUtils;
import com.facebook.drawee.gestures.GestureDetector;

public class ExtendedViewPager extends ViewPager {
    private GestureDetector gestureDetector;
    private boolean pagingEnabled = true;

    public ExtendedViewPager(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context);
        // A tap detected by the drawee GestureDetector is turned into this pager's own
        // performClick. Returning false leaves the touch unconsumed by the detector.
        gestureDetector.setClickListener(new GestureDetector.ClickListener() {
            public boolean onClick() {
                ExtendedViewPager.this.performClick();
                return false;
            }
        });
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ZoomableDraweeView) {
            // ViewPager's dx is the finger movement, which is opposite to the scroll direction,
            // hence -dx. While the image can still pan that way, the pager leaves the drag to it.
            return ((ZoomableDraweeView) v).canScrollHorizontallyFroyo(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the detector is not fed either, so taps do not reach performClick.
        if (this.pagingEnabled) {
            gestureDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PagerAdapter adapter = getAdapter();
        // The new width is tagged before the refresh. The negated condition means the refresh
        // happens only for a non-null CarouselPagerAdapter.
        setTag(R.id.tag_screen_width, Integer.valueOf(DeviceUtils.getScreenWidth(getContext())));
        if (!(adapter == null || !(adapter instanceof CarouselPagerAdapter))) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, the pager never intercepts, so children receive every touch.
        return this.pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
