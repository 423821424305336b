// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig: records the app keys per platform.
package com.umeng.socialize;

import com.belribex.lolicam.SocialPlatform;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<SocialPlatform, String[]> keys = new EnumMap<>(SocialPlatform.class);

    public static void setWeixin(String appId, String secret) {
        keys.put(SocialPlatform.WEIXIN, new String[]{appId, secret});
        keys.put(SocialPlatform.WEIXIN_CIRCLE, new String[]{appId, secret});
    }

    public static void setQQZone(String appId, String key) {
        keys.put(SocialPlatform.QQ, new String[]{appId, key});
        keys.put(SocialPlatform.QZONE, new String[]{appId, key});
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        keys.put(SocialPlatform.SINA, new String[]{key, secret, redirectUrl});
    }
}
