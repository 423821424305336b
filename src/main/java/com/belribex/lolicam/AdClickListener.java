/*
 * Handles a tap on one advertisement from the home screen. It reports the click first, then acts
 * on the ad's link type: "1" opens the link inside WebActivity, "2" hands the link to any app that
 * can view it, and "3" reports a second event and queues the file for download. Any other link
 * type only records the click.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.macaronpink.R;

final class AdClickListener implements View.OnClickListener {
    final HomeFragment home;
    final ApiAdInfo ad;
    AdClickListener(HomeFragment home, ApiAdInfo ad) {
        this.home = home;
        this.ad = ad;
    }

    @Override
    public final void onClick(View view) {
        String linkType = this.ad.getLinkType();
        String linkId = this.ad.getLinkId();
        // The click is reported before the link type is checked, so it is counted even for link
        // types that do nothing.
        ResStatReporter.report(7, 2, this.ad.getId(), this.ad.getIsStatAd());
        if ("1".equals(linkType)) {
            Intent intent = new Intent(this.home.getHostActivity(), WebActivity.class);
            intent.putExtra("url", linkId);
            this.home.getHostActivity().startActivity(intent);
            this.home.getHostActivity().overridePendingTransition(R.anim.a5, R.anim.a6);
        } else if ("2".equals(linkType)) {
            try {
                // If no installed app can handle the URI, the exception is swallowed and the tap
                // has no visible effect.
                this.home.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(linkId)));
            } catch (ActivityNotFoundException e) {
            }
        } else if ("3".equals(linkType)) {
            ResStatReporter.report(7, 3, this.ad.getId(), this.ad.getIsStatAd());
            StatisticsInfo info = ResStatReporter.getStatisticsInfo(7, this.ad.getId());
            // Statistics info is kept only for ads whose stat flag is "1"; other ads queue the
            // download with null info.
            if (!this.ad.getIsStatAd().equals("1")) {
                info = null;
            }
            // The toast shows only when the application instance exists and refuses the download.
            // If the instance is null, the tap does nothing further.
            if (!(LoliCamApplication.instance == null || LoliCamApplication.instance.enqueueDownload(linkId, this.ad.getName(), this.ad.getMd5(), info))) {
                Toast.makeText(this.home.getHostActivity(), this.home.getHostActivity().getResources().getString(R.string.g9), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
