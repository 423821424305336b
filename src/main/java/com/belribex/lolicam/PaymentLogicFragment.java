/*
 * The fragment owns one PayManager for its whole life, binding it in onAttach and releasing it in
 * onDestroy, and that manager's answers come back to onPaymentResult. The price request goes
 * straight to the backend, not through the manager. The listener is optional: every answer checks
 * it before use, and answers that come back after the fragment left its activity are dropped.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.belribex.anycam.entity.ProEdition;
import com.belribex.macaronpink.R;

/**
 * The pay screen's logic, a fragment without a view: loads the pro edition's price, pays an order
 * through the chosen channel and tells its listener. A paid answer returns RESULT_OK to the screen
 * that opened the paywall; any other answer is shown in a toast.
 */
public class PaymentLogicFragment extends Fragment {
    /** What the pay screens show of the logic's work. */
    public interface Listener {
        void onProEditionLoaded(ProEdition.ProEditionData proEditionData);

        /** The price could not be loaded. */
        void onDismiss();

        /** The payment did not go through: back to the choice of pay method. */
        void onRetry();

        /** Leaves the pay screen's current step; no logic step asks for it. */
        void onBack();

        void onPurchaseResult(int channel, int code, String msg);
    }

    /** What a pay screen asks of the logic. */
    public interface PayActionHandler {
        void startPayment();

        void onPayAction(int channel);

        void handleAction(int channel, String orderSource);
    }

    public Listener listener;
    /**
     * Created with the fragment, so the manager exists before onAttach binds it; its callback is
     * this fragment's onPaymentResult.
     */
    public final PayManager payManager = new PayManager(this::onPaymentResult);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        payManager.bind(context);
    }

    @Override
    public void onDestroy() {
        payManager.release(getContext());
        super.onDestroy();
    }

    /** Loads the price and the offered pay methods from lolicam/getProEdition.php. */
    public void requestProEdition() {
        ApiConfig.post(ApiConfig.baseUrl + "lolicam/getProEdition.php", AccountUtils.getRequestParams(), new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                // A body that does not parse leaves edition null and ends in onDismiss, like a
                // non-"0" code or missing data.
                ProEdition edition = null;
                try {
                    edition = JsonParser.parse((String) body, ProEdition.class);
                } catch (RuntimeException ignored) {
                }
                // Checked after parsing because the screen may have dropped its listener while the
                // request ran.
                if (listener == null) {
                    return;
                }
                if (edition != null && "0".equals(edition.getCode()) && edition.getData() != null) {
                    listener.onProEditionLoaded(edition.getData());
                } else {
                    listener.onDismiss();
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /** Creates the order and pays it through channel 1 (Alipay), 2 (QQ wallet) or 3 (WeChat Pay). */
    public void pay(int channel, String orderSource) {
        payManager.payOrder(getActivity(), channel, orderSource);
    }

    /** True when Google Play billing is set up. */
    public boolean checkPayReady() {
        return payManager.isGooglePlayReady();
    }

    private void onPaymentResult(int channel, int code, String msg) {
        Activity activity = getActivity();
        // Without an activity nothing is shown or returned, although PayManager has already set
        // pro on a SUCCESS.
        if (activity == null) {
            return;
        }
        if (code == PayChannel.SUCCESS) {
            activity.setResult(Activity.RESULT_OK);
        } else {
            // The code is used as an index into pay_results, so that array needs an entry at every
            // non-SUCCESS code value.
            Toast.makeText(activity, getResources().getStringArray(R.array.pay_results)[code], Toast.LENGTH_SHORT).show();
        }
        if (listener != null) {
            listener.onPurchaseResult(channel, code, msg);
            // Every answer but SUCCESS is followed by onRetry, after onPurchaseResult has seen it.
            if (code != PayChannel.SUCCESS) {
                listener.onRetry();
            }
        }
    }
}
