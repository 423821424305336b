/*
 * Gathers device facts in one call to create, which reads build constants, ActivityManager,
 * display metrics, configuration and package info into public fields. The fields are written only
 * there, apart from appChannel, which create never sets and which has its own setter. A few
 * getters expose the values sent elsewhere.
 */
package com.belribex.lolicam.entity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Facts about this device, screen and app build, taken once at start (sent with feedback and
 * requests).
 */
public class DeviceInfo {
    public String uuid, brand, model, manufacturer, platformVersion, abi, supportedAbis, glesVersion,
            wxh, screenSizeDesc, screenAspectDesc, language, region, appVersion, appChannel, uid, uname;
    public int apiLevel, largeMemory, width, height, densityDpi, screenSizeFlag, screenAspectFlag, cpuCores;
    public long maxMemory, memory;
    public float density;

    public static DeviceInfo create(Context context, String uid, String uname) {
        DeviceInfo d = new DeviceInfo();
        // ANDROID_ID read from secure settings, a per-device string.
        d.uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        d.brand = Build.BRAND;
        d.model = Build.MODEL;
        d.manufacturer = Build.MANUFACTURER;
        d.platformVersion = Build.VERSION.RELEASE;
        d.apiLevel = Build.VERSION.SDK_INT;
        // The first entry is the preferred ABI. An empty array gives "" instead of an index error,
        // and supportedAbis then also becomes "".
        d.abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        d.supportedAbis = TextUtils.join(",", Build.SUPPORTED_ABIS);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        d.glesVersion = am.getDeviceConfigurationInfo().getGlEsVersion();
        // Heap limit in megabytes for apps that ask for a large heap. Below, memory is total RAM
        // in bytes and maxMemory is this process's heap limit in bytes.
        d.largeMemory = am.getLargeMemoryClass();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        d.memory = mi.totalMem;
        d.maxMemory = Runtime.getRuntime().maxMemory();
        d.cpuCores = Runtime.getRuntime().availableProcessors();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        d.width = dm.widthPixels;
        d.height = dm.heightPixels;
        // Pixel size as text; for example, 1080 and 2340 give "1080x2340".
        d.wxh = d.width + "x" + d.height;
        d.density = dm.density;
        d.densityDpi = dm.densityDpi;
        Configuration conf = context.getResources().getConfiguration();
        // The masked size value is 0 to 4 for undefined through xlarge and indexes the name array
        // directly, so 3 picks "large".
        d.screenSizeFlag = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        d.screenSizeDesc = new String[]{"undefined", "small", "normal", "large", "xlarge"}[d.screenSizeFlag];
        d.screenAspectFlag = conf.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        // The long bits are LONG_YES or LONG_NO; any other value, such as 0, reads as "undefined".
        d.screenAspectDesc = d.screenAspectFlag == Configuration.SCREENLAYOUT_LONG_YES ? "long"
                : d.screenAspectFlag == Configuration.SCREENLAYOUT_LONG_NO ? "notlong" : "undefined";
        Locale locale = conf.getLocales().get(0);
        d.language = locale.getLanguage();
        d.region = locale.getCountry();

        // A failed package lookup is swallowed and leaves appVersion null; the rest of the object
        // is still returned.
        try {
            d.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        d.uid = uid;
        d.uname = uname;
        return d;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getWxH() {
        return wxh;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public int getWidth() {
        return width;
    }
}
