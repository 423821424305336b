/*
 * Handles taps on the home gallery row. GalleryAdapter passes the tapped item and its type string:
 * "gallery" for a content entry or "galleryAd" for an ad. Content entries first send a hit to the
 * stats endpoint with appId 404. They then act by jump type: queue a download, open WebActivity,
 * open an external viewer, or open MainActivity with a template or sticker. Paid items send a
 * non-pro user to the payment screen instead. Ads report a click under code 12 and then act by
 * link type. The activity is reached through the callback's activity field.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.AdNavigationResult;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.macaronpink.R;

final class BannerItemClickListener implements NavigationActivity.ItemClickListener {
    /**
     * Only its activity field is used, to start activities, read resources and check isPro.
     */
    final NavigationActivity.HomeDataCallback callback;

    BannerItemClickListener(NavigationActivity.HomeDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(Object item, String type) {

        // The type strings match GalleryAdapter's galleryType and galleryAdType values. Any other
        // string falls through both checks and does nothing.
        if (type.equals("gallery")) {
            AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo galleryInfo = (AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo) item;
            // Jump types other than "1" to "5" reach the default branch and do nothing, not even
            // the stats hit.
            switch (galleryInfo.getJumpType()) {
                case "1":
                    ApiConfig.get(ApiConfig.statsUrl + "api/c.php?appId=404&eventId=" + galleryInfo.getGalleryId(), null);
                    // With no application instance the tap does nothing beyond the stats hit. When
                    // enqueueDownload returns false, a short toast shows string g9.
                    if (LoliCamApplication.instance != null) {
                        if (!LoliCamApplication.instance.enqueueDownload(galleryInfo.getJumpContent(), galleryInfo.getName(), galleryInfo.getMd5(), null)) {
                            Toast.makeText(callback.activity, callback.activity.getResources().getString(R.string.g9), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case "2":
                    ApiConfig.get(ApiConfig.statsUrl + "api/c.php?appId=404&eventId=" + galleryInfo.getGalleryId(), null);
                    Intent webIntent = new Intent(callback.activity, WebActivity.class);
                    // The empty-string prefix turns a null jump content into the text "null"
                    // instead of passing null.
                    webIntent.putExtra("url", "" + galleryInfo.getJumpContent());
                    callback.activity.startActivity(webIntent);
                    callback.activity.overridePendingTransition(R.anim.a5, R.anim.a6);

                    break;
                case "3":
                    ApiConfig.get(ApiConfig.statsUrl + "api/c.php?appId=404&eventId=" + galleryInfo.getGalleryId(), null);
                    Uri browerUri = Uri.parse("" + galleryInfo.getJumpContent());
                    Intent browerIntent = new Intent(Intent.ACTION_VIEW, browerUri);
                    callback.activity.startActivity(browerIntent);
                    break;
                case "4":
                    ApiConfig.get(ApiConfig.statsUrl + "api/c.php?appId=404&eventId=" + galleryInfo.getGalleryId(), null);
                    // && binds tighter than ||, so this reads (free is "1") or isPro. A pro user
                    // always gets the template, while a non-pro user gets it only when free is
                    // exactly "1". For example, free "0" with isPro false opens the payment
                    // screen.
                    if (galleryInfo.getTemplate().getFree() != null && galleryInfo.getTemplate().getFree().equals("1") || callback.activity.isPro) {
                        String templateId = galleryInfo.getTemplate().getTemplateId();
                        String templateUrl = galleryInfo.getTemplate().getZipurl();
                        // MainActivity reads the template id and zip url from these
                        // CutpasteActivity keys.
                        callback.activity.startActivity(new Intent(callback.activity, MainActivity.class).putExtra(CutpasteActivity.templateIdKey, templateId).putExtra(CutpasteActivity.templateUrlKey, templateUrl));
                    } else {
                        EventTracker2.onEvent(callback.activity, "pro_introduction", "从首页列表");
                        PaymentActivity.startWithAnim(callback.activity, "从首页列表");
                    }
                    break;
                case "5":
                    ApiConfig.get(ApiConfig.statsUrl + "api/c.php?appId=404&eventId=" + galleryInfo.getGalleryId(), null);
                    // The same rule as the template case, applied to the sticker's free flag.
                    if (galleryInfo.getSticker().getFree() != null && galleryInfo.getSticker().getFree().equals("1") || callback.activity.isPro) {
                        String image = galleryInfo.getSticker().getImage();
                        String fileType = galleryInfo.getSticker().getFileType();
                        callback.activity.startActivity(new Intent(callback.activity, MainActivity.class).putExtra(CutpasteActivity.stickerUrlKey, image).putExtra(CutpasteActivity.stickerFileTypeKey, fileType));
                    } else {
                        EventTracker2.onEvent(callback.activity, "pro_introduction", "从首页列表");
                        PaymentActivity.startWithAnim(callback.activity, "从首页列表");
                    }
                    break;
                default:
                    break;
            }
        }
        if (type.equals("galleryAd")) {
            AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo navigationGalleryAdInfo = (AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) item;
            // The click is reported (code 12, action 2) before the switch, so it is recorded for
            // every link type, including ones the switch ignores.
            ResStatReporter.report(12, 2, navigationGalleryAdInfo.getId(), navigationGalleryAdInfo.getIsStatAd());
            switch (navigationGalleryAdInfo.getLinkType()) {
                case "1":
                    Intent intent = new Intent(callback.activity, WebActivity.class);
                    // Unlike the browser case below, the raw link id is handed to WebActivity as
                    // its url.
                    intent.putExtra("url", "" + navigationGalleryAdInfo.getLinkId());
                    callback.activity.startActivity(intent);
                    callback.activity.overridePendingTransition(R.anim.a5, R.anim.a6);
                    break;
                case "2":
                    Uri uri = Uri.parse("" + navigationGalleryAdInfo.getLinkId());
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    // If no app can handle the view intent, the ActivityNotFoundException is
                    // dropped and the tap has no visible effect.
                    try {
                        callback.activity.startActivity(intent2);
                    } catch (ActivityNotFoundException e) {
                    }
                    break;
                case "3":
                    // Download ads report action 3 on top of the click. The statistics record goes
                    // along with the download only when isStatAd is "1"; otherwise enqueueDownload
                    // gets null.
                    ResStatReporter.report(12, 3, navigationGalleryAdInfo.getId(), navigationGalleryAdInfo.getIsStatAd());
                    StatisticsInfo statisticsInfo = ResStatReporter.getStatisticsInfo(12, navigationGalleryAdInfo.getId());
                    StatisticsInfo statInfo = null;
                    if (navigationGalleryAdInfo.getIsStatAd().equals("1")) {
                        statInfo = statisticsInfo;
                    }
                    if (LoliCamApplication.instance != null) {
                        if (!LoliCamApplication.instance.enqueueDownload(navigationGalleryAdInfo.getLinkId(), navigationGalleryAdInfo.getName(), navigationGalleryAdInfo.getMd5(), statInfo)) {
                            Toast.makeText(callback.activity, callback.activity.getResources().getString(R.string.g9), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // There is no default branch, so other link types get only the click report.
                case "4":
                    EventTracker2.onEvent(callback.activity, "pro_introduction", "从首页列表");
                    PaymentActivity.startWithAnim(callback.activity, "从首页列表");
                    break;
            }
        }
    }
}
