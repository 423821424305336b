/*
 * Pages a list of banner items in a ViewPager. With two or more items it reports 10000 pages and
 * maps each page position back to an item by taking it modulo the real item count. Subclasses
 * supply bindItemImage, which loads an item's image into each inflated page. The indicator field
 * must be set before any page is instantiated or selected, because instantiateItem, the click
 * handler and onPageSelected all use it. A page click pauses the indicator's auto scroll while the
 * listener runs, then resumes it.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.widget.BannerIndicator;
import com.belribex.lolicam.widget.RoundFrameLayout;
import com.belribex.macaronpink.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Never assigned in this class; the owner must set it before the pager shows pages.
     */
    public BannerIndicator indicator;
    public List<T> items;
    OnBannerClickListener itemClickListener;
    private Context context;

    /**
     * The given list is kept by reference, not copied. A null list yields zero pages.
     */
    public BannerPagerAdapter(final Context context, final List<T> items, final OnBannerClickListener itemClickListener) {
        this.items = new ArrayList<T>();
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    // A large page count lets the banner loop endlessly
    @Override
    public final int getCount() {
        // Zero items give zero pages, one item gives a single page that does not loop, and more
        // items give 10000 pages. Example: with 3 items, page 7 shows item 7 % 3 = 1.
        if (this.items == null || this.items.size() == 0) {
            return 0;
        }
        if (this.items == null || this.items.size() != 1) {
            return 10000;
        }
        return 1;
    }

    public final int getRealCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    // Removes a page view from the container
    @Override
    public final void destroyItem(final ViewGroup viewGroup, final int position, final Object o) {
        viewGroup.removeView((View) o);
    }

    public abstract void bindItemImage(final SimpleDraweeView p0, final T p1);

    @Override
    public final boolean isViewFromObject(final View view, final Object o) {
        return view == o;
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        final View inflate = LayoutInflater.from(this.context).inflate(R.layout.c6, container, false);
        final RoundFrameLayout roundFrameLayout = (RoundFrameLayout) inflate.findViewById(R.id.dx);
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) roundFrameLayout.getLayoutParams();
        // Page width is the screen width minus a margin on each side, and height keeps a 237:320
        // ratio. Example: a 1080 px screen with a 30 px margin gives width 1020 and height
        // 1020*237/320 = 755 after integer division.
        final int dpToPx = DensityUtil.dpToPx(this.context,
                this.context.getResources().getInteger(R.integer.a2));
        layoutParams.height = (layoutParams.width = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() -
                2 * dpToPx) * 237 / 320;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        roundFrameLayout.setLayoutParams(layoutParams);
        this.bindItemImage((SimpleDraweeView) inflate.findViewById(R.id.gv),
                this.items.get(position % this.getRealCount()));
        container.addView(inflate);
        if (this.indicator.getSubTitle() != null) {
            if (position == 0) {
                this.indicator.getSubTitle();
                this.items.get(this.getRealCount() - 1);
            } else {
                this.indicator.getSubTitle();
                this.items.get((position - 1) % this.getRealCount());
            }
        }
        // The listener receives the item for the position this page was built at, mapped by the
        // same modulo as the image.
        inflate.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                BannerPagerAdapter.this.indicator.pauseAutoScroll();
                if (BannerPagerAdapter.this.itemClickListener != null) {
                    final OnBannerClickListener clickListener = BannerPagerAdapter.this.itemClickListener;
                    BannerPagerAdapter.this.getRealCount();
                    clickListener.onBannerClick(BannerPagerAdapter.this.items.get(position % BannerPagerAdapter.this.getRealCount()));
                }
                BannerPagerAdapter.this.indicator.resumeAutoScroll();
            }
        });
        return inflate;
    }

    /**
     * Turns the virtual page number into a real item index for the indicator. Example: page 10
     * with 4 items selects dot 2.
     */
    @Override
    public final void onPageSelected(final int n) {
        this.indicator.setCurrentPage(n % this.getRealCount());
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    public interface OnBannerClickListener {
        void onBannerClick(Object item);
    }
}
