/*
 * Sets up process-wide services when the app process starts and exposes static accessors over
 * them. onCreate runs in a fixed order: publish the static instance, pick the locale, initialise
 * ApiConfig, and collect device info with its channel. It then creates a thread pool and the image
 * cache, configures and starts Fresco, and finally sets up analytics, social sharing, error
 * logging with build tags, and activity lifecycle logging. The static getters read DeviceInfo or
 * StarterInfoProvider, so they need onCreate to have run. fetchConfig posts a signed config
 * request, and enqueueDownload queues apk downloads through a lazily created Downloader.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import android.support.multidex.MultiDex;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Suppliers;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.belribex.lolicam.entity.DeviceInfo;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.lolicam.entity.StickerInfo;
import com.belribex.macaronpink.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoliCamApplication extends Application {

    /**
     * Assigned first thing in onCreate. The static helpers below that use it, such as getChannel
     * and fetchConfig, need onCreate to have run.
     */
    public static LoliCamApplication instance;

    /**
     * Created in onCreate; null before that.
     */
    public Executor executor = null;
    List<StickerInfo.Sticker> stickers;
    public boolean ready = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so classes in secondary dex files can load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // This resource flag also picks the analytics and share keys below and is logged as the
        // isGP tag.
        boolean isRealCartoon = getResources().getBoolean(R.bool.h);

        // LocaleHelper is configured with these three locales; init must come before apply.
        LocaleHelper.Config config = new LocaleHelper.Config(new Locale[]{LocaleHelper.DEFAULT_LOCALE, LocaleHelper.ALT_LOCALE_1, LocaleHelper.ALT_LOCALE_2});
        LocaleHelper.init(config);

        //load locale
        if("com.belribex.lolicam".equals(LoliCamApplication.instance.getPackageName())
                || "com.belribex.vapor".equals(LoliCamApplication.instance.getPackageName())
                || "com.cameras.sphoto".equals(LoliCamApplication.instance.getPackageName())
                || "com.cameraapp.beautyeditor".equals(LoliCamApplication.instance.getPackageName())
                || "com.cameraapp.stickereditor".equals(LoliCamApplication.instance.getPackageName())) {
            // The five listed package names call apply with null; every other package is pinned to
            // DEFAULT_LOCALE.
            LocaleHelper.apply(this, null);
        } else {
            LocaleHelper.apply(this, LocaleHelper.DEFAULT_LOCALE);
        }

        // Must run before anything builds request urls from ApiConfig.baseUrl.
        ApiConfig.init(this);

        this.getResources().getString(R.string.a5);
        // Device info starts from two empty strings. Its channel comes from StarterInfoProvider,
        // which reads instance, so instance has to be assigned before this point.
        deviceInfo = DeviceInfo.create(this, "", "");
        deviceInfo.setAppChannel(getChannel());

        // Runs 20 core threads; tasks beyond them wait in an unbounded LinkedBlockingQueue, and
        // idle extra threads time out after 10 seconds.
        executor = new ThreadPoolExecutor(20, 200, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        // isImageCacheEnabled reads this cache, so it must be initialised before any caller uses
        // it.
        ImageCache.init(this);

        String imgCachePath = StoragePathUtil.getStorageDir(this).getAbsolutePath() + "/imageloader";
        File cacheLocation = new File(imgCachePath);
        // mkdirs creates any missing parents; its result is not checked, and an existing directory
        // is fine.
        cacheLocation.mkdirs();

        // 图片磁盘缓存配置
        // 104857600 is 100 × 1024 × 1024.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this).setBaseDirectoryPath(cacheLocation)
                .setBaseDirectoryName("fresco_cache").setMaxCacheSize(104857600L).build();

        // Without mounted external storage, the cache moves to a directory under the app's data
        // folder. This config sets no max size, so Fresco's own default applies.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File temp = new File("/data/data/" + this.getPackageName() + "/temp/photo");
            if(!temp.exists()) temp.mkdir();
            diskCacheConfig = DiskCacheConfig.newBuilder(this).setBaseDirectoryPath(temp)
                    .setBaseDirectoryName("fresco_cache").build();
        }

        // 位图内存缓存参数
        MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(52428800, 50, 52428800, 40, 2073600);

        // 图片管线配置并初始化
        // The same disk cache config is assigned to both caches. Buffer memory chunks and no
        // native code let the pipeline decode on any JVM host.
        ImagePipelineConfig.Builder pipelineBuilder = ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setSmallImageDiskCacheConfig(diskCacheConfig)
                .setBitmapMemoryCacheParamsSupplier(Suppliers.of(bitmapCacheParams))
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        pipelineBuilder.experiment().setNativeCodeDisabled(true);
        // With native code off there is no library for SoLoader to load: its no-op mode keeps
        // Fresco.initialize from looking for the app's native library dir (a JVM host has none).
        SoLoader.setInTestMode();
        // Builds the pipeline from the settings above. The bitmap memory cache holds 52428800
        // bytes (50 × 1024 × 1024) in at most 50 entries, plus an eviction queue of the same byte
        // size with 40 entries, and each entry is capped at 2073600 bytes.
        Fresco.initialize(this, pipelineBuilder.build());

        String offical = "";
        // R.bool.h picks one of two string resources as the analytics app key; the share API below
        // makes the same choice.
        if(getResources().getBoolean(R.bool.h)){
            offical = this.getString(R.string.gq);
        }
        else {
            offical = this.getString(R.string.gp);
        }
        MobclickAgent.UMAnalyticsConfig eventConfig = new MobclickAgent.UMAnalyticsConfig(
                this,
                offical,
                getChannel(),
                MobclickAgent.EScenarioType.E_UM_NORMAL
        );
        // Analytics starts with the channel from StarterInfoProvider and the normal scenario type.
        MobclickAgent.startWithConfigure(eventConfig);

        // 友盟社交登录
        UMShareAPI.init(this, getResources().getBoolean(R.bool.h) ? getString(R.string.gq) : getString(R.string.gp));
        // get is called once after init; the three platform keys that follow all come from string
        // resources.
        UMShareAPI.get(this);
        PlatformConfig.setWeixin(getResources().getString(R.string.gw), getResources().getString(R.string.gx));
        PlatformConfig.setQQZone(getResources().getString(R.string.gr), getResources().getString(R.string.gs));
        PlatformConfig.setSinaWeibo(getResources().getString(R.string.gu), getResources().getString(R.string.gv), "http://sns.whalecloud.com");

        // init takes a key resource and the channel, and start runs before any putTag or log call
        // below.
        ErrorLogger.init(this, getResources().getString(R.string.b1), LoliCamApplication.getChannel());
        ErrorLogger.start();

        // Fixed build-metadata tags are attached to error reports, plus the resource flag as isGP.
        ErrorLogger.putTag(this, "buildTime", "2018-10-22T15:22:52.813+0800");
        ErrorLogger.putTag(this, "buildGitSha", "1b8e800b");
        ErrorLogger.putTag(this, "buildUser", "builduser");
        ErrorLogger.putTag(this, "isGP", String.valueOf(isRealCartoon));

        // App-level events are logged at debug level and activity lifecycle events at info level.
        // The crashActivity tag holds the last activity, marked [fg] on resume and [bg] on pause,
        // and becomes "background" when the app exits, so an error report shows where the user
        // was.
        activityCallbacks = new AppLifecycleCallbacks() {
            @Override
            public void onAppEnter(Activity activity) {
                super.onAppEnter(activity);
                ErrorLogger.logDebug("AppPageEvent", "onAppEnter: " + activity.getClass().getName());
            }

            @Override
            public void onAppResume(Activity activity, boolean topApp) {
                super.onAppResume(activity, topApp);
                ErrorLogger.logDebug("AppPageEvent", "onAppResume: " + activity.getClass().getName());
            }

            @Override
            public void onAppPause(Activity activity, boolean topApp) {
                super.onAppPause(activity, topApp);
                ErrorLogger.logDebug("AppPageEvent", "onAppPause: " + activity.getClass().getName());
            }

            @Override
            public void onHomePressed() {
                super.onHomePressed();
                ErrorLogger.logDebug("AppPageEvent", "onHomePressed");
            }

            @Override
            public void onAppExit(Activity activity) {
                super.onAppExit(activity);
                ErrorLogger.logDebug("AppPageEvent", "onAppExit: " + activity.getClass().getName());
                ErrorLogger.putTag(activity, "crashActivity", "background");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                ErrorLogger.logInfo("AppPageEvent", "onActivityCreated: " + activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                ErrorLogger.logInfo("AppPageEvent", "onActivityStarted: " + activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                ErrorLogger.logInfo("AppPageEvent", "onActivityResumed: " + activity.getClass().getName());
                ErrorLogger.putTag(activity, "crashActivity", "[fg]" + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                ErrorLogger.logInfo("AppPageEvent", "onActivityPaused: " + activity.getClass().getName());
                ErrorLogger.putTag(activity, "crashActivity", "[bg]" + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                ErrorLogger.logInfo("AppPageEvent", "onActivityStopped: " + activity.getClass().getName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                ErrorLogger.logInfo("AppPageEvent", "onActivityDestroyed: " + activity.getClass().getName());
            }
        };
        // The callbacks are kept in the static field for the life of the process.
        registerActivityLifecycleCallbacks(activityCallbacks);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is reapplied after configuration changes such as a system language switch.
        LocaleHelper.onConfigurationChanged(this, newConfig);
    }

    private static AppLifecycleCallbacks activityCallbacks;

//////////////////////////////// Begin Getter & Setter ////////////////////////////////

    private static DeviceInfo deviceInfo;

    /**
     * Null until onCreate builds it; the getters below dereference it, so calling them earlier
     * throws NullPointerException.
     */
    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Both this and getChannel go through instance, so they need onCreate to have run.
     */
    public static boolean isStarter() {
        return StarterInfoProvider.get(instance).isStarter();
    }

    public static String getChannel() {
        return StarterInfoProvider.get(instance).getChannel();
    }

    public static String getAppVersion() {
        return deviceInfo.getAppVersion();
    }

    public static String getScreenSize() {
        return deviceInfo.getWxH();
    }

    public static String getBrand() {
        return deviceInfo.getBrand();
    }

    public static String getModel() {
        return deviceInfo.getModel();
    }

    public static int getScreenWidth() {
        return deviceInfo.getWidth();
    }

    public static void fetchConfig() {
        ConfigFetcher fetcher = new ConfigFetcher();
        // The callback is an inner class of the fetcher, created with fetcher.new, so it handles
        // the response with that fetcher's state.
        fetcher.callback = fetcher.new ConfigCallback();
        String url = ApiConfig.baseUrl + "cameraSeries/getConfig.php";
        String ts = TimeUtil.currentTimestamp();
        String chn = getChannel();
        Map<String, String> postParams = new HashMap<>();
        postParams.put("ts", ts);
        postParams.put("appId", ApiConfig.appId);
        postParams.put("chn", chn);
        postParams.put("device", DeviceUtils.getDeviceId(instance, "com.belribex"));
        // Pro status is added before signing, and the timestamp given to sign matches the ts
        // param.
        UserPrefs.attachProStatus(instance, postParams);
        ApiConfig.sign(postParams, ts);
        ApiConfig.post(url, postParams, fetcher.callback);
    }

    public static boolean isImageCacheEnabled() {
        // Reads the state set up by ImageCache.init in onCreate.
        return ImageCache.isEnabled();
    }

//////////////////////////////// End Getter & Setter ////////////////////////////////



//////////////////////////////// Begin 模块 ////////////////////////////////


    /**
     * 下载apk
     */
    private Downloader downloader;

    /**
     * Returns true only when the task, queried right after queuing, already reports
     * STATUS_SUCCESSFUL; a null task gives false. A null or empty name leaves the file name null;
     * otherwise ".apk" is appended, so "cam" becomes "cam.apk".
     */
    public boolean enqueueDownload(String url, String subPath, String name, Object statisObj){
        // Created on first use and reused for every later download.
        if(downloader == null){
            downloader = new Downloader(this);
        }

        String fileName = null;
        if(!TextUtils.isEmpty(name)){
            fileName = name + ".apk";
        }

        Downloader currentDownloader = downloader;
        long id = currentDownloader.taskManager.enqueue(url, subPath, null, fileName);

        // The match is by simple class name only. A matching object is tagged with the task id and
        // queued in ResStatReporter.pendingStatistics, which is created on first use.
        if(statisObj != null && statisObj.getClass().getSimpleName().equals(StatisticsInfo.class.getSimpleName())){
            StatisticsInfo statisticsInfo = (StatisticsInfo) statisObj;
            if(ResStatReporter.pendingStatistics == null){
                ResStatReporter.pendingStatistics = new ArrayList<>();
            }

            // The statistics object stores the download id before it joins the pending list.
            statisticsInfo.setId(id);
            ResStatReporter.pendingStatistics.add(statisticsInfo);
        }

        DownloadQueue.Task task = currentDownloader.taskManager.query(id);
        // 状态 8 为下载成功
        return task != null && task.status == DownloadQueue.STATUS_SUCCESSFUL;
    }

//////////////////////////////// End 模块 ////////////////////////////////
}
