package com.belribex.lolicam;

import com.belribex.lolicam.entity.AdNavigationResult;

import java.util.Comparator;

/**
 * Orders gallery ads by ascending sortIndex so they are inserted from lowest to highest position.
 * Equal indices compare as 0, so the sort keeps their server order.
 */
final class GalleryAdComparator implements Comparator {
    final NavigationActivity.GalleryAdapter adapter;

    GalleryAdComparator(NavigationActivity.GalleryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo d1 = (AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) o1;
        AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo d2 = (AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) o2;

        return d1.getSortIndex() - d2.getSortIndex();
    }
}
