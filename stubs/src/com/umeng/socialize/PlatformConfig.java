// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig: records the app keys per platform.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<SHARE_MEDIA, String[]> keys = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String secret) {
        keys.put(SHARE_MEDIA.WEIXIN, new String[]{appId, secret});
        keys.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{appId, secret});
    }

    public static void setQQZone(String appId, String key) {
        keys.put(SHARE_MEDIA.QQ, new String[]{appId, key});
        keys.put(SHARE_MEDIA.QZONE, new String[]{appId, key});
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        keys.put(SHARE_MEDIA.SINA, new String[]{key, secret, redirectUrl});
    }
}
