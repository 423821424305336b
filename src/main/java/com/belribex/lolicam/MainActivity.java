/*
 * Hosts the camera screen, an album/home panel and, for non-pro users, a promo payment page, all
 * added into the R.id.dl container, and routes back and hardware-key presses among them. onCreate
 * sets a daily flag and a full-screen device flag, then calls initData and checkAppIntegrity. For
 * non-pro users it also requests an exit interstitial ad and shows the promo page. When R.bool.k
 * is false it further handles app status, an update check, a gift box ad and an automatic pro
 * popup. A back press closes the promo page first, then brings the home panel back, then offers an
 * exit dialog with or without the ad.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.anycam.binding.PaymentFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.ConfigInfo;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.lolicam.entity.UpdateAppResult;
import com.belribex.macaronpink.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能简介：程序主界面，相机界面。
 */

public class MainActivity extends BaseActivity implements UserPrefs.ProStateListener {

    /**
     * Set in onCreate and cleared in onDestroy, so other code can reach the live main screen
     * between those two calls.
     */
    public static MainActivity instance;
    /**
     * Passed as the first argument to AdPopupFragment.newInstance when the exit ad dialog is
     * built.
     */
    public static String mainKey = "main";
    /**
     * Stored through AbTestHelper as the string "true" or "false", rewritten on every onCreate.
     */
    public static String isNewDayKey = "isNexDay";
    public static String mainPropicsImageIdKey = "mainpropicsimagid";
    public static String mainPropicsShowKey = "mainpropicsshow";
    public static String mainPropicsImageIdSaveKey = "mainpropicsimagidsave";
    public static String isShowProPicKey = "isshowpropic";
    public static String isShowProKey = "isshowpro";
    /**
     * Intent extra read in initData and onBackPressed; when it equals cameraKey, the screen starts
     * with the home panel hidden.
     */
    public static String navigationTagKey = "navigationTag";
    public static String cameraKey = "camera";
    /**
     * Persistent counter of automatic pro popups, compared with AppPrefs.maxProPopupCount in
     * onCreate.
     */
    public static String showProCountKey = "showProCount";
    HomeFragment homeFragment;
    AdPopupFragment.AdPopupListener adExitListener;
    ExitPopupFragment.ExitPopupListener exitListener;
    ExitPopupFragment exitDialog;
    AdPopupFragment adExitDialog;
    /**
     * Gates hardware-key capture in onKeyDown: a volume or camera key press clears it, and
     * dispatchKeyEvent sets it again only once a key-up falls more than 3000 ms after the current
     * window start.
     */
    private boolean volumeShutterReady = true;
    private boolean isPro;
    /**
     * Start of the 3-second re-arm window; 0 means no key-up has been counted yet.
     */
    private long firstKeyUpTime = 0;
    private long lastKeyUpTime = 0;
    private CameraFragment cameraFragment;
    /**
     * Filled by AdResultCallback only when the server reports ad type "1"; while it is null, back
     * shows the plain exit dialog.
     */
    private ApiAdInfo interstitialAd;

    @Override
    protected final void initData() {
        // Looking the fragment up by its class-name tag first lets a recreated activity reuse the
        // restored fragment rather than add a second camera.
        CameraFragment cameraFragment = (CameraFragment) findFragment(CameraFragment.class.getName());
        this.cameraFragment = cameraFragment;
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            this.cameraFragment = cameraFragment;
            addFragment(cameraFragment, R.id.dl, 0, 0, CameraFragment.class.getName(), true);
        }

        // Must run before the next lines, which write the launch intent's template and sticker
        // extras into homeFragment.
        initHomeFragment();
        // a template or sticker chosen on the home screen, for the next photo picked or taken
        homeFragment.templateId = getIntent().getStringExtra(CutpasteActivity.templateIdKey);
        homeFragment.templateUrl = getIntent().getStringExtra(CutpasteActivity.templateUrlKey);
        homeFragment.stickerUrl = getIntent().getStringExtra(CutpasteActivity.stickerUrlKey);
        homeFragment.stickerFileType = getIntent().getStringExtra(CutpasteActivity.stickerFileTypeKey);
        cameraFragment.setCutpasteItem(getIntent());
        // Launched straight to the camera: the home panel is hidden, and onBackPressed treats the
        // same tag as a direct exit when R.bool.k is true.
        if (cameraKey.equals(getIntent().getStringExtra(navigationTagKey))) {
            hideFragment(homeFragment);
        }

        // Pending event statistics go up in one request; an empty or absent cache sends nothing.
        List<StatisticsInfo> statList = StatisticsCache.load(this);

        if (statList != null && statList.size() > 0) {
            final String api = ApiConfig.baseUrl + "lolicam/eventStat.php";

            final String ts = TimeUtil.currentTimestamp();

            // The signature hashes appId, the same ts sent in the query, and the app secret, so
            // the server can recompute it from ts; the whole statistics list is serialized into
            // metaJson.
            String url = api
                    + "?appId=" + ApiConfig.appId
                    + "&sign=" + SignUtil.md5(ApiConfig.appId + ts + ApiConfig.appSecret)
                    + "&ts=" + ts
                    + "&appversion=" + LoliCamApplication.getAppVersion()
                    + "&device=" + DeviceUtils.getDeviceId(LoliCamApplication.instance, "com.belribex")
                    + "&osid=2"
                    + "&metaJson=" + new JsonSerializer().serialize(statList)
                    ;

            ApiConfig.get(url, new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The cache is replaced with an empty list only on success; onError leaves it,
                    // so the same events are sent again on the next initData.
                    StatisticsCache.save(MainActivity.this, new ArrayList<StatisticsInfo>());
                }

                @Override
                public void onError(Exception exception) {
                }
            });
        }

        // Dialog fragments restored by the fragment manager come back with no listener, so one is
        // attached here to make their buttons call into this activity instance.
        FragmentManager fm = getSupportFragmentManager();
        exitDialog = (ExitPopupFragment) fm.findFragmentByTag(ExitPopupFragment.class.getName());
        adExitDialog = (AdPopupFragment) fm.findFragmentByTag(AdPopupFragment.class.getName());
        if (exitDialog != null) {
            exitDialog.listener = createExitListener();
        }
        if (adExitDialog != null) {
            adExitDialog.listener = createAdExitListener();
        }
    }

    /**
     * Runs two signature checks; the first that fails shows a non-cancelable dialog whose only
     * button finishes the activity.
     */
    @Override
    protected final void checkAppIntegrity() {
        SignatureChecker.check(this);// 包名和MD5校验

        // Compares the package's signing digest with the expected value.
        if (!SignatureChecker.verify(this, getPackageName(), "e61bc2e481ad19a88e9ef0c98ab4f453")) {
            PopupDialog dialog = new PopupDialog(this,
                    getString(R.string.g8), null, getString(R.string.av));
            dialog.setCancelable(false);
            dialog.show();
            dialog.listener = new PopupDialog.DialogListener() {
                @Override
                public void onPopupClick() {
                    finish();
                }
            };
        } else if (!SignatureChecker.verify(this, LoliCamApplication.isImageCacheEnabled())) {
            PopupDialog dialog = new PopupDialog(this,
                    getString(R.string.dc), null, getString(R.string.av));
            dialog.setCancelable(false);
            dialog.show();
            dialog.listener = new PopupDialog.DialogListener() {
                @Override
                public void onPopupClick() {
                    finish();
                }
            };
        }

        // Runs whether or not a check failed, because the dialogs only finish the activity when
        // their button is pressed.
        AccountUtils.refreshAccount(this);

        AppInitializer.init(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initData adds fragments into R.id.dl.
        setContentView(R.layout.ac);
        instance = this;

        // Recorded as a string flag for other screens to read through AbTestHelper.
        boolean isNextDay = ExperimentKeys.isNewDay(this);

        if (isNextDay) {
            AbTestHelper.putString(this, isNewDayKey, "true");
        } else {
            AbTestHelper.putString(this, isNewDayKey, "false");
        }

        // An empty cached JSON falls back to the bundled fullscreen.json asset; both branches then
        // use the same matching rule.
        if (AppPrefs.fullScreenJson.equals("")) {
            String json = readAssetFile("fullscreen.json", this);

            List<ConfigInfo.FullScreenBean> fullScreenList;

            JsonSerializer serializer = new JsonSerializer();
            try {
                Type type = new TypeToken<List<ConfigInfo.FullScreenBean>>() {
                }.getType();
                fullScreenList = serializer.deserialize(json, type);
            } catch (Exception ex) {
                fullScreenList = null;
            }

            if (fullScreenList != null) {
                for (int i = 0; i < fullScreenList.size(); i++) {
                    // All three of brand, model and screen width must match one entry. With screen
                    // width 1080, an entry with the same brand and model but width 1440 does not
                    // match. The flag is only ever set to "true" here and never reset to false.
                    if (LoliCamApplication.getBrand().equals(fullScreenList.get(i).getBrand()) && LoliCamApplication.getModel().equals(fullScreenList.get(i).getModel()) && LoliCamApplication.getScreenWidth() == fullScreenList.get(i).getWidth()) {
                        AbTestHelper.putString(this, AppPrefs.fullScreenFlagKey, "true");
                        break;
                    }

                }
            }
        } else {

            String json = AppPrefs.fullScreenJson;

            List<ConfigInfo.FullScreenBean> fullScreenList;

            JsonSerializer serializer = new JsonSerializer();
            try {
                Type type = new TypeToken<List<ConfigInfo.FullScreenBean>>() {
                }.getType();
                fullScreenList = serializer.deserialize(json, type);
            } catch (Exception ex) {
                fullScreenList = null;
            }

            if (fullScreenList != null) {
                for (int i = 0; i < fullScreenList.size(); i++) {
                    if (LoliCamApplication.getBrand().equals(fullScreenList.get(i).getBrand()) && LoliCamApplication.getModel().equals(fullScreenList.get(i).getModel()) && LoliCamApplication.getScreenWidth() == fullScreenList.get(i).getWidth()) {
                        AbTestHelper.putString(this, AppPrefs.fullScreenFlagKey, "true");
                        break;
                    }

                }
            }
        }

        // Fragments are set up before the integrity dialogs, so a failing check shows its dialog
        // over an already built screen.
        initData();
        checkAppIntegrity();

        // isPro must be current before the ad request and promo page below decide whether to run.
        refreshProState();

        if (!isPro) {
            // The ad arrives asynchronously in AdResultCallback; a back press before it lands
            // falls back to the plain exit dialog.
            new HomeRequest(this).load(new AdResultCallback());
            // The promo page over the main screens, sold through the paywall logic; back closes it.
            if (findFragment(PaymentFragment.class.getName()) == null) {
                PaymentFragment promo = new PaymentFragment();
                Bundle args = new Bundle();
                args.putBoolean(PaymentFragment.PROMO_KEY, true);
                promo.setArguments(args);
                addFragment(promo, R.id.dl, 0, 0, PaymentFragment.class.getName(), true);
            }
        }

        // The whole block runs only when R.bool.k is false; onBackPressed branches on the same
        // resource.
        if (!getResources().getBoolean(R.bool.k)) {
            AppPrefs.load(this);
            // An app status of "false" closes the screen at once, skipping the update check, gift
            // box and pro popup below.
            boolean isAppStart = "false".equals(AppPrefs.appStatus);
            if (isAppStart) {
                finish();
                return;
            }

            if (AppPrefs.needUpdateCheck) {
                String api = ApiConfig.baseUrl + "cameraSeries/update.php";

                String ts = TimeUtil.currentTimestamp();
                String chn = LoliCamApplication.getChannel();
                LoliCamApplication.getAppVersion();

                Map<String, String> params = new HashMap<String, String>();
                params.put("ts", ts);
                params.put("appId", ApiConfig.appId);
                params.put("chn", chn);
                // Signing comes before the common parameters are added, so only ts, appId and chn
                // go into the signature.
                ApiConfig.sign(params, ts);
                ApiConfig.addCommonParams(params);

                ApiConfig.post(api, params, new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        String json = (String) result;

                        UpdateAppResult updateAppResult;

                        try {
                            updateAppResult = JsonParser.parseUpdateResult(json);
                        } catch (Exception ex) {
                            updateAppResult = null;
                        }

                        // The raw JSON is stored only for code "1", for other screens to read
                        // under updateInfoKey.
                        if ((updateAppResult != null)
                                && (updateAppResult.getCode() != null)
                                && "1".equals(updateAppResult.getCode())) {
                            AppPrefs.save(MainActivity.this, AppPrefs.updateInfoKey, json);
                        }

                        if (updateAppResult != null && "1".equals(updateAppResult.getCode())
                                && updateAppResult.getData() != null) {

                            String forceUpdate = updateAppResult.getData().getForceUpdate();

                            // Any non-empty forceUpdate value shows a non-cancelable update
                            // dialog; an exception from show() is ignored.
                            if (forceUpdate != null && !"".equals(forceUpdate)) {
                                EventTracker2.onEvent(MainActivity.this, "update_alert_new_version", "自动检测");
                                UpdateDialog updateDialog = new UpdateDialog(MainActivity.this);
                                updateDialog.setCancelable(false);
                                try {
                                    updateDialog.show();
                                } catch (Exception e) {

                                }
                            }

                        }

                    }

                    @Override
                    public void onError(Exception exception) {
                    }
                });
            }

            //礼品盒广告
            if (!getResources().getBoolean(R.bool.k)) {
                // The gift box request is made only when the stored flag is exactly the string
                // "true".
                if ("true".equals(AppPrefs.giftBoxEnabled)) {
                    HomeRequest homeRequest = new HomeRequest(this);
                    homeRequest.callback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            String json = (String) result;
                            ApiAdResult homeResult = null;

                            try {
                                homeResult = JsonParser.parseAdResult(json);

                                // Reads the field when the response arrives. A null parse result,
                                // missing data or missing gift box throws into the empty catch,
                                // and the view is left unchanged.
                                HomeFragment homeFragment = MainActivity.this.homeFragment;

                                if (homeFragment != null) {
                                    ApiAdInfo giftBox = homeResult.getData().getGiftBox();
                                    ResStatReporter.report(7, 1, giftBox.getId(), giftBox.getIsStatAd());
                                    homeFragment.giftBoxView.setVisibility(View.VISIBLE);
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                                    // Lets an animated gift box image play without a tap.
                                    builder.setAutoPlayAnimations(true);
                                    DraweeController controller = builder
                                            .setUri(Uri.parse(giftBox.getImage())).build();
                                    homeFragment.giftBoxView.setController(controller);
                                    homeFragment.giftBoxView.setOnClickListener(
                                            new AdClickListener(homeFragment, giftBox));
                                }

                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Exception exception) {

                        }
                    };

                    String api = ApiConfig.baseUrl + "lolicam/getGiftBoxAd.php";
                    Map<String, String> params = HomeRequest.buildParams();
                    ApiConfig.post(api, params, homeRequest.callback);
                }
            }

            // Re-read so the auto popup sees a pro state that changed during the calls above.
            refreshProState();
            // 打开应用时按次数限制自动弹出pro介绍
            if (!isPro && AbTestHelper.getInt(this, showProCountKey) < AppPrefs.maxProPopupCount) {
                int showProCount = AbTestHelper.getInt(this, showProCountKey);
                showProCount += 1;
                AbTestHelper.putInt(this, showProCountKey, showProCount);
                EventTracker2.onEvent(this, "pro_new_introduction", "从首页自动弹出");
                PaymentActivity.startWithoutAnim(MainActivity.this, "从首页自动弹出");
            }

        }
    }

    /**
     * Joins lines with no separator, which keeps JSON intact. On an IOException it returns
     * whatever was read so far, or nothing if the asset could not be opened.
     */
    private static String readAssetFile(String filename, Context context) {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;

        try {
            AssetManager assetManager = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(assetManager.open(filename)));

            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        String result = text.toString();
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Records that the main screen was destroyed, under appExitKey.
        AppPrefs.save(this, AppPrefs.appExitKey, "ok");
    }

    /**
     * isPro is derived by UserPrefs from R.bool.h and two string resources; the same arguments are
     * used in onResume.
     */
    private void refreshProState() {
        isPro = UserPrefs.isProUser(this,
                getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as),
                getResources().getString(R.string.au));
    }

    private void showNoAdExitDialog() {
        String fragmentTag = ExitPopupFragment.class.getName();
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a dialog already in the fragment manager, so repeated back presses never add a
        // second one.
        exitDialog = (ExitPopupFragment) fm.findFragmentByTag(fragmentTag);
        if (exitDialog == null) {
            exitDialog = ExitPopupFragment.newInstance(getString(R.string.en),
                    getString(R.string.eo),
                    getString(R.string.ep));
        }
        // The listener is reattached on every call, so it always refers to the current exitDialog
        // field.
        exitDialog.listener = createExitListener();

        // A dialog that is already visible is left as it is instead of being shown twice.
        if (!exitDialog.isShowing()) {
            exitDialog.show(getSupportFragmentManager(), fragmentTag);
        }
    }

    /**
     * Builds a new listener, keeps it in adExitListener and returns it for the caller to attach.
     */
    private AdPopupFragment.AdPopupListener createAdExitListener() {
        adExitListener = new AdPopupFragment.AdPopupListener() {
            @Override
            public void onConfirmExit() {
                EventTracker2.onEvent(MainActivity.this, "main_exit_pop_up", "广告弹窗");
                // Calls the base back handling directly; calling this class's onBackPressed would
                // just reopen the exit dialog.
                MainActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {
                adExitDialog.dismiss();
            }

            @Override
            public void onAdClick() {
                if (interstitialAd == null) { // a popup restored after recreation, before its ad is in again
                    return;
                }
                // linkType "1" opens linkId in WebActivity, "2" hands it to any app that views the
                // URI, and "3" enqueues it as a download. Any other value only sends the report
                // below.
                String linkType = interstitialAd.getLinkType();
                String linkId = interstitialAd.getLinkId();

                ResStatReporter.report(4, 2, interstitialAd.getId(), interstitialAd.getIsStatAd());

                if ("1".equals(linkType)) {
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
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
                    ResStatReporter.report(4, 3, interstitialAd.getId(), interstitialAd.getIsStatAd());
                    StatisticsInfo meta = ResStatReporter.getStatisticsInfo(4, interstitialAd.getId());

                    // Download statistics go along only for ads whose isStatAd is "1"; otherwise
                    // meta is null.
                    if (!interstitialAd.getIsStatAd().equals("1")) {
                        meta = null;
                    }
                    //开启下载，失败时显示Toast
                    if (null != LoliCamApplication.instance && !LoliCamApplication.instance.enqueueDownload(linkId, interstitialAd.getName(), interstitialAd.getMd5(), meta)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.g9), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        return adExitListener;
    }

    private ExitPopupFragment.ExitPopupListener createExitListener() {
        exitListener = new ExitPopupFragment.ExitPopupListener() {
            @Override
            public void onConfirmExit() {
                EventTracker2.onEvent(MainActivity.this, "main_exit_pop_up", "无广告弹窗");
                // Same direct base call as in the ad listener, so confirming actually leaves the
                // screen.
                MainActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {
                exitDialog.dismiss();
            }
        };

        return exitListener;
    }

    @Override
    public void onBackPressed() {
        // Back is resolved in order: promo page, R.bool.k exit, home panel, then an exit dialog.
        Fragment promo = findFragment(PaymentFragment.class.getName());
        if (isFragmentVisible(promo)) { // the promo page closes first: the album or camera stays
            hideFragment(promo);
            return;
        }
        // When R.bool.k is true, back exits without any dialog from the home panel, or from a
        // screen launched straight to the camera.
        if (getResources().getBoolean(R.bool.k) && (isFragmentVisible(homeFragment)
                || cameraKey.equals(getIntent().getStringExtra(navigationTagKey)))) {
            super.onBackPressed();
            return;
        }
        // From the camera with the home panel hidden, back brings the panel back instead of
        // leaving.
        if (!isFragmentVisible(homeFragment)) {
            toggleHomeFragment();
            return;
        }

        if (!getResources().getBoolean(R.bool.k)) {
            // Refreshed so a purchase made since the last check suppresses the ad.
            refreshProState();

            boolean popupEnabled = AppPrefs.showExitAd.equals("true");

            // The plain dialog is used when the exit ad is off, the user is pro, no interstitial
            // has loaded, or image caching is disabled.
            if (!popupEnabled || isPro) {
                showNoAdExitDialog();
            } else if (interstitialAd == null || !LoliCamApplication.isImageCacheEnabled()) {
                showNoAdExitDialog();
            } else {
                String fragmentTag = AdPopupFragment.class.getName();
                FragmentManager fm = getSupportFragmentManager();
                adExitDialog = (AdPopupFragment) fm.findFragmentByTag(fragmentTag);
                if (adExitDialog == null) {
                    adExitDialog = AdPopupFragment.newInstance(mainKey, interstitialAd.getImage());
                }
                adExitDialog.listener = createAdExitListener();

                if (!adExitDialog.isShowing()) {
                    adExitDialog.show(getSupportFragmentManager(), fragmentTag);
                }

                // Reported on every back press that reaches this branch, even if the dialog was
                // already showing.
                ResStatReporter.report(4, 1, interstitialAd.getId(), interstitialAd.getIsStatAd());
            }
        }
    }

    /**
     * Reuses a restored home fragment when one exists, and always installs a fresh visibility
     * listener bound to this activity.
     */
    private void initHomeFragment() {
        this.homeFragment = (HomeFragment)
                findFragment(HomeFragment.class.getName());
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            addFragment(homeFragment, R.id.dl, 0, 0,
                    HomeFragment.class.getName(), true);
        }

        homeFragment.listener = new HomeFragment.VisibilityListener() {
            @Override
            public void onPanelShow(boolean enter) {
                // Both callbacks hide the camera controls when enter is true and show them when it
                // is false; the null check covers a call before the camera fragment is assigned.
                if (cameraFragment != null) {
                    cameraFragment.setControlsVisible(!enter);
                }

            }

            @Override
            public void onPanelHide(boolean enter) {
                if (cameraFragment != null) {
                    cameraFragment.setControlsVisible(!enter);
                }
            }
        };
    }

    /**
     * If the panel does not exist yet, creating it is the whole action and no toggle follows.
     */
    public final void toggleHomeFragment() {
        if (homeFragment == null) {
            initHomeFragment();
            return;
        }

        toggleFragment(homeFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isOldPro = isPro;

        boolean isNewPro = UserPrefs.isProUser(this,
                getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as),
                getResources().getString(R.string.au));

        // Only a change from non-pro to pro triggers onProStateChanged; a change the other way
        // just updates the field.
        if (isOldPro != isNewPro) {
            if (isNewPro) {
                onProStateChanged();
            }
        }

        isPro = isNewPro;
        try {
            // Registered again on every resume; any exception from registration is ignored.
            UserPrefs.registerProListener(this, this,
                    getResources().getBoolean(R.bool.h),
                    getResources().getString(R.string.as),
                    getResources().getString(R.string.au));
        } catch (Exception ex) {
        }
    }

    /**
     * Also called by UserPrefs as the ProStateListener, after which the screen is treated as pro.
     */
    @Override
    public final void onProStateChanged() {
        isPro = true;

        // Everything runs in one try block, so an exception skips the remaining refresh steps.
        try {
            // A logged-in account is logged out before the refresh.
            if (AccountUtils.isLoggedIn(this)) {
                AccountUtils.logout();
            }

            AccountUtils.refreshAccount(this);

            // Filters and the home banner are reloaded so they reflect the new pro state without a
            // restart.
            FilterFragment filterFragment = (FilterFragment)
                    findFragment(FilterFragment.class.getName());
            if (filterFragment != null) {
                filterFragment.refreshFilters();
            }

            if (homeFragment != null) {
                homeFragment.loadBanner();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();

        // Counts key-ups only while the camera is visible and the album is hidden.
        if ((cameraFragment != null && isFragmentVisible(cameraFragment))
                && homeFragment.albumHidden
                && action == KeyEvent.ACTION_UP) {
            lastKeyUpTime = System.currentTimeMillis();

            if (firstKeyUpTime == 0) {
                firstKeyUpTime = System.currentTimeMillis();
            } else {
                // Example: capture at t=0 disarms, and the first key-up at 100 ms opens the
                // window. A key-up at 2000 ms changes nothing, while one at 3200 ms is more than
                // 3000 ms after 100 ms, so the window restarts and capture is re-armed.
                if (lastKeyUpTime - firstKeyUpTime > 3000) {
                    firstKeyUpTime = System.currentTimeMillis();
                    volumeShutterReady = true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are intercepted only while the camera is visible, the album is hidden and capture
        // is armed; once disarmed, keys fall through to the album check or the base handling.
        if ((cameraFragment != null && isFragmentVisible(cameraFragment))
                && volumeShutterReady
                && homeFragment.albumHidden) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Volume keys capture only when the camera controls are shown, and the camera
                    // key only when they are not. All three keys disarm capture either way.
                    if (cameraFragment.isControlsShown) {
                        cameraFragment.startCapture();
                    }
                    volumeShutterReady = false;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (cameraFragment.isControlsShown) {
                        cameraFragment.startCapture();
                    }
                    volumeShutterReady = false;
                    break;
                case KeyEvent.KEYCODE_CAMERA:
                    if (!cameraFragment.isControlsShown) {
                        cameraFragment.startCapture();
                    }
                    volumeShutterReady = false;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // With the controls hidden, back is swallowed and does nothing.
                    if (!cameraFragment.isControlsShown) {
                        return true;
                    }
                    onBackPressed();
                    break;
            }
            // Every key code is consumed in this state, including keys the switch does not list.
            return true;
        } else if (!homeFragment.albumHidden) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    //Ad广告 Popup
    final class AdResultCallback extends HttpCallback {
        private AdResultCallback() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object result) {
            String json = (String) result;
            ApiAdResult homeResult = null;
            try {
                homeResult = JsonParser.parseAdResult(json);
                String type = homeResult.getData().getType();

                // Type "2" or any other type leaves interstitialAd unchanged. A parse failure or
                // missing data throws into the empty catch, which also keeps the previous value.
                if (type.equals("1")) {
                    MainActivity.this.interstitialAd = homeResult.getData().getInterstitial();
                } else if (type.equals("2")) {

                }

            } catch (Exception e) {

            }
        }

        @Override
        public void onError(Exception ex) {
        }

        @Override
        public void onFinish() {
        }
    }
}
