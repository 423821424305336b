// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.openapi.IWXAPI. There is no WeChat app here:
// sendReq plays the WeChat app and answers at once, the way WeChat does, by starting the app's
// <package>.wxapi.WXPayEntryActivity with the result; the answer is -2 (the user cancelled), so
// nothing is ever paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Unlike the real interface, this is a class whose sendReq takes only a PayReq and refuses one
 * with no prepayId or with a different appId.
 */
public class IWXAPI {
    private static final String ERR_CODE = "_wxapi_baseresp_errcode", ERR_STR = "_wxapi_baseresp_errstr";
    private final Context context;
    final String appId;

    IWXAPI(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public boolean sendReq(PayReq req) {
        if (req.prepayId == null || !appId.equals(req.appId)) {
            return false;
        }
        context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ERR_CODE, BaseResp.ERR_USER_CANCEL).putExtra(ERR_STR, "not paid"));
        return true;
    }

    /** Hands a result intent of the WeChat app to the handler; false when it holds none. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ERR_COMM);
        resp.errStr = intent.getStringExtra(ERR_STR);
        handler.onResp(resp);
        return true;
    }
}
