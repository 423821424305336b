// Stand-in for Umeng share's platform enum (com.umeng.socialize.bean.SHARE_MEDIA), under the name the app uses.
package com.belribex.lolicam;

public enum SocialPlatform { QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE }
