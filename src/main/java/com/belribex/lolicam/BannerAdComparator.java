package com.belribex.lolicam;

import com.belribex.lolicam.entity.AdNavigationResult;

import java.util.Comparator;

/**
 * Orders banner ads by ascending sortIndex so they are inserted from lowest to highest position.
 * Equal indices compare as 0, so the sort keeps their server order.
 */
final class BannerAdComparator implements Comparator {
    final NavigationActivity.HomeDataCallback callback;

    BannerAdComparator(NavigationActivity.HomeDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        AdNavigationResult.AdNavigationData.NavigationBannerAdInfo d1 = (AdNavigationResult.AdNavigationData.NavigationBannerAdInfo) o1;
        AdNavigationResult.AdNavigationData.NavigationBannerAdInfo d2 = (AdNavigationResult.AdNavigationData.NavigationBannerAdInfo) o2;

        return d1.getSortIndex() - d2.getSortIndex();
    }
}
