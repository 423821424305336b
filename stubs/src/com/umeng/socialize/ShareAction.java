// Stand-in for Umeng share's com.umeng.socialize.ShareAction: there is no platform app here, so a
// share is reported as sent to the chosen platform (onStart, then onResult) on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belribex.lolicam.ShareImage;
import com.belribex.lolicam.ShareVideo;
import com.belribex.lolicam.SocialPlatform;

public class ShareAction {
    private SocialPlatform platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SocialPlatform platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(ShareImage image) {
        return this;
    }

    public ShareAction withMedia(ShareVideo video) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final UMShareListener l = callback;
        final SocialPlatform p = platform;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                l.onResult(p);
            }
        });
    }
}
