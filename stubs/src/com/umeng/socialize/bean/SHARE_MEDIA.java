// Stand-in for Umeng share's platform enum.
package com.umeng.socialize.bean;

/**
 * The real enum lists many more platforms.
 */
public enum SHARE_MEDIA { QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE }
