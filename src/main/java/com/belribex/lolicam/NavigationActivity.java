/*
 * Runs the app's home screen. onCreate loads AppPrefs, may post an update check and may open the
 * payment screen automatically. It then checks the app signature, builds the views and calls
 * initData. initData posts the getHome request, and its HomeDataCallback fills the gallery
 * RecyclerView and the banner pager, merging ads in at their sortIndex for non-pro users. A
 * separate AdDataCallback fetch stores the interstitial ad that onBackPressed shows in the exit
 * popup. The isPro field is refreshed at many points and decides both whether ads are merged and
 * which exit popup appears.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.support.v4.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.AdNavigationResult;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.lolicam.widget.AutoScrollViewPager;
import com.belribex.lolicam.widget.RoundFrameLayout;
import com.belribex.macaronpink.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationActivity extends BaseActivity implements View.OnClickListener, UserPrefs.ProStateListener {

    /**
     * Set in onCreate and set to null in onDestroy.
     */
    public static NavigationActivity instance;
    /**
     * Preference key counting automatic payment-screen launches; onCreate compares it with
     * AppPrefs.maxProPopupCount.
     */
    public static String showProCountKey = "showProCount";
    /**
     * Cached pro state. refreshProStatus overwrites it, and onProStateChanged sets it to true.
     * HomeDataCallback reads it to decide whether to merge ads, and the click handlers read it to
     * decide whether paid items open.
     */
    boolean isPro;
    /**
     * Looked up by tag in initViews so that a fragment restored after recreation gets a listener
     * that points at this activity.
     */
    ExitPopupFragment exitPopup;
    ExitPopupFragment.ExitPopupListener exitPopupListener;
    /**
     * Set by PhotoPickCallback to the first scanned photo's path.
     */
    String photoPath;
    AdPopupFragment adPopup;
    AdPopupFragment.AdPopupListener adPopupListener;
    SimpleDraweeView photoImage;
    RoundFrameLayout photoFrame;
    /**
     * Filled only by AdDataCallback when the ad response type is "1". While it is null,
     * onBackPressed shows the exit popup without an ad.
     */
    private ApiAdInfo interstitialInfo;
    private RelativeLayout rootLayout;
    private ConstraintLayout rootCard;
    private ConstraintLayout roundedCard;
    private Drawable rootBackground;
    private Drawable titleBackground;
    private ImageView settingButton;
    private AutoScrollViewPager bannerPager;
    private BannerPagerAdapter<Map<String, Object>> bannerAdapter;
    private RelativeLayout cameraButton;
    private TextView titleText;
    private RecyclerView galleryRecycler;
    private GalleryAdapter galleryAdapter;
    /**
     * The four lists below are overwritten by each successful home response.
     */
    private List<AdNavigationResult.AdNavigationData.AdNavigationBannerInfo> bannerList;
    private List<AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo> galleryList;
    private List<AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo> galleryAdList;
    private List<AdNavigationResult.AdNavigationData.NavigationBannerAdInfo> bannerAdList;
    /**
     * Banner pages, each a single-key map holding either "banner" or "bannerAd", ordered with the
     * ads inserted at their sortIndex.
     */
    private List<Map<String, Object>> bannerItems;
    /**
     * Handles banner taps. It follows the same jump-type and link-type dispatch as
     * BannerItemClickListener, but stats hits use appId 403, ads report under code 11, and payment
     * launches carry the banner source label.
     */
    private BannerPagerAdapter.OnBannerClickListener bannerClickListener = new BannerPagerAdapter.OnBannerClickListener() {
        @Override
        public void onBannerClick(Object item) {
            Map<String, Object> adMap = (Map<String, Object>) item;
            if (adMap.get("banner") != null) {
                AdNavigationResult.AdNavigationData.AdNavigationBannerInfo info = (AdNavigationResult.AdNavigationData.AdNavigationBannerInfo) adMap.get("banner");
                switch (info.getJumpType()) {
                    case "1":
                        // Every handled jump type sends the stats hit before it acts. Types
                        // outside "1" to "5" send nothing.
                        ApiConfig.get(ApiConfig.statsUrl + "api/c.php?appId=403&eventId=" + info.getBannerId(), null);
                        if (LoliCamApplication.instance != null) {
                            if (!LoliCamApplication.instance.enqueueDownload(info.getJumpContent(), info.getName(), info.getMd5(), null)) {
                                Toast.makeText(NavigationActivity.this, getResources().getString(R.string.g9), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case "2":
                        ApiConfig.get(ApiConfig.statsUrl + "api/c.php?appId=403&eventId=" + info.getBannerId(), null);
                        Intent webIntent = new Intent(NavigationActivity.this, WebActivity.class);
                        webIntent.putExtra("url", "" + info.getJumpContent());
                        startActivity(webIntent);
                        overridePendingTransition(R.anim.a5, R.anim.a6);
                        break;
                    case "3":
                        ApiConfig.get(ApiConfig.statsUrl + "api/c.php?appId=403&eventId=" + info.getBannerId(), null);
                        Uri browerUri = Uri.parse("" + info.getJumpContent());
                        Intent browerIntent = new Intent(Intent.ACTION_VIEW, browerUri);
                        startActivity(browerIntent);

                        break;
                    case "4":
                        ApiConfig.get(ApiConfig.statsUrl + "api/c.php?appId=403&eventId=" + info.getBannerId(), null);
                        // Parsed as (free is "1") or isPro, so pro users always get the template.
                        if (info.getTemplate().getFree() != null && info.getTemplate().getFree().equals("1") || isPro) {
                            String templateId = info.getTemplate().getTemplateId();
                            String templateUrl = info.getTemplate().getZipurl();
                            startActivity(new Intent(NavigationActivity.this, MainActivity.class).putExtra(CutpasteActivity.templateIdKey, templateId).putExtra(CutpasteActivity.templateUrlKey, templateUrl));
                        } else {
                            EventTracker2.onEvent(NavigationActivity.this, "pro_introduction", "从首页banner");
                            PaymentActivity.startWithAnim(NavigationActivity.this, "从首页banner");
                        }
                        break;
                    case "5":
                        ApiConfig.get(ApiConfig.statsUrl + "api/c.php?appId=403&eventId=" + info.getBannerId(), null);
                        if (info.getSticker().getFree() != null && info.getSticker().getFree().equals("1") || isPro) {
                            String image = info.getSticker().getImage();
                            String fileType = info.getSticker().getFileType();
                            startActivity(new Intent(NavigationActivity.this, MainActivity.class).putExtra(CutpasteActivity.stickerUrlKey, image).putExtra(CutpasteActivity.stickerFileTypeKey, fileType));
                        } else {
                            EventTracker2.onEvent(NavigationActivity.this, "pro_introduction", "从首页banner");
                            PaymentActivity.startWithAnim(NavigationActivity.this, "从首页banner");
                        }
                        break;
                    default:
                        break;
                }
            }
            if (adMap.get("bannerAd") != null) {
                AdNavigationResult.AdNavigationData.NavigationBannerAdInfo bannerAdInfo = (AdNavigationResult.AdNavigationData.NavigationBannerAdInfo) adMap.get("bannerAd");
                // Reported before the link-type switch, so the click counts for every link type.
                ResStatReporter.report(11, 2, bannerAdInfo.getId(), bannerAdInfo.getIsStatAd());
                switch (bannerAdInfo.getLinkType()) {
                    case "1":
                        Intent intent = new Intent(NavigationActivity.this, WebActivity.class);
                        intent.putExtra("url", "" + bannerAdInfo.getLinkId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.a5, R.anim.a6);
                        break;
                    case "2":
                        Uri uri = Uri.parse("" + bannerAdInfo.getLinkId());
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent2);
                        } catch (ActivityNotFoundException e) {
                        }
                        break;
                    case "3":
                        // The statistics record goes along with the download only when isStatAd is
                        // "1".
                        ResStatReporter.report(11, 3, bannerAdInfo.getId(), bannerAdInfo.getIsStatAd());
                        StatisticsInfo statisticsInfo = ResStatReporter.getStatisticsInfo(11, bannerAdInfo.getId());
                        StatisticsInfo statInfo = null;
                        if (bannerAdInfo.getIsStatAd().equals("1")) {
                            statInfo = statisticsInfo;
                        }
                        if (LoliCamApplication.instance != null) {
                            if (!LoliCamApplication.instance.enqueueDownload(bannerAdInfo.getLinkId(), bannerAdInfo.getName(), bannerAdInfo.getMd5(), statInfo)) {
                                Toast.makeText(NavigationActivity.this, getResources().getString(R.string.g9), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case "4":
                        EventTracker2.onEvent(NavigationActivity.this, "pro_introduction", "从首页banner");
                        PaymentActivity.startWithAnim(NavigationActivity.this, "从首页banner");
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, whose findViewById calls depend on the ad
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        instance = this;

        // Stores the image-cache flag as the string "true" or "false" under
        // MainActivity.isNewDayKey.
        if (LoliCamApplication.isImageCacheEnabled()){
            AbTestHelper.putString(this, MainActivity.isNewDayKey, "true");
        } else {
            AbTestHelper.putString(this, MainActivity.isNewDayKey, "false");
        }

        // Must run before appStatus, needUpdateCheck and maxProPopupCount are read below.
        AppPrefs.load(this);
        // finish() does not stop this method, so the signature check, view setup and data loading
        // below still run when appStatus is "false".
        if ("false".equals(AppPrefs.appStatus)) {
            finish();
        } else {
            if (AppPrefs.needUpdateCheck) {
                // The response goes to UpdateCheckCallback, which may show a forced-update dialog
                // on this activity.
                String url = ApiConfig.baseUrl + "cameraSeries/update.php";
                String timestamp = TimeUtil.currentTimestamp();
                String channel = LoliCamApplication.getChannel();
                String app_versionname = LoliCamApplication.getAppVersion();
                Map<String, String> params = new HashMap<String, String>();
                params.put("ts", timestamp);
                params.put("appId", ApiConfig.appId);
                params.put("chn", channel);
                // Same parameter order as initData: signing first, then the common parameters.
                ApiConfig.sign(params, timestamp);
                ApiConfig.addCommonParams(params);
                ApiConfig.post(url, params, new UpdateCheckCallback(NavigationActivity.this));
            }

            // 自动弹出支付
            refreshProStatus();
            // For example, with maxProPopupCount 3 the stored count goes 0→1, 1→2 and 2→3 over
            // three launches. From the fourth launch on, 3 < 3 is false and the screen no longer
            // opens by itself. Pro users never get it and their count is left unchanged.
            if (!isPro && AbTestHelper.getInt(this, showProCountKey) < AppPrefs.maxProPopupCount) {
                int count = AbTestHelper.getInt(this, showProCountKey) + 1;
                AbTestHelper.putInt(this, showProCountKey, count);
                EventTracker2.onEvent(this, "pro_introduction", "从首页自动弹出");
                PaymentActivity.startWithoutAnim(this, "从首页自动弹出");
            }
        }
        // Both verify overloads are tried in turn. A failure of either shows a non-cancelable
        // popup, string g8 or dc, whose only button finishes the activity.
        SignatureChecker.check(this);
        if (!SignatureChecker.verify(this, this.getPackageName(), "e61bc2e481ad19a88e9ef0c98ab4f453")) {
            PopupDialog popup = new PopupDialog(this, this.getString(R.string.g8), null, this.getString(R.string.av));
            popup.setCancelable(false);
            popup.show();
            popup.listener = new PopupDialog.DialogListener() {
                @Override
                public void onPopupClick() {
                    finish();
                }
            };
        }else if (!SignatureChecker.verify(this, LoliCamApplication.isImageCacheEnabled())) {
            PopupDialog popup = new PopupDialog(this, this.getString(R.string.dc), null, this.getString(R.string.av));
            popup.setCancelable(false);
            popup.show();
            popup.listener = new PopupDialog.DialogListener() {
                @Override
                public void onPopupClick() {
                    finish();
                }
            };
        }
        // initViews must run before initData, because the scan and home callbacks write into
        // photoImage, photoFrame, galleryRecycler and bannerPager.
        AccountUtils.refreshAccount(this);
        AppInitializer.init(this);
        initViews();
        initData();
        refreshProStatus();
        // Only non-pro users fetch the interstitial ad, so for pro users interstitialInfo stays
        // null.
        if (!isPro) {
            HomeRequest adRequest = new HomeRequest(NavigationActivity.this);
            adRequest.load(new AdDataCallback());
        }
        // Runs last, after the requests above have been started.
        StatisticsCache.flush(this);
    }

    @Override
    protected final void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.it);
        rootCard = (ConstraintLayout) findViewById(R.id.g3);
        rootBackground = BackgroundBuilder.shape()
                .gradient(GradientDrawable.Orientation.TL_BR, getResources().getColor(R.color.ea),
                        getResources().getColor(R.color.e_))
                .build();
        // The background is a gradient from color ea to e_, running from top-left to bottom-right.
        rootLayout.setBackground(rootBackground);

        roundedCard = (ConstraintLayout) findViewById(R.id.fr);
        int corner = getResources().getInteger(R.integer.a3);
        float radius = corner;
        // The first four radius values use the integer resource a3 and the last four are zero. The
        // builder is applied straight to roundedCard instead of returning a drawable.
        BackgroundBuilder.shape()
                .solid(getResources().getColor(R.color.e9))
                .corners(this, new float[]{radius, radius, radius, radius, 0.0F, 0.0F, 0.0F, 0.0F})
                .into(roundedCard);

        settingButton = (ImageView) findViewById(R.id.h3);
        bannerPager = (AutoScrollViewPager) findViewById(R.id.h5);
        // The cast assumes the pager sits in a LinearLayout.
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) bannerPager.getLayoutParams();
        int margin = DensityUtil.dpToPx(this, getResources().getInteger(R.integer.a2));
        int width = getWindowManager().getDefaultDisplay().getWidth();
        bannerParams.width = width;
        // The height keeps a 320:237 ratio to the width minus the side margins. Multiplying before
        // dividing keeps the integer math from truncating 237/320 to 0. For example, width 1080
        // and margin 30 give (1080 - 60) × 237 / 320 = 241740 / 320 = 755.
        bannerParams.height = (width - margin * 2) * 237 / 320;
        bannerPager.setLayoutParams(bannerParams);

        cameraButton = (RelativeLayout) findViewById(R.id.h1);
        photoFrame = (RoundFrameLayout) findViewById(R.id.h2);
        photoImage = (SimpleDraweeView) findViewById(R.id.gy);
        titleText = (TextView) findViewById(R.id.gz);
        BackgroundBuilder.ShapeBuilder titleBuilder = BackgroundBuilder.shape();
        // The shape type is set directly on the builder before the gradient and stroke are chained
        // on.
        titleBuilder.shapeType = 1;
        titleBackground = titleBuilder
                .gradient(GradientDrawable.Orientation.TOP_BOTTOM, getResources().getColor(R.color.eg),
                        getResources().getColor(R.color.ef))
                .stroke(this, getResources().getInteger(R.integer.a7), getResources().getColor(R.color.eh))
                .build();
        titleText.setBackground(titleBackground);

        galleryRecycler = (RecyclerView) findViewById(R.id.h0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The gallery scrolls sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryRecycler.setLayoutManager(layoutManager);
        galleryRecycler.setItemAnimator(null);
        int padding = DensityUtil.dpToPx(this, getResources().getInteger(R.integer.a4));
        // Every side of every item gets the same pixel spacing, from integer resource a4 converted
        // from dp.
        galleryRecycler.addItemDecoration(new SpaceItemDecoration(padding, padding, padding, padding));

        settingButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        photoFrame.setOnClickListener(this);

        // After recreation the fragment manager restores these popups, but their listener fields
        // would still point at the old activity, so they are re-linked here.
        FragmentManager fm = getSupportFragmentManager();
        String exitTag = ExitPopupFragment.class.getName();
        exitPopup = (ExitPopupFragment) fm.findFragmentByTag(exitTag);

        String adTag = AdPopupFragment.class.getName();
        adPopup = (AdPopupFragment) fm.findFragmentByTag(adTag);
        if (exitPopup != null) {
            exitPopup.listener = createExitListener();
        }
        if (adPopup != null) {
            adPopup.listener = createAdExitListener();
        }
    }

    /**
     * Shows the plain exit popup. An existing fragment under the same tag is reused, so repeated
     * back presses do not stack copies.
     */
    private void showNoAdExitDialog() {
        EventTracker2.onEvent(this, "main_exit_pop_up", "无广告弹窗");
        String tag = ExitPopupFragment.class.getName();
        FragmentManager fm = getSupportFragmentManager();
        exitPopup = (ExitPopupFragment) fm.findFragmentByTag(tag);
        if (exitPopup == null) {
            exitPopup = ExitPopupFragment.newInstance(
                    getString(R.string.en),
                    getString(R.string.eo),
                    getString(R.string.ep)
            );
        }
        exitPopup.listener = createExitListener();
        // The isShowing guard stops a second show() while the popup is already up.
        if (!exitPopup.isShowing()) {
            exitPopup.show(getSupportFragmentManager(), tag);
        }
    }

    private ExitPopupFragment.ExitPopupListener createExitListener() {
        // Replaced on every call. onConfirmExit calls super.onBackPressed() directly, because this
        // class's override would only open the popup again.
        exitPopupListener = new ExitPopupFragment.ExitPopupListener() {
            @Override
            public void onConfirmExit() {
                try {
                    EventTracker.onEvent(NavigationActivity.this, "main_exit");
                } catch (Exception e) {
                }
                NavigationActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {
                exitPopup.dismiss();
            }
        };
        return exitPopupListener;
    }

    /**
     * Builds the interstitial exit popup's listener and stores it, replacing any earlier one.
     * Confirm and cancel behave as in the plain popup. An ad tap reports the click and then acts
     * on the ad's link type.
     */
    private AdPopupFragment.AdPopupListener createAdExitListener() {
        adPopupListener = new AdPopupFragment.AdPopupListener() {
            @Override
            public void onConfirmExit() {
                try {
                    EventTracker.onEvent(NavigationActivity.this, "main_exit");
                } catch (Exception e) {
                }
                NavigationActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {
                adPopup.dismiss();
            }

            @Override
            public void onAdClick() {
                if (interstitialInfo == null) { // a popup restored after recreation, before its ad is in again
                    return;
                }
                String linkType = interstitialInfo.getLinkType();
                String linkId = interstitialInfo.getLinkId();
                ResStatReporter.report(4, 2, interstitialInfo.getId(), interstitialInfo.getIsStatAd());
                // The constant comes first in each equals, so a null linkType matches no branch
                // and the tap only reports the click.
                if ("1".equals(linkType)) {
                    Intent intent = new Intent(NavigationActivity.this, WebActivity.class);
                    intent.putExtra("url", linkId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.a5, R.anim.a6);
                } else if ("2".equals(linkType)) {
                    Uri uri = Uri.parse(linkId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else if ("3".equals(linkType)) {
                    ResStatReporter.report(4, 3, interstitialInfo.getId(), interstitialInfo.getIsStatAd());
                    StatisticsInfo statisticsInfo = ResStatReporter.getStatisticsInfo(4, interstitialInfo.getId());
                    // The statistics record goes along with the download only when isStatAd is
                    // "1".
                    StatisticsInfo statInfo = null;
                    if (interstitialInfo.getIsStatAd().equals("1")) {
                        statInfo = statisticsInfo;
                    }
                    if (LoliCamApplication.instance != null) {
                        if (!LoliCamApplication.instance.enqueueDownload(linkId, interstitialInfo.getName(), interstitialInfo.getMd5(), statInfo)) {
                            Toast.makeText(NavigationActivity.this, getResources().getString(R.string.g9), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
        return adPopupListener;
    }

    /**
     * Starts the photo scan, then requests the home content. When image caching is off, the method
     * returns before the request, so the gallery and banners stay empty.
     */
    @Override
    protected final void initData() {
        MediaScanUtil.scanDirectories(this, new PhotoPickCallback(this));
        if (!LoliCamApplication.isImageCacheEnabled()) {
            return;
        }
        refreshProStatus();
        HomeRequest homeRequest = new HomeRequest(NavigationActivity.this);
        HomeDataCallback homeCallback = new HomeDataCallback();
        String series = getResources().getString(R.string.go);
        // Snapshot of the pro state just refreshed. The server receives it as isPay "1" or "0".
        boolean isPay = isPro;
        homeRequest.callback = homeCallback;
        String url = ApiConfig.baseUrl + series + "/getHome.php";
        String timestamp = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ts", timestamp);
        params.put("appId", ApiConfig.appId);
        // The md5 of appId, timestamp and secret is put in first; ApiConfig.sign then runs on the
        // full map.
        params.put("sign", SignUtil.md5(ApiConfig.appId + timestamp + ApiConfig.appSecret));
        params.put("isPay", isPay ? "1" : "0");
        // Three user ids, slots 1 to 3, go to the server.
        params.put("uid", UserPrefs.getUid(homeRequest.context, 1));
        params.put("uid2", UserPrefs.getUid(homeRequest.context, 2));
        params.put("uid3", UserPrefs.getUid(homeRequest.context, 3));
        ApiConfig.sign(params, timestamp);
        ApiConfig.addCommonParams(params);
        // homeRequest only supplies the context and holds the callback; the request itself goes
        // through ApiConfig.post.
        ApiConfig.post(url, params, homeRequest.callback);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pro state is checked on every resume, so a purchase made on another screen takes
        // effect when the user returns.
        refreshProStatus();

        boolean isCheckPro = UserPrefs.isProUser(NavigationActivity.this, getResources().getBoolean(R.bool.h), getResources().getString(R.string.as), getResources().getString(R.string.au));
        // Only a change to pro triggers onProStateChanged. Dropping out of pro just updates the
        // field.
        if (this.isPro != isCheckPro && isCheckPro) {
            onProStateChanged();
        }
        this.isPro = isCheckPro;
        // Registers this activity for pro-state changes on each resume. Any exception is dropped.
        try {
            UserPrefs.registerProListener(NavigationActivity.this, this, getResources().getBoolean(R.bool.h), getResources().getString(R.string.as), getResources().getString(R.string.au));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The auto-scroll handler can be null if scrolling never started, hence the check before
        // stopScroll.
        AutoScrollViewPager pager = bannerPager;
        if (pager.scrollHandler != null) {
            pager.scrollHandler.stopScroll();
        }
        instance = null;
    }

    /**
     * The pro check takes bool resource h and strings as and au as its inputs.
     */
    private void refreshProStatus() {
        isPro = UserPrefs.isProUser(NavigationActivity.this, getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as), getResources().getString(R.string.au));
    }

    @Override
    public void onClick(View v) {
        // The three ids are the camera button, the photo frame and the settings button wired in
        // initViews. Each opens its screen with the s/t transition.
        switch (v.getId()) {
            case R.id.h1:
                EventTracker2.onEvent(this, "select_camera", "从首页");
                Intent cameraIntent = new Intent(NavigationActivity.this, MainActivity.class);
                // Only the camera entry passes the navigation tag. The photo frame opens
                // MainActivity without extras.
                cameraIntent.putExtra(MainActivity.navigationTagKey, MainActivity.cameraKey);
                startActivity(cameraIntent);
                overridePendingTransition(R.anim.s, R.anim.t);
                break;
            case R.id.h2:
                try {
                    EventTracker.onEvent(this, "select_album");
                } catch (Exception e) {
                }
                Intent intent3 = new Intent(NavigationActivity.this, MainActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.s, R.anim.t);
                break;
            case R.id.h3:
                try {
                    EventTracker.onEvent(this, "select_setting");
                } catch (Exception e) {
                }
                Intent intent1 = new Intent(NavigationActivity.this, SettingActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.s, R.anim.t);
                break;
        }
    }

    /**
     * Called when the user becomes pro. It logs out any logged-in account, refreshes the account
     * and calls initData again. Because isPro is now true, the new response builds the gallery and
     * banners without ads and sends isPay "1". Any exception is dropped.
     */
    @Override
    public final void onProStateChanged() {
        isPro = true;
        try {
            if (AccountUtils.isLoggedIn(this)) {
                AccountUtils.logout();
            }
            AccountUtils.refreshAccount(this);
            initData();
            Log.e("log","Data has been refreshed");
        } catch (Exception e) {
        }
    }

    /**
     * Back never exits directly; it always opens a confirmation popup. The ad popup appears only
     * when showExitAd is "true", the user is not pro, an interstitial has been loaded and image
     * caching is on. Every other case shows the plain popup.
     */
    @Override
    public void onBackPressed() {
        refreshProStatus();
        if (AppPrefs.showExitAd.equals("true")) {
            if (isPro) {
                showNoAdExitDialog();
                return;
            }
            if (interstitialInfo == null || !LoliCamApplication.isImageCacheEnabled()) {
                showNoAdExitDialog();
                return;
            }
            // The ad impression (code 4, action 1) is reported each time this path runs, even when
            // the popup is already showing.
            ResStatReporter.report(4, 1, interstitialInfo.getId(), interstitialInfo.getIsStatAd());
            EventTracker2.onEvent(this, "main_exit_pop_up", "广告弹窗");
            String tag = AdPopupFragment.class.getName();
            FragmentManager fm = getSupportFragmentManager();
            adPopup = (AdPopupFragment) fm.findFragmentByTag(tag);
            if (adPopup == null) {
                // A new popup gets MainActivity.mainKey and the ad image; a restored one keeps the
                // image it was created with.
                adPopup = AdPopupFragment.newInstance(MainActivity.mainKey, interstitialInfo.getImage());
            }
            adPopup.listener = createAdExitListener();
            if (!adPopup.isShowing()) {
                adPopup.show(getSupportFragmentManager(), tag);
            }
        } else {
            showNoAdExitDialog();
        }
    }

    /**
     * Callback for gallery taps. The type string tells the receiver how to cast the item.
     */
    public interface ItemClickListener {
        void onItemClick(Object item, String type);
    }

    /**
     * Fetches the exit interstitial. Type "1" stores it, type "2" is ignored, and a parse failure
     * leaves the previous value in place.
     */
    final class AdDataCallback extends HttpCallback {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object body) {
            String body1 = (String) body;
            try {
                ApiAdResult result = JsonParser.parseAdResult(body1);
                String type = result.getData().getType();
                if (type.equals("1")) {
                    interstitialInfo = result.getData().getInterstitial();
                } else if (type.equals("2")) {
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(Exception error) {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Receives the home response and rebuilds both the gallery row and the banner pager from it.
     * Each success creates a new GalleryAdapter and BannerAdapterImpl instead of updating the old
     * ones. Any exception abandons the remaining steps without a message.
     */
    final class HomeDataCallback extends HttpCallback {
        /**
         * Lets the adapters and listeners that receive this callback reach the activity.
         */
        final NavigationActivity activity = NavigationActivity.this;

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object body) {
            String body1 = (String) body;
            try {
                AdNavigationResult result = JsonParser.parse(body1, AdNavigationResult.class);
                galleryList = result.getData().getGallery();
                galleryAdList = result.getData().getGalleryAd();
                // Without a gallery list, the gallery ads are also dropped, because they are
                // merged only inside this block.
                if (galleryList != null) {
                    galleryAdapter = new GalleryAdapter();
                    galleryAdapter.galleryItems = galleryList;
                    galleryAdapter.galleryType = "gallery";
                    if (!isPro && galleryAdList != null) {
                        galleryAdapter.galleryAdItems = galleryAdList;
                        galleryAdapter.galleryAdType = "galleryAd";
                        // Ads are sorted by ascending sortIndex so that each insert below lands at
                        // its index in a list that already holds the earlier ads.
                        Collections.sort(galleryAdapter.galleryAdItems, new GalleryAdComparator(galleryAdapter));
                    }
                    if (galleryAdapter.galleryItems != null) {
                        for (int i = 0; i < galleryAdapter.galleryItems.size(); i++) {
                            Map<String, Object> temp = new HashMap<>();
                            temp.put(galleryAdapter.galleryType, galleryAdapter.galleryItems.get(i));
                            galleryAdapter.items.add(temp);
                        }
                    }
                    if (galleryAdapter.galleryAdItems != null && !isPro) {
                        for (int i = 0; i < galleryAdapter.galleryAdItems.size(); i++) {
                            Map<String, Object> temp = new HashMap<>();
                            temp.put(galleryAdapter.galleryAdType, galleryAdapter.galleryAdItems.get(i));
                            // sortIndex is a position in the growing list. For example, four
                            // gallery items and ads with sortIndex 1 and 9: the first goes in at
                            // index 1 (1 ≤ 3), giving five items, and 9 > 4 appends the second at
                            // the end. A negative sortIndex passes the first test and makes add
                            // throw, which the outer catch swallows, so the adapter is never set.
                            if (galleryAdapter.galleryItems != null && galleryAdapter.galleryAdItems.get(i).getSortIndex() <= galleryAdapter.items.size() - 1) {
                                galleryAdapter.items.add(galleryAdapter.galleryAdItems.get(i).getSortIndex(), temp);
                            } else if (galleryAdapter.galleryItems != null && galleryAdapter.galleryAdItems.get(i).getSortIndex() > galleryAdapter.items.size() - 1) {
                                galleryAdapter.items.add(temp);
                            } else {
                                galleryAdapter.items.add(temp);
                            }
                        }
                    }
                    galleryRecycler.setAdapter(galleryAdapter);
                    // The listener is set after setAdapter, which works because the bound click
                    // handlers read itemClickListener only when tapped.
                    galleryAdapter.itemClickListener = new BannerItemClickListener(NavigationActivity.HomeDataCallback.this);
                }
                bannerList = result.getData().getBanner();
                bannerAdList = result.getData().getBannerAd();
                // Same ascending sort as the gallery ads, so the position inserts below line up.
                if (bannerAdList != null && bannerAdList.size() > 0) {
                    Collections.sort(bannerAdList, new BannerAdComparator(NavigationActivity.HomeDataCallback.this));
                }
                if (bannerList != null) {
                    bannerItems = new ArrayList<>();
                    if (bannerList != null) {
                        for (int i = 0; i < bannerList.size(); i++) {
                            Map<String, Object> temp = new HashMap<>();
                            temp.put("banner", bannerList.get(i));
                            bannerItems.add(temp);
                        }
                    }
                    if (bannerAdList != null && !isPro) {
                        for (int i = 0; i < bannerAdList.size(); i++) {
                            Map<String, Object> temp = new HashMap<>();
                            temp.put("bannerAd", bannerAdList.get(i));
                            // Same insert-or-append rule as the gallery. For example, two banners
                            // with an ad at sortIndex 0 put the ad on the first page.
                            if (bannerList != null && bannerAdList.get(i).getSortIndex() <= bannerItems.size() - 1) {
                                bannerItems.add(bannerAdList.get(i).getSortIndex(), temp);
                            } else if (bannerList != null && bannerAdList.get(i).getSortIndex() > bannerItems.size() - 1) {
                                bannerItems.add(temp);
                            } else {
                                bannerItems.add(temp);
                            }
                        }
                    }
                    // The page count comes from the merged list, ads included, and is set before
                    // the adapter is attached.
                    bannerPager.setPageCount(bannerItems.size());
                    bannerAdapter = new BannerAdapterImpl(NavigationActivity.HomeDataCallback.this, NavigationActivity.this, bannerItems, bannerClickListener);
                    bannerPager.setAdapter(bannerAdapter);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onError(Exception error) {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Shows the merged gallery list. Each entry in items is a single-key map under "gallery" or
     * "galleryAd", filled by HomeDataCallback before the adapter is attached. The other fields
     * hold the source lists and the key strings used to build it.
     */
    final class GalleryAdapter extends RecyclerView.Adapter {
        List<AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo> galleryItems;
        String galleryType;
        List<AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo> galleryAdItems;
        String galleryAdType;
        List<Map<String, Object>> items = new ArrayList<>();
        ItemClickListener itemClickListener;

        public GalleryAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the layout_* attributes on the item's root view are not applied.
            View root = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.c5, null);
            return new GalleryViewHolder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
            GalleryViewHolder holder = (GalleryViewHolder) vh;

            // The "gallery" and "galleryAd" checks are separate. Each builds its own click
            // handler, which passes the item and the matching type string.
            if (items.get(position).get("gallery") != null) {
                holder.title.setText(((AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo) items.get(position).get("gallery")).getName());
                loadImage(((AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo) items.get(position).get("gallery")).getImage(), holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(items.get(position).get("gallery"), "gallery");
                        }
                    }
                });
            }

            if (items.get(position).get("galleryAd") != null) {
                // The gallery ad impression (code 12, action 1) is reported on every bind, so
                // scrolling an ad back into view reports it again.
                ResStatReporter.report(12, 1, ((AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) items.get(position).get("galleryAd")).getId(), ((AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) items.get(position).get("galleryAd")).getIsStatAd());
                holder.title.setText(((AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) items.get(position).get("galleryAd")).getName());
                loadImage(((AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) items.get(position).get("galleryAd")).getImage(), holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(items.get(position).get("galleryAd"), "galleryAd");
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        final class GalleryViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView image;
            public TextView title;

            public GalleryViewHolder(View root) {
                super(root);
                image = (SimpleDraweeView) root.findViewById(R.id.gs);
                title = (TextView) root.findViewById(R.id.gt);
            }
        }
    }

    /**
     * Shared by the gallery adapter and BannerAdapterImpl. Auto-play starts animated images as
     * soon as they load.
     */
    static void loadImage(String url, SimpleDraweeView target) {
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url));
        controllerBuilder.setAutoPlayAnimations(true);
        target.setController(controllerBuilder.build());
    }
}
