/*
 * Runs the splash screen. It drops a duplicate copy started from the launcher, styles and sizes
 * the layout, and may fire an asynchronous launch-ad request whose callback stores which ad path
 * applies. After a 2000 ms delay it reads that stored choice and either shows the own ad with a
 * 5-second countdown or moves straight on. The switch to the next screen always goes through
 * goToMainActivity, which works with onPause and onResume through isNavigationReady so navigation
 * happens only while the activity is resumed. Along the way setupLaunchFlow records policy state,
 * resets a preference on version change, counts launches and sets a channel badge.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.lolicam.entity.StickerInfo;
import com.belribex.macaronpink.R;

import java.util.HashMap;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
    public static WelcomeActivity instance;
    /**
     * Process-wide flag: onCreate sets it true before the launch-request check, and
     * onRequestPermissionsResult sets it true when request 1024 comes back with no denial.
     */
    public static boolean permissionsGranted = false;
    /**
     * Values written under this key are "true" and "false"; the delayed runnable also treats "" as
     * go-straight-on, and it branches on this stored value rather than on thirdAdEnabled.
     */
    public static String showThirdAdKey = "is_show_third_ad";
    /**
     * Two-step gate: goToMainActivity navigates only when this is already true and otherwise just
     * sets it; onPause clears it and onResume sets it, so a call made while paused is replayed on
     * resume.
     */
    public boolean isNavigationReady = false;
    private boolean thirdAdEnabled;
    /**
     * Own ad from the launch response; stays null unless the response type is "1", and only then
     * can the timer show it.
     */
    private ApiAdInfo launchAd;
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private Drawable backgroundDrawable;
    /**
     * Built on the thread that creates the activity, so posted runnables run there; it carries the
     * 2000 ms launch delay and the 5000 ms ad timeouts.
     */
    private Handler handler = new Handler();
    private boolean policyAccepted;
    private ImageView channelImage;
    private RelativeLayout bannerLayout;
    private RelativeLayout adLayout;
    private ViewGroup skipContainer;
    TextView countdownText;
    private SimpleDraweeView adImage;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // A copy that is not the task root and was started from the launcher or brought to front
        // finishes at once, e.g. tapping the icon while the app's task already exists, so no
        // second splash runs.
        if (!isTaskRoot() &&
                ((getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        getIntent().getAction().equals(Intent.ACTION_MAIN)) || (getIntent().getFlags() &
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            finish();
            return;
        }
        // Set only after the duplicate check, so a copy that finishes early never overwrites the
        // static reference; onDestroy clears it only while it is this copy's.
        instance = this;

        int sdkInt = Build.VERSION.SDK_INT;
        permissionsGranted = true;

        setContentView(R.layout.aj);

        // Loads policyAccepted before the request decision below; setupLaunchFlow reads it again.
        checkPrivacyPolicy();

        // The request goes out only when policyAccepted is false; otherwise the key becomes
        // "false" and launchAd stays null, so the timer goes straight on. The response is
        // asynchronous and only counts if LaunchCallback stores its result before the 2000 ms
        // timer reads the key.
        if (!policyAccepted && permissionsGranted && LoliCamApplication.isImageCacheEnabled()) {
            HomeRequest request = new HomeRequest(this);
            request.callback = new LaunchCallback();
            ApiConfig.post(ApiConfig.baseUrl + "lolicam/getLaunch.php", HomeRequest.buildParams(), request.callback);
        } else {
            thirdAdEnabled = false;
            AbTestHelper.putString(this, showThirdAdKey, "false");
        }
        // initViews must run before setupLaunchFlow, which uses channelImage and the ad views
        // looked up there.
        initViews();
        setupLaunchFlow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected final void initViews() {
        channelImage = (ImageView) findViewById(R.id.ep);

        rootLayout = (RelativeLayout) findViewById(R.id.it);

        backgroundDrawable = BackgroundBuilder.shape().gradient(GradientDrawable.Orientation.TOP_BOTTOM,
                getResources().getColor(R.color.hd),
                getResources().getColor(R.color.hc)
        ).build();
        rootLayout.setBackground(backgroundDrawable);

        contentLayout = (RelativeLayout) findViewById(R.id.h7);

        adLayout = (RelativeLayout) findViewById(R.id.a4);
        skipContainer = (ViewGroup) findViewById(R.id.cc);
        countdownText = (TextView) findViewById(R.id.k2);
        adImage = (SimpleDraweeView) findViewById(R.id.ka);
        bannerLayout = (RelativeLayout) findViewById(R.id.ah);
        // The banner spans the screen width at a 36:10 width-to-height ratio, e.g. 1080 px wide
        // gives 1080*10/36 = 300 px high.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) bannerLayout.getLayoutParams());
        layoutParams.width = screenWidth;
        layoutParams.height = (screenWidth * 10 / 36);
        bannerLayout.setLayoutParams(layoutParams);

        // The ad area starts fully transparent; the timer sets alpha to 1 only when an own ad is
        // shown.
        adLayout.setAlpha(0);
    }

    @Override
    protected final void setupLaunchFlow() {

        LoliCamApplication.fetchConfig();

        checkPrivacyPolicy();
        // Both branches call UserSettings.init before writing; only the stored boolean differs.
        if (policyAccepted) {
            UserSettings.init(this);
            UserSettings.setPolicyAccepted(true);
        } else {
            UserSettings.init(this);
            UserSettings.setPolicyAccepted(false);
        }

        AppPrefs.load(this);
        // savedVersion comes from AppPrefs.load just above; on a version change clearOnUpdateKey
        // is blanked and the new version stored, so this runs once per version.
        if (!LoliCamApplication.getAppVersion().equals(AppPrefs.savedVersion)) {
            AppPrefs.save(this, AppPrefs.clearOnUpdateKey, "");
            AppPrefs.save(this, AppPrefs.versionKey, LoliCamApplication.getAppVersion());
        }

        UserSettings.init(this);
        // Reads the stored launch count and writes it back plus one, e.g. 3 becomes 4 for this
        // launch.
        int launchCount = UserSettings.getLaunchCount();
        UserSettings.init(this);
        UserSettings.put(PrefKeys.launchCountKey, launchCount + 1);

        int defaultTime = 2000;
        // After defaultTime ms this picks the next step from launchAdSwitch and the stored
        // showThirdAdKey value; the LaunchCallback result takes part only if it was stored by
        // then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Any switch value other than "true", including null, skips the ad handling and
                // goes on.
                if (AppPrefs.launchAdSwitch != null && AppPrefs.launchAdSwitch.equals("true")) {
                    if (AbTestHelper.getString(WelcomeActivity.this, WelcomeActivity.showThirdAdKey).equals("true") && permissionsGranted && getResources().getBoolean(R.bool.s)) {
                        // Third-party ad: the resources are read, then the launch flow continues
                        getResources().getString(R.string.a5);
                        getResources().getString(R.string.a_);
                        new Object() {};
                        goToMainActivity();
                    }
                    // With the key "true", these three conditions together cover every combination
                    // of permissionsGranted and the R.bool.s value, so each case reaches
                    // goToMainActivity.
                    if (AbTestHelper.getString(WelcomeActivity.this, WelcomeActivity.showThirdAdKey).equals("true") && !permissionsGranted) {
                        goToMainActivity();
                    }
                    if (AbTestHelper.getString(WelcomeActivity.this, WelcomeActivity.showThirdAdKey).equals("true") && !getResources().getBoolean(R.bool.s)) {
                        goToMainActivity();
                    }

                    // Own-ad path: runs only when LaunchCallback stored an ad and the key is
                    // "false".
                    if (launchAd != null && AbTestHelper.getString(WelcomeActivity.this, WelcomeActivity.showThirdAdKey).equals("false")) {
                        adLayout.setAlpha(1);
                        skipContainer.setVisibility(View.GONE);
                        final ApiAdInfo adInfo = launchAd;
                        if (adInfo != null) {
                            // Counts down 5000 ms in 1000 ms ticks, showing R.string.bb plus the
                            // whole seconds left; integer division floors, so 4980 ms left shows
                            // 4.
                            CountDownTimer downTimer = new CountDownTimer(5000, 1000) {
                                @Override
                                public void onTick(long millisUntil) {
                                    countdownText.setText(getResources().getString(R.string.bb) + " " + millisUntil / 1000);
                                }

                                @Override
                                public void onFinish() {
                                    countdownText.setText(getResources().getString(R.string.bb) + " " + 0);
                                }
                            };

                            // 调用 CountDownTimer 对象的 start() 方法开始倒计时，计时将会回调 onTick 方法
                            downTimer.start();

                            adImage.setVisibility(View.VISIBLE);
                            // Fresco loads the ad image from its URL with animations set to
                            // autoplay, so an animated image plays without a separate start call.
                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(adInfo.getImage()));
                            controllerBuilder.setAutoPlayAnimations(true);
                            DraweeController draweeController = controllerBuilder.build();
                            adImage.setController(draweeController);
                            // Reported once when the ad is shown; the click and download paths
                            // report the same id and stat flag with other codes.
                            ResStatReporter.report(6, 1, adInfo.getId(), adInfo.getIsStatAd());
                            adImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The link type picks the action: "1" opens the link in
                                    // WebActivity, "2" hands it to any app for ACTION_VIEW, "3"
                                    // downloads it; any other value only reports the click.
                                    String linkType = adInfo.getLinkType();
                                    String link = adInfo.getLinkId();
                                    ResStatReporter.report(6, 2, adInfo.getId(), adInfo.getIsStatAd());
                                    StatisticsInfo statInfo = null;
                                    if ("1".equals(linkType)) {
                                        Intent intent = new Intent(WelcomeActivity.this, WebActivity.class);
                                        intent.putExtra("url", link);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.a5, R.anim.a6);
                                    } else if ("2".equals(linkType)) {
                                        Uri uri = Uri.parse(link);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        // If no app handles the URI, the exception is swallowed
                                        // and the click does nothing more.
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                    } else if ("3".equals(linkType)) {
                                        ResStatReporter.report(6, 3, adInfo.getId(), adInfo.getIsStatAd());
                                        statInfo = ResStatReporter.getStatisticsInfo(6, adInfo.getId());
                                        // The stat info goes with the download only when the ad's
                                        // stat flag is "1"; otherwise null is passed.
                                        if (!adInfo.getIsStatAd().equals("1")) {
                                            statInfo = null;
                                        }
                                        LoliCamApplication app = LoliCamApplication.instance;
                                        // With a null application instance the download is skipped
                                        // silently; a false enqueue result shows the R.string.g9
                                        // toast.
                                        if (app != null
                                                && !app.enqueueDownload(link, adInfo.getName(), adInfo.getMd5(), statInfo)) {
                                            Toast.makeText(
                                                    WelcomeActivity.this, getResources().getString(R.string.g9), Toast.LENGTH_SHORT
                                            ).show();
                                        }
                                    }
                                }
                            });
                            countdownText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Clicking the countdown shows 0 and posts another
                                    // goToMainActivity after 5000 ms; the navigation posted below
                                    // keeps its own timer.
                                    countdownText.setText(
                                            getResources().getString(R.string.bb) + " 0"
                                    );
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            goToMainActivity();
                                        }
                                    }, 5000);
                                }
                            });
                            // Leaves the own ad after 5000 ms, the same length as the countdown.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goToMainActivity();
                                }
                            }, 5000);
                        }

                    }

                    // No own ad stored while the key is "false", e.g. the request was not made in
                    // onCreate: go on at once.
                    if (launchAd == null && AbTestHelper.getString(WelcomeActivity.this, WelcomeActivity.showThirdAdKey).equals("false")) {
                        goToMainActivity();
                    }

                    // An empty stored value also goes straight on.
                    if (AbTestHelper.getString(WelcomeActivity.this, WelcomeActivity.showThirdAdKey).equals("")) {
                        goToMainActivity();
                    }
                } else {
                    goToMainActivity();
                }
            }
        }, defaultTime);

        // Maps channel names to badge drawables.
        HashMap<String, Integer> channelShoufaMap = new HashMap<>();
        channelShoufaMap.put("360store", R.drawable.shoufa_360store);
        channelShoufaMap.put("yingyongbao", R.drawable.shoufa_yingyongbao);
        channelShoufaMap.put("taobao", R.drawable.shoufa_taobao);
        channelShoufaMap.put("huawei", R.drawable.shoufa_huawei);

        try {
            int channelResId = 0;
            String channel = LoliCamApplication.getChannel();
            // The badge shows only for a non-empty channel when isStarter is true and the channel
            // has an entry. Unknown channels give 0 and leave the image as laid out.
            if (!TextUtils.isEmpty(channel) && LoliCamApplication.isStarter()) {
                Integer resId = channelShoufaMap.get(channel);
                channelResId = resId == null ? 0 : resId;
            }

            if (channelResId > 0) {
                channelImage.setVisibility(View.VISIBLE);
                channelImage.setBackgroundResource(channelResId);
            }
        } catch (Exception e) {
        }

        try {
            ImageView adImageView = (ImageView) findViewById(R.id.e8);
            ViewGroup.LayoutParams params = adImageView.getLayoutParams();
            params.width = screenWidth;
            // Sizes the image to the screen width at 975:609, e.g. 1080 px gives 1080*609/975 =
            // 674 px high after integer division; any failure, such as a missing view, is ignored.
            params.height = screenWidth * 609 / 975;
            adImageView.setLayoutParams(params);
        } catch (Exception e) {
        }

        // Looks the view up by tag inside the root layout; the animation starts only if such a
        // view exists.
        ImageView animView = (ImageView) this.findViewById(R.id.it).findViewWithTag("welcome_anim_img");
        if (animView != null) {
            ImageViewAnimator.start(animView, R.drawable.bl);
        }

        if ("macaronpink".equals("vaporCN")) {
            String url = ApiConfig.baseUrl + "vaporcam/getDynamicSticker.php";
            String timestamp = TimeUtil.currentTimestamp();
            url += "?appId=" + ApiConfig.appId;
            // sign is the md5 of appId, timestamp and appSecret concatenated in that order, and ts
            // carries that same timestamp.
            url += "&sign=" + SignUtil.md5(ApiConfig.appId + timestamp + ApiConfig.appSecret);
            url += "&ts=" + timestamp;
            url += "&appversion=" + LoliCamApplication.getAppVersion();
            url += "&osid=2";

            ApiConfig.get(url, new HttpCallback() {
                @Override
                public void onSuccess(Object data) {
                    String jsonResult = (String) data;
                    StickerInfo info = JsonParser.parse(jsonResult, StickerInfo.class);
                    StickerInfo.StickerList stickersList = info.getData();
                    // A null or empty list leaves the application's stickers unchanged.
                    if (stickersList != null) {
                        List<StickerInfo.Sticker> stickerList = stickersList.getList();
                        if (stickerList != null && stickerList.size() > 0) {
                            LoliCamApplication.instance.stickers = stickerList;
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }

    }

    private void checkPrivacyPolicy() {
        // policyAccepted takes the result of UserPrefs.isProUser given a boolean and two string
        // resources; onCreate and setupLaunchFlow each call this, so the value is read fresh each
        // time.
        policyAccepted = UserPrefs.isProUser(this,
                getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as),
                getResources().getString(R.string.au)
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasAllGranted = true;
        // Request 1024 counts as granted only if no result is -1, the platform's PERMISSION_DENIED
        // value; an empty result array counts as granted.
        if (requestCode == 1024) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == -1) {
                    hasAllGranted = false;
                    break;
                }
            }
            if (hasAllGranted) {
                permissionsGranted = true;
            } else {
                // A denial, like any other request code below, shows a toast with duration 1
                // (long), opens this app's settings page and finishes the splash.
                Toast.makeText(WelcomeActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", 1).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                finish();
            }
        } else {
            Toast.makeText(WelcomeActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", 1).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }

    }

    final class LaunchCallback extends HttpCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object data) {
            // Type "1" stores the own ad and writes "false"; type "2" writes "true"; any other
            // type leaves both unchanged. Parse errors, including a missing data object or type,
            // are swallowed and change nothing.
            String jsonResult = (String) data;
            try {
                ApiAdResult result = JsonParser.parseAdResult(jsonResult);
                String type = result.getData().getType();
                if (type.equals("1")) {
                    AbTestHelper.putString(WelcomeActivity.this, showThirdAdKey, "false");
                    thirdAdEnabled = false;
                    // 显示自有广告
                    launchAd = result.getData().getLaunch();
                } else if (type.equals("2")) {
                    thirdAdEnabled = true;
                    AbTestHelper.putString(WelcomeActivity.this, showThirdAdKey, "true");
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onFinish() {

        }

    }

    final void goToMainActivity() {
        // A call while the gate is closed only opens it; see isNavigationReady.
        if (!isNavigationReady) {
            isNavigationReady = true;
        } else {
            // The R.bool.k value chooses NavigationActivity or MainActivity; either way the splash
            // finishes so back does not return to it.
            if (getResources().getBoolean(R.bool.k)) {
                startActivity(new Intent(WelcomeActivity.this, NavigationActivity.class));
                finish();
            } else {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isNavigationReady = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A navigation requested while paused left the flag true, so it is replayed now; then the
        // gate is reopened for later calls.
        if (isNavigationReady) {
            goToMainActivity();
        }
        isNavigationReady = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and home presses so they cannot leave the splash; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
