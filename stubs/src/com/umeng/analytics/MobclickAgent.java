// Stand-in for the Umeng analytics SDK entry (com.umeng.analytics.MobclickAgent): keeps the start configuration.
package com.umeng.analytics;

import android.content.Context;

/**
 * Unlike the real agent, this one keeps the configuration and counts or sends nothing.
 */
public class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL }

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channel;
        final EScenarioType type;

        public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType type) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
            this.type = type;
        }
    }

    static UMAnalyticsConfig config;

    public static void startWithConfigure(UMAnalyticsConfig cfg) {
        config = cfg;
    }
}
