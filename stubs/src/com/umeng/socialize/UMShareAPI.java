// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI. There is no platform app here: a login
// (getPlatformInfo) completes at once with a plain user of that platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Listeners run at once on the calling thread and never get onError or onCancel;
 * onSaveInstanceState and release do nothing, whereas the real API finishes some logins through
 * onActivityResult.
 */
public class UMShareAPI {
    private static final int ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;

    private static UMShareAPI api;
    static String appKey;

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (api == null) api = new UMShareAPI();
        return api;
    }

    /** Logs in to the platform and reports the user: keys "uid" and "name". */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> user = new HashMap<>();
        user.put("uid", platform.name().toLowerCase() + "_user");
        user.put("name", platform.name().toLowerCase() + " user");
        listener.onComplete(platform, ACTION_GET_PROFILE, user);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    /** Nothing is pending here: logins finish inside getPlatformInfo. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
