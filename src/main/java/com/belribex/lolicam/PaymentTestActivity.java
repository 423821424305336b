/*
 * Test screen with three buttons that each start a payment through PaymentManager, on channels 1,
 * 2 and 3. The manager is initialized in onCreate after the button listeners are wired, and
 * released in onDestroy before the base teardown. When PaymentManager reports back through
 * onPaymentResult, the channel and result code become a short message shown in a PopupDialog.
 */
package com.belribex.lolicam;

import android.os.Bundle;
import android.view.View;

import com.belribex.macaronpink.R;

public class PaymentTestActivity extends BaseActivity implements
        View.OnClickListener,
        PaymentManager.Callback {

    /**
     * One manager lives as long as the activity; pay is only valid between init in onCreate and
     * release in onDestroy.
     */
    private PaymentManager paymentManager = new PaymentManager();
    private PopupDialog resultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);

        initData();

        // initialize payment manager
        paymentManager.init(this, this);
    }

    @Override
    protected final void initData() {
        findViewById(R.id.b0).setOnClickListener(this);
        findViewById(R.id.bc).setOnClickListener(this);
        findViewById(R.id.bf).setOnClickListener(this);
    }

    /**
     * Left empty, so this screen performs no integrity check.
     */
    @Override
    protected final void checkAppIntegrity() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the manager lets go of this activity while it is
        // still intact.
        paymentManager.release(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // The three buttons map to channel numbers 1, 2 and 3, which onPaymentResult turns back
        // into labels.
        if (id == R.id.b0) {
            paymentManager.pay(this, 1);
        } else if (id == R.id.bc) {
            paymentManager.pay(this, 2);
        } else if (id == R.id.bf) {
            paymentManager.pay(this, 3);
        }
    }

    @Override
    public final void onPaymentResult(int channel, int code, String data) {
        // An unknown channel gets no label, so the message is just the result text.
        String channelStr = "";
        if (channel == 1) {
            channelStr = "支付宝: ";
        } else if (channel == 2) {
            channelStr = "QQ钱包: ";
        } else if (channel == 3) {
            channelStr = "微信支付: ";
        }

        String msg = channelStr;
        // Codes 0 to 3 become SUCCESS, FAIL, CANCEL and INVALID; channel 2 with code 2 gives its
        // label followed by CANCEL. Any other code leaves only the label.
        switch (code) {
            case 0:
                msg += "SUCCESS";
                break;
            case 1:
                msg += "FAIL";
                break;
            case 2:
                msg += "CANCEL";
                break;
            case 3:
                msg += "INVALID";
                break;
        }

        // Every result builds a new dialog; the field keeps only the latest one.
        resultDialog = new PopupDialog(this, msg, null, getString(R.string.av));
        resultDialog.show();
    }
}
