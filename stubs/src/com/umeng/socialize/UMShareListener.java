// Stand-in for Umeng share's com.umeng.socialize.UMShareListener (share result callbacks).
package com.umeng.socialize;

import com.belribex.lolicam.SocialPlatform;

public interface UMShareListener {
    void onStart(SocialPlatform platform);

    void onResult(SocialPlatform platform);

    void onError(SocialPlatform platform, Throwable t);

    void onCancel(SocialPlatform platform);
}
