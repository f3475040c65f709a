/*
 * Draws the items around currentItem straight onto the canvas, shifted by scrollingOffset, with a
 * fade at each edge and two lines around the middle slot. Drags from the GestureDetector call
 * doScroll directly. Flings, taps and animated setCurrentItem calls run a Scroller whose positions
 * animationStep feeds to doScroll, one main-thread frame at a time. doScroll turns pixel movement
 * into changes of currentItem and keeps scrollingOffset within about half an item. When motion
 * ends, justify snaps to the nearest item, and finishScrolling pairs each start notification with
 * a finished one.
 */
package com.renvora.repaycreditcard.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.renvora.repaycreditcard.wheelView.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the items of its adapter are stacked vertically, five are visible, and the one
 * in the middle (between the two lines) is the current item. The wheel is dragged or flung and
 * always comes to rest with an item in the middle; a tapped item is scrolled to the middle. A
 * cyclic wheel goes round from the last item to the first.
 */
public class WheelView extends View {

    /**
     * Five items are visible, and drawing covers one more on each side, seven slots in all, so
     * items sliding in at the edges are drawn too.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 36;
    /**
     * Milliseconds for an animated scroll; justify uses half of it.
     */
    private static final int SCROLL_DURATION = 400;
    private static final long FRAME_DELAY_MS = 16L;
    private static final int SHADOW_COLOR = 0xEEFFFFFF;
    private static final int LINE_COLOR = 0xFFD6D6D6;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    /**
     * Set from the view height in onSizeChanged and 0 until then; drawing, touch handling and
     * scrolling do nothing while it is 0.
     */
    private int itemHeight;
    /** How far the current item is drawn below the middle, in pixels (negative: above). */
    private int scrollingOffset = 0;
    /**
     * True from the first movement until listeners are told it finished, so each start
     * notification is sent once and paired with one finish.
     */
    private boolean isScrollingPerformed = false;
    /**
     * Tells whether the running Scroller is a fling, which must be snapped afterwards, or a
     * scrollBy or justify run, which ends on an item.
     */
    private boolean isFling = false;
    /**
     * The Scroller's previous y; each new run starts at 0, so this is reset to 0 before every
     * start.
     */
    private int lastScrollY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Handler animationHandler = new Handler(Looper.getMainLooper());
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /**
     * One cached item view per drawn slot, handed back to the adapter for reuse.
     */
    private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinearGradient topShadow;
    private LinearGradient bottomShadow;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Cached views belong to the old adapter, so they are cleared and never offered to the new
        // one.
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i] = null;
        }
        // Keeps currentItem in range when the new adapter is shorter; current 7 with 5 items
        // becomes 4.
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0 && currentItem >= viewAdapter.getItemsCount()) {
            currentItem = viewAdapter.getItemsCount() - 1;
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the given item current. Without an adapter, or with an index outside the items of a
     * wheel that is not cyclic, nothing happens.
     *
     * @param animated scroll to it instead of jumping (once the wheel has been laid out)
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps any index into range on a cyclic wheel; with 10 items, -1 becomes 9 and 12
            // becomes 2.
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        // Animation needs itemHeight, because the scroll distance is measured in item heights.
        if (animated && itemHeight > 0) {
            int itemsToScroll = index - currentItem;
            if (isCyclic) {
                // A cyclic wheel goes the shorter way round; with 10 items, going from 1 to 9
                // gives 8 forward against 2 back, so itemsToScroll becomes -2.
                int other = count - Math.abs(itemsToScroll);
                if (other < Math.abs(itemsToScroll)) {
                    itemsToScroll = itemsToScroll < 0 ? other : -other;
                }
            }
            scrollBy(itemsToScroll);
        } else {
            // A jump drops any partial offset, so the item lands exactly in the middle.
            scrollingOffset = 0;
            currentItem = index;
            invalidate();
        }
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // With no exact height, five items of 36 dp are wanted; at density 2 that is 72 × 5 =
            // 360 px.
            int wanted = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density) * VISIBLE_ITEMS;
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The item height follows from the real height, and each shadow covers two item heights at
        // its edge.
        itemHeight = h / VISIBLE_ITEMS;
        topShadow = new LinearGradient(0, 0, 0, itemHeight * 2, SHADOW_COLOR, 0x00FFFFFF, Shader.TileMode.CLAMP);
        bottomShadow = new LinearGradient(0, h, 0, h - itemHeight * 2, SHADOW_COLOR, 0x00FFFFFF, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemHeight <= 0) {
            return;
        }
        int width = getWidth();
        int center = getHeight() / 2;
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            int count = viewAdapter.getItemsCount();
            // half is 3, so i runs from -3 to 3 and fills slots 0 to 6.
            int half = VISIBLE_ITEMS / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (isCyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                int slot = i + half;
                // The adapter may reuse the cached view of this slot; a null result leaves the
                // slot empty.
                View item = viewAdapter.getItem(index, itemViews[slot], null);
                itemViews[slot] = item;
                if (item == null) {
                    continue;
                }
                item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                item.layout(0, 0, width, itemHeight);
                canvas.save();
                // The item's top lands at center - itemHeight/2 + i*itemHeight + offset; with a
                // height of 360 (itemHeight 72) and no offset, the middle item starts at 144.
                canvas.translate(0, center - itemHeight / 2 + i * itemHeight + scrollingOffset);
                item.draw(canvas);
                canvas.restore();
            }
        }
        paint.setShader(topShadow);
        canvas.drawRect(0, 0, width, itemHeight * 2, paint);
        paint.setShader(bottomShadow);
        canvas.drawRect(0, getHeight() - itemHeight * 2, width, getHeight(), paint);
        paint.setShader(null);
        paint.setColor(LINE_COLOR);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        canvas.drawLine(0, center - itemHeight / 2, width, center - itemHeight / 2, paint);
        canvas.drawLine(0, center + itemHeight / 2, width, center + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when the wheel is disabled or not ready, so they never reach
        // views behind it.
        if (!isEnabled() || viewAdapter == null || itemHeight <= 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Stops a parent scroll container from taking over a drag on the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !isScrollingPerformed) {
            // A tap: bring the tapped item to the middle.
            float distance = event.getY() - getHeight() / 2f;
            // Rounds to the nearest item; with itemHeight 100, a tap 80 px below the middle gives
            // (80 + 50) / 100 → 1, and one 40 px below gives 0.
            int items = (int) ((distance + Math.signum(distance) * itemHeight / 2f) / itemHeight);
            if (items != 0) {
                int target = currentItem + items;
                // On a wheel that is not cyclic, a tap beyond the ends falls through to the
                // gesture detector.
                if (isCyclic || (target >= 0 && target < viewAdapter.getItemsCount())) {
                    scrollBy(items);
                    return true;
                }
            }
        }
        // A release the detector does not handle, such as the end of a plain drag, snaps to the
        // nearest item.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running animation, so the finger catches the wheel where it
            // is.
            stopAnimation();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the previous minus the current position, so negating it makes downward
            // finger travel positive, as doScroll expects.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            isFling = true;
            // The Scroller starts at 0 with the finger's velocity and wide limits; a wheel that is
            // not cyclic is stopped at its ends by doScroll forcing the Scroller to finish.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
            startAnimation();
            return true;
        }
    };

    /**
     * Moves the items by delta pixels (down when positive), changing the current item each time
     * an item passes the middle. A wheel that is not cyclic stops at its first and last item.
     */
    private void doScroll(int delta) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        scrollingOffset += delta;
        // With itemHeight 100, an offset of 0 and a delta of 130, the offset becomes 130 and shift
        // rounds to 1, so the previous item becomes current with an offset of 30.
        int shift = Math.round((float) scrollingOffset / itemHeight);
        int position = currentItem - shift;
        scrollingOffset -= shift * itemHeight;
        if (isCyclic) {
            position = ((position % count) + count) % count;
        } else if (position <= 0 && (position < 0 || scrollingOffset > 0)) {
            position = 0;
            scrollingOffset = 0;
            scroller.forceFinished(true);
        } else if (position >= count - 1 && (position > count - 1 || scrollingOffset < 0)) {
            position = count - 1;
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        currentItem = position;
        invalidate();
    }

    private void scrollBy(int itemsToScroll) {
        stopAnimation();
        startScrolling();
        lastScrollY = 0;
        isFling = false;
        // The distance covers whole items and also cancels the current offset; with itemsToScroll
        // 2, itemHeight 72 and offset 10, dy is -154, and a negative dy moves toward higher items.
        scroller.startScroll(0, 0, 0, -itemsToScroll * itemHeight - scrollingOffset, SCROLL_DURATION);
        startAnimation();
    }

    /**
     * Brings the nearest item to the middle.
     */
    private void justify() {
        // An item that is off center is animated back by -scrollingOffset; one already centred
        // just finishes.
        if (scrollingOffset != 0 && itemHeight > 0) {
            stopAnimation();
            lastScrollY = 0;
            isFling = false;
            scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION / 2);
            startAnimation();
        } else {
            finishScrolling();
        }
    }

    private void startAnimation() {
        // Removing the callback before posting keeps only one chain of frames running.
        animationHandler.removeCallbacks(animationStep);
        animationHandler.post(animationStep);
    }

    private void stopAnimation() {
        animationHandler.removeCallbacks(animationStep);
        scroller.forceFinished(true);
    }

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Only the change since the last frame is passed to doScroll.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !scroller.isFinished()) {
                animationHandler.postDelayed(this, FRAME_DELAY_MS);
            } else if (isFling) {
                isFling = false;
                justify();
            } else {
                // A leftover of at most one pixel from rounding is dropped so the item sits
                // exactly in the middle.
                if (Math.abs(scrollingOffset) <= 1) {
                    scrollingOffset = 0;
                }
                finishScrolling();
            }
        }
    };

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            // Listeners are called over a copy, so one that adds a listener during the callback
            // does not break the loop.
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // The wheel is redrawn even when no scroll was in progress, so its final position is
        // shown.
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
