/*
 * Lets a looping banner adapter drive its pager without knowing its class: it reports the page
 * shown and pauses or resumes the scrolling.
 */
package com.belribex.lolicam.widget;

/**
 * What a looping banner adapter reports to its pager: the page shown and taps that pause the
 * automatic scrolling.
 */
public interface BannerIndicator {
    /** Caption view of the banner, null when the pager has none. */
    Object getSubTitle();

    void pauseAutoScroll();

    void resumeAutoScroll();

    void setCurrentPage(int page);
}
