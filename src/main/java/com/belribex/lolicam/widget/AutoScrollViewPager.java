/*
 * Turns a ViewPager into a self-advancing banner. setAdapter links the adapter both ways, jumps
 * near the middle of its looping range and starts a ScrollHandler, which sends itself a delayed
 * message every INTERVAL to advance one page. Touches stop and restart that timer, and detaching
 * stops it. The adapter reports the real page through setCurrentPage, and dispatchDraw paints the
 * dots over the pages from pageCount and currentPage.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belribex.lolicam.BannerPagerAdapter;
import com.belribex.lolicam.WeakHandler;

/**
 * Banner pager that moves to the next page every 3 s, pauses while touched and draws one dot per
 * banner at its bottom, the current one opaque.
 */
public class AutoScrollViewPager extends ViewPager implements BannerIndicator {
    /**
     * Milliseconds between automatic page turns; it is also the first delay after each touch ends.
     */
    static final long INTERVAL = 3000;
    /**
     * Public so callers can stop or start the timer directly; it uses a single message kind, 0.
     */
    public final ScrollHandler scrollHandler = new ScrollHandler(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used to size and place the dots.
     */
    private final float density;
    private int pageCount;
    private int currentPage;

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    /** Starts in the middle of the looping range on the first banner and scrolls on its own. */
    public void setAdapter(BannerPagerAdapter adapter) {
        // Cancels any pending turn from the old adapter before the switch.
        scrollHandler.stopScroll();
        adapter.indicator = this;
        // Clearing first leaves the new adapter as the only listener; an earlier adapter would
        // otherwise still get page changes.
        clearOnPageChangeListeners();
        addOnPageChangeListener(adapter);
        super.setAdapter(adapter);
        currentPage = 0;
        // With one page there is nothing to loop or scroll, so the pager stays on item 0.
        if (adapter.getCount() > 1) {
            // Example: getCount 1000 and getRealCount 3 give middle 500, 500 % 3 = 2, so item 498,
            // a multiple of 3 that shows the first banner with room to scroll both ways.
            int middle = adapter.getCount() / 2;
            setCurrentItem(middle - middle % adapter.getRealCount(), false);
            resumeAutoScroll();
        }
    }

    @Override
    public Object getSubTitle() {
        return null;
    }

    @Override
    public void pauseAutoScroll() {
        scrollHandler.stopScroll();
    }

    @Override
    public void resumeAutoScroll() {
        // Matches setAdapter: only adapters with more than one page scroll.
        if (getAdapter() != null && getAdapter().getCount() > 1) {
            scrollHandler.startScroll();
        }
    }

    @Override
    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A finger down stops the timer, and lifting or cancelling waits a full INTERVAL again,
        // because startScroll clears the old message first.
        if (action == MotionEvent.ACTION_DOWN) {
            pauseAutoScroll();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            resumeAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending message so no page turn reaches a detached view.
        scrollHandler.stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No dots for zero or one banner.
        if (pageCount < 2) {
            return;
        }
        float radius = 3 * density;
        float step = 12 * density;
        // Adding getScrollX keeps the dots fixed on screen while the pager's content scrolls. At
        // density 1, width 360 and 3 pages: step 12, so the first dot sits at scrollX + (360 - 24)
        // / 2 = scrollX + 168, then 180 and 192.
        float x = getScrollX() + (getWidth() - step * (pageCount - 1)) / 2;
        float y = getHeight() - 10 * density;
        for (int i = 0; i < pageCount; i++) {
            // The current dot is opaque white; the others are half-transparent white.
            paint.setColor(i == currentPage ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }

    public static final class ScrollHandler extends WeakHandler {
        ScrollHandler(AutoScrollViewPager pager) {
            super(pager);
        }

        public void startScroll() {
            // Removing first keeps at most one pending turn, however often startScroll is called.
            removeMessages(0);
            sendEmptyMessageDelayed(0, INTERVAL);
        }

        public void stopScroll() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Object target, Message msg) {
            AutoScrollViewPager pager = (AutoScrollViewPager) target;
            // A null target or adapter ends the loop, since nothing is rescheduled.
            if (pager != null && pager.getAdapter() != null) {
                // Moves one item forward with animation, then arms the next turn.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                startScroll();
            }
        }
    }
}
