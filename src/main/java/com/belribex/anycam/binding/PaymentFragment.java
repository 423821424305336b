/*
 * Runs the pro-edition payment screen. onCreateView picks one of two layouts from the PROMO_KEY
 * argument and finds the child UI fragment by tag; for the regular layout it also records a
 * "pro_introduction" statistics event. attachLogic then adds a PaymentLogicFragment and relays
 * each of its callbacks to the chosen UI listener. The PayActionHandler methods show the loading
 * dialog and forward user actions to that logic fragment, and onActivityResult offers results to
 * the pay channels before checking the binding result. paymentLogic is assigned only inside
 * attachLogic, which both branches of onCreateView call, so the action methods depend on
 * onCreateView having run first.
 */
package com.belribex.anycam.binding;

import android.support.v4.app.FragmentManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belribex.anycam.entity.ProEdition;
import com.belribex.lolicam.BaseActivity;
import com.belribex.lolicam.BaseFragment;
import com.belribex.lolicam.HostActivity;
import com.belribex.lolicam.LoliCamApplication;
import com.belribex.lolicam.PayChannel;
import com.belribex.lolicam.PayManager;
import com.belribex.lolicam.PaymentLogicFragment;
import com.belribex.lolicam.StatisticsCache;
import com.belribex.lolicam.TimeUtil;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.macaronpink.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentFragment extends BaseFragment implements PaymentLogicFragment.PayActionHandler {
    /** Argument: true holds the promo picture (PaymentSubUIFragment), shown over another screen. */
    public static final String PROMO_KEY = "promo";
    /**
     * Created in attachLogic and stays null until onCreateView runs; every action method and
     * onActivityResult dereferences it.
     */
    private PaymentLogicFragment paymentLogic;
    /**
     * Looked up by tag on each onCreateView; finishPayment and onActivityResult reach the order
     * panel, bind hint and buy flow through it.
     */
    PaymentUIFragment uiFragment;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Missing arguments count as the regular, non-promo screen.
        boolean promo = getArguments() != null && getArguments().getBoolean(PROMO_KEY);
        View inflate = layoutInflater.inflate(promo ? R.layout.bp : R.layout.bo, viewGroup, false);
        this.uiFragment = (PaymentUIFragment) getChildFragmentManager().findFragmentByTag("PaymentUIFragment");
        // The promo's layout holds a PaymentSubUIFragment instead; it sends no paywall statistics.
        if (promo) {
            return attachLogic(inflate, (PaymentLogicFragment.Listener) getChildFragmentManager().findFragmentByTag("PaymentSubUIFragment"));
        }
        PaymentUIFragment paymentUIFragment = this.uiFragment;
        // getStringExtra returns null when the extra is absent, so both the UI fragment's source
        // and the event's source can be null.
        paymentUIFragment.source = getActivity().getIntent().getStringExtra("startActivityFrom");
        List<StatisticsInfo> arrayList = new ArrayList<>();
        StatisticsInfo statisticsBean = new StatisticsInfo();
        statisticsBean.setAppver(LoliCamApplication.getAppVersion());
        statisticsBean.setChannel(LoliCamApplication.getDeviceInfo().getAppChannel());
        // The network field uses the same flag that decides at the branch below whether the event
        // is uploaded now or stored.
        statisticsBean.setNetwork(LoliCamApplication.isImageCacheEnabled() ? "1" : "0");
        statisticsBean.setOsid("2");
        statisticsBean.setTs(TimeUtil.currentTimestamp());
        statisticsBean.setEvent("pro_introduction");
        statisticsBean.setSource(paymentUIFragment.source);
        arrayList.add(statisticsBean);
        if (LoliCamApplication.isImageCacheEnabled()) {
            paymentUIFragment.uploadStatistics(arrayList);
        } else {
            // When the flag is false, the event is appended to the list loaded from
            // StatisticsCache and the combined list is saved back.
            List<StatisticsInfo> cached = StatisticsCache.load(paymentUIFragment.getActivity());
            cached.addAll(arrayList);
            StatisticsCache.save(paymentUIFragment.getActivity(), cached);
        }
        return attachLogic(inflate, paymentUIFragment);
    }

    /** Adds the logic fragment; each of its answers hides the loading dialog and goes to ui. */
    private View attachLogic(View inflate, final PaymentLogicFragment.Listener ui) {
        this.paymentLogic = new PaymentLogicFragment();
        // Every callback hides the loading dialog before forwarding, so the dialog shown by
        // startPayment or handleAction closes whichever answer arrives.
        this.paymentLogic.listener = new PaymentLogicFragment.Listener() {
            @Override
            public final void onProEditionLoaded(ProEdition.ProEditionData proEditionData) {
                hideLoading();
                ui.onProEditionLoaded(proEditionData);
            }

            @Override
            public final void onDismiss() {
                hideLoading();
                ui.onDismiss();
            }

            @Override
            public final void onRetry() {
                hideLoading();
                ui.onRetry();
            }

            @Override
            public final void onBack() {
                hideLoading();
                ui.onBack();
            }

            @Override
            public final void onPurchaseResult(int i, int i2, String str) {
                hideLoading();
                ui.onPurchaseResult(i, i2, str);
            }
        };
        // The logic fragment is added with no view to the activity's manager under the tag
        // "PaymentLogicFragment", not to this fragment's child manager.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().add(this.paymentLogic, "PaymentLogicFragment").commit();
        try {
            // Runs the add immediately so the logic fragment is attached before the first action
            // uses it; an IllegalStateException is swallowed, which leaves the add pending.
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
        }
        return inflate;
    }

    @Override
    public final void startPayment() {
        showLoading();
        // The answer comes back through the listener from attachLogic, which hides the dialog
        // shown just above.
        this.paymentLogic.requestProEdition();
    }

    @Override
    public final void onPayAction(int i) {
        handleAction(i, null);
    }

    @Override
    public final void handleAction(int i, String str) {
        showLoading();
        PaymentLogicFragment logic = this.paymentLogic;
        // Codes 1 to 3 are passed unchanged to pay, with str being null when the call came from
        // onPayAction. Code 4 shows a short toast (length 0) when the flag is false; otherwise, if
        // checkPayReady passes, it buys through channel 4 with a fixed non-consumable in-app
        // "premium" SKU.
        switch (i) {
            case 1:
                logic.pay(1, str);
                return;
            case 2:
                logic.pay(2, str);
                return;
            case 3:
                logic.pay(3, str);
                return;
            case 4:
                if (!LoliCamApplication.isImageCacheEnabled()) {
                    Toast.makeText(logic.getContext(), R.string.db, 0).show();
                    return;
                } else if (logic.checkPayReady()) {
                    logic.payManager.purchase(logic.getActivity(), 4, "{\"sku\":\"premium\",\"type\":\"inapp\",\"consumable\":false}");
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Give every pay channel a chance to handle the result first
        PayManager payManager = this.paymentLogic.payManager;
        // Walks the channels by position, reading each key and then its channel, and stops at the
        // first channel that reports handling the result.
        int size = payManager.channels.size();
        boolean handled = false;
        for (int index = 0; index < size; index++) {
            int key = payManager.channels.keyAt(index);
            PayChannel channel = payManager.channels.get(key);
            if (channel != null && channel.handleActivityResult(i, i2, intent)) {
                handled = true;
                break;
            }
        }
        // A result taken by a channel shows the loading dialog and skips the binding check.
        if (handled) {
            showLoading();
            return;
        }
        // Result type 1 refreshes the bind hint and then starts buying; type 2 closes via
        // finishPayment; any other value does nothing.
        i = BindingActivity.getResultType(i, intent);
        if (i == 1) {
            this.uiFragment.refreshBindHint();
            this.uiFragment.buy();
        } else if (i == 2) {
            finishPayment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the loading dialog from staying up when the screen is left mid-request.
        hideLoading();
    }

    /**
     * When the order panel is visible (0 is View.VISIBLE), the first call only hides it and a
     * later call finishes the activity with the exit transition; the result is always true.
     */
    public final boolean finishPayment() {
        PaymentUIFragment paymentUIFragment = this.uiFragment;
        if (paymentUIFragment.orderPanel.getVisibility() == 0) {
            paymentUIFragment.hideOrderPanel();
            return true;
        }
        paymentUIFragment.getActivity().finish();
        paymentUIFragment.getActivity().overridePendingTransition(R.anim.u, R.anim.v);
        return true;
    }

    private void showLoading() {
        // Hosts that are null or are not a BaseActivity get no dialog; hideLoading below applies
        // the same check.
        HostActivity activity = getHostActivity();
        if (activity != null && (activity instanceof BaseActivity)) {
            ((BaseActivity) activity).showLoading();
        }
    }

    final void hideLoading() {
        HostActivity activity = getHostActivity();
        if (activity != null && (activity instanceof BaseActivity)) {
            ((BaseActivity) activity).hideLoading();
        }
    }
}
