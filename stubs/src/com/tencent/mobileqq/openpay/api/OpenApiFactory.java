// Stand-in for the QQ wallet SDK's com.tencent.mobileqq.openpay.api.OpenApiFactory.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

public class OpenApiFactory {
    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi(context, appId);
    }
}
