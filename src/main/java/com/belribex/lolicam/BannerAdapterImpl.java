/*
 * Supplies the images for the home banner pager. BannerPagerAdapter calls bindItemImage for each
 * page. Each page item is a map built by NavigationActivity.HomeDataCallback with a single key:
 * "banner" for a content banner or "bannerAd" for an ad. Ad pages report an impression before
 * their image loads.
 */
package com.belribex.lolicam;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.entity.AdNavigationResult;

import java.util.List;
import java.util.Map;

final class BannerAdapterImpl extends BannerPagerAdapter {
    final NavigationActivity.HomeDataCallback callback;

    BannerAdapterImpl(NavigationActivity.HomeDataCallback callback, Context context, List<Map<String, Object>> items, BannerPagerAdapter.OnBannerClickListener itemClickListener) {
        super(context, items, itemClickListener);
        this.callback = callback;
    }

    @Override
    public void bindItemImage(SimpleDraweeView target, Object item) {
        Map<String, Object> data = (Map<String, Object>) item;
        // The two key checks are independent, but HomeDataCallback puts only one key in each map,
        // so only one branch runs per item.
        if (data.get("banner") != null) {
            AdNavigationResult.AdNavigationData.AdNavigationBannerInfo info = (AdNavigationResult.AdNavigationData.AdNavigationBannerInfo) data.get("banner");
            NavigationActivity.loadImage(info.getImage(), target);
        }
        if (data.get("bannerAd") != null) {
            AdNavigationResult.AdNavigationData.NavigationBannerAdInfo bannerAdInfo = (AdNavigationResult.AdNavigationData.NavigationBannerAdInfo) data.get("bannerAd");
            // Reports code 11 with action 1 every time this page's image is bound, so a page that
            // is bound again reports again.
            ResStatReporter.report(11, 1, bannerAdInfo.getId(), bannerAdInfo.getIsStatAd());
            NavigationActivity.loadImage(bannerAdInfo.getImage(), target);
        }
    }
}
