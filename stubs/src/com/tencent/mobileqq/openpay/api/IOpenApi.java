// Stand-in for the QQ wallet SDK's com.tencent.mobileqq.openpay.api.IOpenApi. There is no QQ app here:
// execApi plays the QQ app and answers at once, the way QQ does, with a VIEW intent to the request's
// callbackScheme (qwallet<appId>); the answer is retCode -1 (the user cancelled), so nothing is ever
// paid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

/**
 * Unlike the real interface, this is a class whose execApi takes only a PayApi and refuses one
 * lacking tokenId or callbackScheme, or with another appId.
 */
public class IOpenApi {
    private final Context context;
    private final String appId;

    IOpenApi(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public boolean execApi(PayApi api) {
        if (api.tokenId == null || api.callbackScheme == null || !appId.equals(api.appId)) {
            return false;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(api.callbackScheme + "://pay?retCode=-1&serialNumber="
                + api.serialNumber)).setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** Hands a result intent of the QQ app to the listener; false when it holds none. */
    public boolean handleIntent(Intent intent, IOpenApiListener listener) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || data.getQueryParameter("retCode") == null) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.retCode = Integer.parseInt(data.getQueryParameter("retCode"));
        response.retMsg = response.retCode == 0 ? "" : "not paid";
        listener.onOpenResponse(response);
        return true;
    }
}
