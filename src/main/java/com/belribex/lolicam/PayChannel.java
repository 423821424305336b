/*
 * Each subclass owns one SDK handoff: purchase starts it, and report passes the outcome to the
 * manager together with the channel's id. Only the Google Play channel keeps state between calls:
 * bind connects to the billing service, release disconnects it, and handleActivityResult checks
 * the purchase returned to the activity. The other channels keep nothing between calls.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.android.vending.billing.IInAppBillingService;
import com.belribex.macaronpink.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * One pay method: hands an order to its pay SDK and reports the SDK's answer (SUCCESS, FAIL,
 * CANCEL or INVALID) to its PayManager. Alipay answers in place; WeChat and QQ answer through
 * PaymentCallbackActivity; Google Play through the activity result.
 */
public abstract class PayChannel {
    public static final int SUCCESS = 0, FAIL = 1, CANCEL = 2, INVALID = 3;
    final int id;
    /**
     * Must be set before purchase or handleActivityResult, because report calls it.
     */
    PayManager manager;

    PayChannel(int id) {
        this.id = id;
    }

    /** Starts paying: order is the server's order (JSON), or the Google Play payload. */
    abstract void purchase(Activity activity, String order) throws Exception;

    /** The answer of a screen started for a result; true when it was this channel's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    void bind(Context context) {
    }

    void release(Context context) {
    }

    final void report(int code, String msg) {
        manager.report(id, code, msg);
    }

    /** 1: the order string goes to Alipay, which answers with a resultStatus. */
    static final class Alipay extends PayChannel {
        Alipay() {
            super(PayManager.ALIPAY);
        }

        @Override
        void purchase(final Activity activity, String order) throws Exception {
            // Only the payInfo field is passed on; if it is missing, a JSONException leaves
            // purchase before any thread starts.
            final String payInfo = new JSONObject(order).getString("payInfo");
            final Handler main = new Handler(Looper.getMainLooper());
            // payV2 blocks until Alipay answers.
            new Thread(() -> {
                final String status = new PayTask(activity).payV2(payInfo, true).get("resultStatus");
                // Posted to the main thread. 9000 maps to SUCCESS, 6001 to CANCEL, and anything
                // else, a null status included, to FAIL; the raw status goes along as the message.
                main.post(() -> report("9000".equals(status) ? SUCCESS : "6001".equals(status) ? CANCEL : FAIL, status));
            }).start();
        }
    }

    /** 2: the order's token goes to the QQ app; its answer comes back to the qwallet scheme. */
    static final class QWallet extends PayChannel {
        QWallet() {
            super(PayManager.QQ_WALLET);
        }

        @Override
        void purchase(Activity activity, String order) throws Exception {
            JSONObject json = new JSONObject(order);
            PayApi api = new PayApi();
            api.appId = PayManager.QQ_APP_ID;
            api.serialNumber = json.getString("orderId");
            // The callback scheme is "qwallet" followed by the app id, so app id 123 gives
            // qwallet123.
            api.callbackScheme = "qwallet" + PayManager.QQ_APP_ID;
            api.tokenId = json.getString("payInfo");
            // false means the request never reached QQ, so the failure is reported at once; on
            // true the answer comes later, outside purchase.
            if (!OpenApiFactory.getInstance(activity, PayManager.QQ_APP_ID).execApi(api)) {
                report(FAIL, "QQ wallet refused the order");
            }
        }
    }

    /** 3: the order's prepay id goes to the WeChat app; its answer comes back to WXPayEntryActivity. */
    static final class WeChat extends PayChannel {
        WeChat() {
            super(PayManager.WECHAT);
        }

        @Override
        void purchase(Activity activity, String order) throws Exception {
            JSONObject json = new JSONObject(order);
            PayReq req = new PayReq();
            req.appId = PayManager.WECHAT_APP_ID;
            req.prepayId = json.getString("payInfo");
            // optString doesn't throw when the order has no sign, while payInfo is required and
            // throws when missing.
            req.sign = json.optString("sign");
            // A false from sendReq reports FAIL at once; otherwise the answer comes later, through
            // the WeChat callback.
            if (!WXAPIFactory.createWXAPI(activity, PayManager.WECHAT_APP_ID).sendReq(req)) {
                report(FAIL, "WeChat refused the order");
            }
        }
    }

    /**
     * 4: Google Play in-app billing (v3). A purchase counts only when its data is signed with the
     * key of the app's Play licence (R.string.as).
     */
    static final class GooglePlay extends PayChannel implements ServiceConnection {
        static final int REQUEST_CODE = 10001;
        /**
         * Null until the service connects, and again after a disconnect or release; isReady checks
         * it.
         */
        IInAppBillingService service;
        private Context context;

        GooglePlay() {
            super(PayManager.GOOGLE_PLAY);
        }

        @Override
        void bind(Context context) {
            // The application context is kept because the binding must be undone with the same
            // context that made it.
            this.context = context.getApplicationContext();
            // Binding is asynchronous: service stays null until onServiceConnected, so a purchase
            // right after bind reports billing unavailable.
            this.context.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND")
                    .setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        void release(Context context) {
            // The guard makes release without a bind, or a second release, skip the unbind.
            if (this.context != null) {
                this.context.unbindService(this);
                this.context = null;
            }
            service = null;
        }

        boolean isReady() {
            // Asks about billing API version 3 for in-app items; a response of 0 means supported.
            return service != null && service.isBillingSupported(3, context.getPackageName(), "inapp") == 0;
        }

        @Override
        void purchase(Activity activity, String payload) throws Exception {
            if (!isReady()) {
                report(FAIL, "billing unavailable");
                return;
            }
            JSONObject json = new JSONObject(payload);
            // The whole payload is sent as the developer payload, and its sku and type fields
            // choose the product.
            Bundle answer = service.getBuyIntent(3, activity.getPackageName(), json.getString("sku"), json.getString("type"), payload);
            int code = answer.getInt("RESPONSE_CODE");
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            if (code != 0 || buyIntent == null) {
                // Response 1 counts as CANCEL; any other non-zero code, or a missing intent,
                // counts as FAIL, so code 7 gives FAIL with the message "response 7".
                report(code == 1 ? CANCEL : FAIL, "response " + code);
                return;
            }
            // The result returns to the activity, which must forward it to handleActivityResult
            // with this request code.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        }

        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return false;
            }
            // Missing data counts as code 6, so it can never pass as success; a missing extra
            // reads as 0.
            int code = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
            if (resultCode == Activity.RESULT_OK && code == 0 && verify(data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                report(SUCCESS, data.getStringExtra("INAPP_PURCHASE_DATA"));
            } else {
                // A cancel, either RESULT_CANCELED or code 1, maps to CANCEL; anything else, such
                // as RESULT_OK with a signature that fails to verify, maps to FAIL.
                report(resultCode == Activity.RESULT_CANCELED || code == 1 ? CANCEL : FAIL, "response " + code);
            }
            // Returns true for every result with this request code, whatever the outcome.
            return true;
        }

        private boolean verify(String purchase, String signature) {
            try {
                Signature check = Signature.getInstance("SHA1withRSA");
                // The string resource is Base64-decoded into an X.509 RSA public key, and the
                // signature is checked as SHA1withRSA over the UTF-8 bytes of the purchase data.
                check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                        Base64.decode(context.getString(R.string.as), Base64.DEFAULT))));
                check.update(purchase.getBytes("UTF-8"));
                return check.verify(Base64.decode(signature, Base64.DEFAULT));
            } catch (Exception e) {
                // Any exception, such as a null signature or a malformed key, counts as not
                // verified.
                return false;
            }
        }
    }
}
