package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds a panel (its last child) that the user drags down to dismiss. A downward drag starts only
 * while the list inside the panel is scrolled to its top (see {@link #getScrollListner()}).
 * Released far or fast enough the panel slides out and is reported hidden; otherwise it returns.
 */
public class SlideToDismissPanelLayout extends FrameLayout {

    public interface PanelSlideListener {
        /**
         * @param slideOffset 1 when the panel is fully shown, 0 when it is out of view
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);

        void onScrollStart(View panel);

        void onPanelStartHide(View panel);
    }

    /** Part of the panel's height it must be dragged down to be dismissed on release. */
    private static final float DISMISS_FRACTION = 0.3f;

    private final ViewDragHelper dragHelper;
    private final int touchSlop;
    private final float minFlingVelocity;
    private PanelSlideListener panelSlideListener;
    private int lockMode = 0;
    private boolean canDrag;
    private boolean hidden;
    private int panelTop;
    private float downX, downY;
    private boolean listAtTop = true;

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            listAtTop = firstVisibleItem == 0
                    && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= view.getPaddingTop());
        }
    };

    public SlideToDismissPanelLayout(Context context) {
        this(context, null);
    }

    public SlideToDismissPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideToDismissPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /**
     * @param lockMode 0 lets the user drag the panel; any other value locks it in place
     */
    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    /**
     * The listener to give the panel's list, so that a drag down starts only at the list's top.
     */
    public AbsListView.OnScrollListener getScrollListner() {
        return scrollListener;
    }

    private View getPanel() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockMode != 0 || hidden || getPanel() == null) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        return shouldStartDrag(ev) || dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockMode != 0 || hidden || getPanel() == null) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        shouldStartDrag(ev);
        return true;
    }

    /**
     * Captures the panel once the finger has moved down past the touch slop, mostly vertically,
     * with the list at its top.
     */
    private boolean shouldStartDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                    return true;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (dy > touchSlop && dy > Math.abs(dx) && listAtTop) {
                    canDrag = true;
                    dragHelper.captureChildView(getPanel(), ev.getPointerId(0));
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View panel = getPanel();
        if (panel != null && panelTop != 0) {
            // Keeps the panel where the drag or slide left it when something asks for a layout.
            panel.offsetTopAndBottom(panelTop);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return canDrag && child == getPanel();
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return Math.max(0, Math.min(top, getHeight()));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return getHeight();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            View panel = getPanel();
            if (panelSlideListener == null || panel == null) {
                if (state == ViewDragHelper.STATE_IDLE) {
                    canDrag = false;
                }
                return;
            }
            if (state == ViewDragHelper.STATE_DRAGGING) {
                panelSlideListener.onScrollStart(panel);
            } else if (state == ViewDragHelper.STATE_IDLE) {
                canDrag = false;
                if (panel.getTop() >= getHeight()) {
                    hidden = true;
                    panelSlideListener.onPanelHidden(panel);
                } else if (panel.getTop() == 0) {
                    panelSlideListener.onPanelExpanded(panel);
                }
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            panelTop = top;
            if (panelSlideListener != null && getHeight() > 0) {
                panelSlideListener.onPanelSlide(changedView, 1f - (float) top / getHeight());
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            boolean dismiss = releasedChild.getTop() > getHeight() * DISMISS_FRACTION || yvel > minFlingVelocity;
            if (dismiss) {
                if (panelSlideListener != null) {
                    panelSlideListener.onPanelStartHide(releasedChild);
                }
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), getHeight());
            } else {
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), 0);
            }
            invalidate();
        }
    }
}
