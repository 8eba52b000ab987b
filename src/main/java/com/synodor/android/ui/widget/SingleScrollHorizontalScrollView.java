/*
 * A horizontal carousel that moves one item per swipe. When a feed has more than ten files, it
 * shows them through a window of up to ten views and shifts the window's starting index in steps.
 * setFeatureItems must run first: it stores the views and the feed item, restores the saved
 * position, and builds `items`, the pixel width of each file plus a margin; sums of these widths
 * give scroll offsets. On finger lift, the touch listener moves to the next or previous view and
 * writes the scroll position, current view and segment bounds into the feed item's display
 * properties. When the window must shift, it posts scrollCallback after 150 ms so the owner can
 * rebind the views. isChangingSegment is shared by the touch handler, the posted runnables and the
 * scroll animator, and it holds back snapping while a shift is pending.
 */
package com.synodor.android.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.core.view.MotionEventCompat;

import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.util.Log;
import com.synodor.android.util.UnitConversionUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleScrollHorizontalScrollView extends HorizontalScrollView {

    private String TAG = "SingleScrollHorizontalScrollView";

    /**
     * Views laid out in the scroll content; a view's getLeft() minus margins is the scroll target
     * used to snap to it.
     */
    View[] carouselElements;
    /**
     * Index of the active view inside the visible window, unlike fileNumber, which counts across
     * all files.
     */
    private int currentView = 0;
    /**
     * File count; above ten, the windowed segment logic is used.
     */
    int TOTAL_ITEMS;

    /**
     * mTouchSlop is the horizontal drag in pixels after which onInterceptTouchEvent claims the
     * gesture. mMoveSlop is the distance at lift needed to count as a swipe; shorter drags snap
     * back.
     */
    private float mTouchSlop = 10f;
    private float mMoveSlop = 60f;

    private Context context;
    /**
     * Pixel value of MARGIN_IN_DPs. It is added to every item width, subtracted from scroll
     * targets, and tripled for the left edge zone.
     */
    private int margins;
    private int MARGIN_IN_DPs = 7;
    float downX; //the x position where the touch started
    float downY; //the y position where the touch started

    /**
     * Width plus margin for each file, indexed by file position; scroll offsets are prefix sums of
     * these values.
     */
    ArrayList<Integer> items = new ArrayList<>();
    final int SEGMENT_SIZE = 5;
    final int LEFT = 0;
    final int RIGHT = 1;
    /**
     * LEFT means the finger moved left, which advances to the next file; RIGHT goes back one file.
     */
    int direction = 0;
    scrollCallback scrollCallback = null;
    /**
     * Set when a window shift starts; cleared by the posted runnables or when a smoothScrollTo
     * animation ends or is cancelled.
     */
    boolean isChangingSegment = false;
    /**
     * inLastSegment and inFirstSegment stop the same shift to the last or first window from
     * repeating on consecutive swipes.
     */
    boolean inLastSegment = false;
    boolean inFirstSegment = false;
    /**
     * Absolute index of the current file across the whole list.
     */
    int fileNumber = 0;
    /**
     * True when the touch began within three margins of the left edge; such drags are not
     * intercepted here.
     */
    boolean isSwipeForPanel = false;
    private FeedItem feedItem;
    /**
     * Passed to the callback from the anonymous runnables, where `this` refers to the Runnable.
     */
    private SingleScrollHorizontalScrollView ownReference;

    public scrollCallback getScrollCallback() {
        return scrollCallback;
    }

    public void setScrollCallback(scrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * Receives the view after a 150 ms delay whenever a segment or window change was written to
     * the display properties.
     */
    public interface scrollCallback {

        void scrolled(SingleScrollHorizontalScrollView singleScrollHorizontalScrollView);

    }

    /**
     * Only stores the absolute index; currentView is not adjusted here.
     */
    public void setFileNumber(int currentImageView) {
        this.fileNumber = currentImageView;
    }

    public SingleScrollHorizontalScrollView(Context context) {
        super(context);
        this.context = context;
        margins = (int) UnitConversionUtils.dipToPixels(this.context, MARGIN_IN_DPs);
    }

    public SingleScrollHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        margins = (int) UnitConversionUtils.dipToPixels(this.context, MARGIN_IN_DPs);
    }

    public SingleScrollHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        margins = (int) UnitConversionUtils.dipToPixels(this.context, MARGIN_IN_DPs);
    }

    /**
     * Must be called before the touch listener does any work, because onTouch and setCurrentView
     * dereference feedItem, carouselElements and items. It can be called again on rebind, and
     * items is cleared first so widths are not appended twice.
     */
    public void setFeatureItems(final int DEFAULT_ITEM_WIDTH, int TOTAL_ITEMS, final FeedItem feedItem, View[] carouselElements) {
        this.TOTAL_ITEMS = TOTAL_ITEMS;
        items.clear();
        this.ownReference = this;
        this.carouselElements = carouselElements;
        this.feedItem = feedItem;
        // restore the stored scroll position of the items unless a segment change is in progress
        if(!isChangingSegment) {
            // The immediate scroll may be undone by a pending layout pass, which is why the same
            // position is also posted.
            scrollTo(feedItem.getDisplayProperties().getHorizontalScrollViewPosition(), 0);
            // on every layout change we have to scroll also so we have to post this
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(feedItem.getDisplayProperties().getHorizontalScrollViewPosition(), 0);
                }
            });
            // Runs after feedItem is assigned, because setCurrentView writes into its display
            // properties.
            setCurrentView(feedItem.getDisplayProperties().getCurrentImageView());
        }
        // Measured container widths are used only for files that report a nonzero width.
        ArrayList<Integer> itemsIdsCopy = feedItem.getDisplayProperties().getContainerWidths();
        List<FeedItemFile> filesCopy = feedItem.getData().getFiles();
        // Both lists must hold at least TOTAL_ITEMS entries. For example, with margins of 21 px
        // and a default width of 300, a file with no width contributes 321.
        for (int i = 0; i < TOTAL_ITEMS; i++) {
            if(filesCopy.get(i) == null || filesCopy.get(i).getWidth() == 0){
                items.add(DEFAULT_ITEM_WIDTH + margins);
            } else {
                int measuredWidth = itemsIdsCopy.get(i);
                items.add(measuredWidth + margins);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Records the start point for the distance check at lift; returning false
                        // lets HorizontalScrollView track the drag itself.
                        downX = event.getX();
                        downY = event.getY();
                        return false;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // Until setFeatureItems has run, lifts are ignored.
                        if (feedItem == null) return false;
                        float scrolledDistance = calculateDistanceX(event);
                        // Example: a lift 80 px from the start counts as a swipe; a lift 40 px
                        // away falls to the snap-back branch below.
                        if (scrolledDistance > mMoveSlop) {
                            if (event.getX() > downX) {
                                direction = RIGHT;
                            } else if (event.getX() <= downX) {
                                direction = LEFT;
                            }

                            int startingImageIndex = feedItem.getDisplayProperties().getStartingImageIndex();
                            // The window holds at most ten views. With 25 files, maxItems is 10,
                            // so forward moves are allowed only while currentView is below 9.
                            int maxItems = (TOTAL_ITEMS <= 10) ? TOTAL_ITEMS : 10;

                            if (direction == LEFT && currentView < maxItems - 1) {
                                fileNumber++;
                                setCurrentView(++currentView);
                                // While a shift is pending, the index still advances, but no
                                // scroll or stored position is written.
                                if (isChangingSegment) {
                                  return true;
                                }
                                smoothScrollTo(carouselElements[currentView].getLeft() - margins);
                                feedItem.getDisplayProperties().setHorizontalScrollViewPosition(carouselElements[currentView].getLeft() - margins);
                                // All files fit without a window, so the segment is split at file
                                // 5. Example with 8 files: file 3 gives 0 to 5, file 6 gives 5 to
                                // 8. The callback fires only on reaching exactly file 5.
                                if (TOTAL_ITEMS <= 10) {                // no modifications of starting imageindex, let's just go to the left and update currentsegment start, end
                                    feedItem.displayProperties.setCurrentSegmentStart(fileNumber >= 5 ? 5 : 0);
                                    feedItem.displayProperties.setCurrentSegmentEnd(fileNumber >= 5 ? TOTAL_ITEMS : 5);
                                    if (fileNumber == 5) {
                                        feedItem.displayProperties.setCurrentSegmentStart(5);
                                        feedItem.displayProperties.setCurrentSegmentEnd(TOTAL_ITEMS);
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (scrollCallback != null) {
                                                    scrollCallback.scrolled(ownReference);
                                                }
                                            }
                                        }, 150);
                                    }
                                    return true;
                                } else if (fileNumber > TOTAL_ITEMS - SEGMENT_SIZE - 1 && !inLastSegment) {
                                    inFirstSegment = false;
                                    inLastSegment = true;
                                    // the last segment
                                    feedItem.getDisplayProperties().setStartingImageIndex(TOTAL_ITEMS - 10);
                                    feedItem.getDisplayProperties().setHorizontalScrollViewPosition(items.get(TOTAL_ITEMS - 6) + items.get(TOTAL_ITEMS - 7) + items.get(TOTAL_ITEMS - 8) + items.get(TOTAL_ITEMS - 9) + items.get(TOTAL_ITEMS - 10));
                                    isChangingSegment = true;
                                    postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (scrollCallback != null) {
                                                            scrollCallback.scrolled(ownReference);
                                                        }
                                                    }
                                                }, 150
                                    );
                                    setCurrentView(5);
                                    feedItem.displayProperties.setCurrentSegmentStart(TOTAL_ITEMS - 10);
                                    feedItem.displayProperties.setCurrentSegmentEnd(TOTAL_ITEMS);
                                } else if (currentView == SEGMENT_SIZE && !inLastSegment) {
                                    inFirstSegment = false;
                                    // when we are in the current view 5 we need to go to the next view on the right
                                    int nextSegmentStartingIndex = startingImageIndex + SEGMENT_SIZE - 1;
                                    // Keeps the new start from passing the file count.
                                    if (nextSegmentStartingIndex > TOTAL_ITEMS) {
                                        nextSegmentStartingIndex = TOTAL_ITEMS;
                                    }
                                    feedItem.getDisplayProperties().setStartingImageIndex(nextSegmentStartingIndex);
                                    feedItem.getDisplayProperties().setHorizontalScrollViewPosition(items.get(nextSegmentStartingIndex));
                                    isChangingSegment = true;
                                    final int selectedItem = nextSegmentStartingIndex;
                                    postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (scrollCallback != null) {
                                                            scrollCallback.scrolled(ownReference);
                                                        }
                                                        isChangingSegment = false;
                                                        // If another swipe moved currentView during the 150
                                                        // ms delay, the runnable scrolls to that view (view
                                                        // 9 when it reached 10), stores a two-item offset
                                                        // and posts a second callback.
                                                        if (currentView != 1) {
                                                            if (currentView == 10) {
                                                                smoothScrollTo(carouselElements[currentView - 1].getLeft() - margins);
                                                            } else {
                                                                smoothScrollTo(carouselElements[currentView].getLeft() - margins);
                                                            }
                                                            feedItem.getDisplayProperties().setHorizontalScrollViewPosition(items.get(selectedItem) + items.get(selectedItem + 1));
                                                            postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (scrollCallback != null) {
                                                                        scrollCallback.scrolled(ownReference);
                                                                    }
                                                                }
                                                            }, 150);
                                                        }
                                                    }
                                                }, 150
                                    );
                                    // active view is left
                                    setCurrentView(1);
                                    int segmentStart = feedItem.displayProperties.getStartingImageIndex();
                                    // Example with 20 files: a window starting at 4 gets segment
                                    // end 9. When start + 5 reaches TOTAL_ITEMS, the value becomes
                                    // TOTAL_ITEMS minus the start instead.
                                    int segmentEnd = (segmentStart + 5 >= TOTAL_ITEMS) ? TOTAL_ITEMS - segmentStart : segmentStart + 5;
                                    feedItem.displayProperties.setCurrentSegmentStart(segmentStart);
                                    feedItem.displayProperties.setCurrentSegmentEnd(segmentEnd);
                                }
                                Log.v(TAG, "---");
                            } else if (direction == RIGHT && currentView > 0) {
                                fileNumber--;
                                setCurrentView(--currentView);
                                smoothScrollTo(carouselElements[currentView].getLeft() - margins);
                                feedItem.getDisplayProperties().setHorizontalScrollViewPosition(carouselElements[currentView].getLeft() - margins);
                                // With ten or fewer files, a backward move only resets the segment
                                // to span every file.
                                if (TOTAL_ITEMS <= 10) {    // less than ten items - no shift, currentsegment start end change
                                    feedItem.displayProperties.setCurrentSegmentStart(0);
                                    feedItem.displayProperties.setCurrentSegmentEnd(TOTAL_ITEMS);
                                    return true;
                                } else if (fileNumber < SEGMENT_SIZE && !inFirstSegment) {
                                    // inside first segment
                                    inFirstSegment = true;
                                    inLastSegment = false;
                                    // Going back below file 5 resets the window to start 0, so the
                                    // view index equals fileNumber. The scroll offset is the sum
                                    // of the widths before it; for file 3 that is items[0] +
                                    // items[1] + items[2]. It is stored only after the 150 ms
                                    // delay.
                                    feedItem.getDisplayProperties().setStartingImageIndex(0);
                                    isChangingSegment = true;
                                    final int newSelectionIndex = fileNumber;

                                    int newScroll = 0, b;
                                    for (b = 0; b < newSelectionIndex; b++) {
                                        newScroll = newScroll + items.get(b);
                                    }
                                    final int finalScrollPosition = newScroll;

                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            feedItem.getDisplayProperties().setHorizontalScrollViewPosition(finalScrollPosition);
                                            if (scrollCallback != null) {
                                                scrollCallback.scrolled(ownReference);
                                            }
                                            isChangingSegment = false;
                                        }
                                    }, 150);
                                    setCurrentView(newSelectionIndex);
                                    feedItem.displayProperties.setCurrentSegmentStart(0);
                                    feedItem.displayProperties.setCurrentSegmentEnd(5);
                                } else if (currentView <= 1 && startingImageIndex > 0) {
                                    inLastSegment = false;
                                    int nextSegmentStartingIndex = startingImageIndex - SEGMENT_SIZE + 2;
                                    if (nextSegmentStartingIndex < 0) {
                                        nextSegmentStartingIndex = 0;
                                    }
                                    feedItem.getDisplayProperties().setStartingImageIndex(nextSegmentStartingIndex);
                                    if (currentView == 1) {
                                        isChangingSegment = true;
                                        final int selectedItem = nextSegmentStartingIndex;
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                feedItem.getDisplayProperties().setHorizontalScrollViewPosition(items.get(selectedItem) + items.get(selectedItem + 1) + items.get(selectedItem + 2) + items.get(selectedItem + 3));
                                                if (scrollCallback != null) {
                                                    scrollCallback.scrolled(ownReference);
                                                }
                                                isChangingSegment = false;
                                            }
                                        }, 150);
                                        setCurrentView(SEGMENT_SIZE - 1);
                                    } else { // the current view is 0
                                        isChangingSegment = true;
                                        final int selectedItem = nextSegmentStartingIndex;
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                feedItem.getDisplayProperties().setHorizontalScrollViewPosition(items.get(selectedItem) + items.get(selectedItem + 1) + items.get(selectedItem + 2));
                                                if (scrollCallback != null) {
                                                    scrollCallback.scrolled(ownReference);
                                                }
                                                isChangingSegment = false;
                                            }
                                        }, 150);
                                        setCurrentView(SEGMENT_SIZE - 2);
                                    }
                                    int segmentStart = feedItem.displayProperties.getStartingImageIndex();
                                    int segmentEnd = (segmentStart + 5 >= TOTAL_ITEMS) ? TOTAL_ITEMS - segmentStart : segmentStart + 5;
                                    feedItem.displayProperties.setCurrentSegmentStart(segmentStart);
                                    feedItem.displayProperties.setCurrentSegmentEnd(segmentEnd);
                                }
                            }
                            // Cleared after a handled swipe so a stale start point is not reused.
                            downX = 0;
                        } else if (!isChangingSegment) {
                            // Short drags snap back to the current view's left edge unless a
                            // window shift is pending.
                            smoothScrollTo(carouselElements[currentView].getLeft() - margins);
                        }
                        break;
                    }
                    default:
                        // Move events return false so the scroll view keeps following the finger.
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Mirrors the index into the display properties so a later setFeatureItems can restore it;
     * feedItem must already be set.
     */
    public void setCurrentView(int currentView) {
        this.currentView = currentView;
        this.feedItem.displayProperties.setCurrentImageView(currentView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Masked actions drop the pointer index bits. The scrolling flag on the hosting context is
        // reset on every event and raised again only when a drag is claimed, so the context must
        // implement OnChildHandlingScroll.
        final int action = MotionEventCompat.getActionMasked(event);
        ((OnChildHandlingScroll)context).setIsScrolling(false);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                // With margins of 21 px, a drag starting within the first 63 px is left to the
                // parent rather than intercepted.
                isSwipeForPanel = downX < margins * 3;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                downX = 0;
                downY = 0;
                ((OnChildHandlingScroll)context).setIsScrolling(false);
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once the horizontal travel passes mTouchSlop, later move events go to this
                // view's own touch handling.
                float deltaX = calculateDistanceX(event);
                calculateDistanceY(event);
                if (deltaX > mTouchSlop && !isSwipeForPanel) {//if finger swipe <x> more than <mTouchSlop> it means the user wants to scroll ImageView
                    ((OnChildHandlingScroll)context).setIsScrolling(true);
                    return true;//intercept event
                }
                break;
            }
        }

        // Other cases defer to HorizontalScrollView's normal interception.
        return super.onInterceptTouchEvent(event);
    }

    private float calculateDistanceX(MotionEvent ev) {
        // Only the magnitude is returned; direction is decided by comparing X values at lift.
        return Math.abs(downX - ev.getX());
    }

    private float calculateDistanceY(MotionEvent ev) {
        return Math.abs(downY - ev.getX());
    }

    /**
     * Animates the scrollX property over 150 ms instead of using the built-in fling scroll, and
     * clears isChangingSegment when the animation ends or is cancelled.
     */
    private void smoothScrollTo(int gotoX) {
        final ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", gotoX);
        animator.setDuration(150);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // From API 18, starting another scrollX animator cancels a running one, so rapid
            // swipes do not fight over the scroll position.
            animator.setAutoCancel(true);
        }
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isChangingSegment = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isChangingSegment = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
    }

}
