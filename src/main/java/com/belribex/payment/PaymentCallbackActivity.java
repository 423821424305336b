/*
 * Receives payment result intents, both at launch and when the activity is re-entered, and picks
 * one of two result handlers by the intent's URI scheme. It passes the intent and a matching
 * callback to that handler's api, then closes the activity. Each handler is created on first use
 * and kept in a field for reuse.
 */
package com.belribex.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belribex.lolicam.PayResultHandler;
import com.belribex.lolicam.PayResultCallback;
import com.belribex.lolicam.QWalletResultHandler;
import com.belribex.lolicam.QWalletResultCallback;

public class PaymentCallbackActivity extends Activity{
    private PayResultHandler payResultHandler;
    private QWalletResultHandler qwalletResultHandler;
    @Override
    public void onCreate(Bundle datas) {
        super.onCreate(datas);
        handleIntent(getIntent());
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent makes later getIntent calls return this intent instead of the
        // original launch intent.
        setIntent(intent);
        handleIntent(intent);
    }
    private void handleIntent(Intent intent) {
        // Intents with a "qwallet" scheme come back from QQ Wallet; all others go to the default pay handler
        if (intent.getScheme()!=null&&intent.getScheme().startsWith("qwallet")){
            if (qwalletResultHandler == null) {
                qwalletResultHandler = new QWalletResultHandler(this);
            }
            qwalletResultHandler.api.handleIntent(intent, new QWalletResultCallback(qwalletResultHandler));
            // Finishing right after dispatch means the activity never stays on screen; any result
            // reaches the app through the callback.
            finish();
        }else {
            if (payResultHandler == null) {
                payResultHandler = new PayResultHandler(this);
            }
            payResultHandler.api.handleIntent(intent, new PayResultCallback(payResultHandler));
            finish();
        }

    }
}
