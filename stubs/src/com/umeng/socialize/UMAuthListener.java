// Stand-in for Umeng share's com.umeng.socialize.UMAuthListener (login/authorisation callbacks).
package com.umeng.socialize;

import com.belribex.lolicam.SocialPlatform;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SocialPlatform platform);

    void onComplete(SocialPlatform platform, int action, Map<String, String> data);

    void onError(SocialPlatform platform, int action, Throwable t);

    void onCancel(SocialPlatform platform, int action);
}
