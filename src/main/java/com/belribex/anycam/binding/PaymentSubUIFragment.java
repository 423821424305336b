/*
 * Shows a promotional pro picture with an inline payment panel inside its parent PaymentFragment.
 * onAttach takes the parent as the PayActionHandler, and for non-pro users onCreateView posts a
 * request whose ProPicCallback loads the picture and installs its click handler. A click before
 * any pro-edition data has arrived disables the picture and asks the parent to start payment. Once
 * onProEditionLoaded has stored the data, a click either sends pay action 4 or animates the two
 * panels in, depending on a boolean resource. Panel visibility is set in onAnimationEnd from the
 * four animations, and the three payment buttons send action codes 1 to 3.
 */
package com.belribex.anycam.binding;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.anycam.entity.ProEdition;
import com.belribex.lolicam.AbTestHelper;
import com.belribex.lolicam.ApiConfig;
import com.belribex.lolicam.BaseFragment;
import com.belribex.lolicam.EventTracker;
import com.belribex.lolicam.EventTracker2;
import com.belribex.lolicam.ExperimentKeys;
import com.belribex.lolicam.HomeRequest;
import com.belribex.lolicam.HttpCallback;
import com.belribex.lolicam.JsonParser;
import com.belribex.lolicam.LoliCamApplication;
import com.belribex.lolicam.PaymentLogicFragment;
import com.belribex.lolicam.UserPrefs;
import com.belribex.lolicam.entity.ProPicResult;
import com.belribex.macaronpink.R;

public class PaymentSubUIFragment extends BaseFragment implements OnClickListener, AnimationListener, PaymentLogicFragment.Listener {
    /**
     * Preference key for the running count of picture clicks, written through AbTestHelper in the
     * click handler.
     */
    public static String MAIN_PRO_PICS_CLICK_KEY = "mainpropicsclick";
    /**
     * Preference key under which the clicked picture's id is saved on each click.
     */
    public static String MAIN_PRO_PICS_ID_KEY = "mainpropicsimagidsave";
    private TextView descriptionView;
    private Animation hideMainPanelAnim;
    private Animation hideSubPanelAnim;
    /**
     * Computed once in onCreateView; when true no picture request is sent, so the picture never
     * receives a click handler.
     */
    private boolean isPremium;
    View mainPanel;
    private TextView priceView;
    private View wechatPayRow;
    private View qqPayRow;
    private View alipayRow;
    /**
     * Set from the parent in onAttach and cleared in onDestroyView, which is why every use checks
     * for null first.
     */
    PaymentLogicFragment.PayActionHandler payCallback;
    String proPicId;
    /**
     * Only onSuccess acts; onStart, onError and onFinish are empty, so a failed request leaves the
     * picture blank and unclickable.
     */
    final class ProPicCallback extends HttpCallback {
        private ProPicCallback() {
        }

        @Override
        public final void onSuccess(Object obj) {
            // A null parse result skips everything, leaving the picture without a controller or
            // click handler.
            ProPicResult proPicResult = JsonParser.parse((String) obj, ProPicResult.class);
            if (proPicResult != null) {
                // Builds a Fresco controller for the returned image URI with auto-play on, so
                // animated images start playing as soon as they load.
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(proPicResult.getData().getImage()));
                builder.setAutoPlayAnimations(true);
                DraweeController controller = builder.build();
                PaymentSubUIFragment.this.proPicView.setController(controller);
                // The "" + concatenation turns the numeric pic id into the string that the click
                // handler saves.
                PaymentSubUIFragment.this.proPicId = "" + proPicResult.getData().getPicId();
                PaymentSubUIFragment.this.proPicView.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        AbTestHelper.putString(PaymentSubUIFragment.this.getActivity(), PaymentSubUIFragment.MAIN_PRO_PICS_ID_KEY, PaymentSubUIFragment.this.proPicId);
                        // The new count is the stored count plus one, for example 3 becomes 4, and
                        // it is written under MAIN_PRO_PICS_CLICK_KEY below.
                        int clickCount = ExperimentKeys.getProPicsClickCount(PaymentSubUIFragment.this.getActivity()) + 1;
                        // A failure in event tracking is swallowed so the click still proceeds to
                        // payment.
                        try {
                            EventTracker.onEvent(PaymentSubUIFragment.this.getActivity(), "main_pro_pics_click");
                        } catch (Exception e) {
                        }
                        AbTestHelper.putInt(PaymentSubUIFragment.this.getActivity(), PaymentSubUIFragment.MAIN_PRO_PICS_CLICK_KEY, clickCount);
                        // The third-party click event is sent only when sourceTag has been set.
                        if (PaymentSubUIFragment.this.sourceTag != null) {
                            EventTracker2.onEvent(PaymentSubUIFragment.this.getActivity(), "pro_pay_third_party_click", PaymentSubUIFragment.this.sourceTag);
                        }
                        // With the flag false the click only shows a short toast. Otherwise it
                        // acts only while the sub panel is not visible (0 is View.VISIBLE), so
                        // clicks while the panel is showing do nothing.
                        if (!LoliCamApplication.isImageCacheEnabled()) {
                            Toast.makeText(PaymentSubUIFragment.this.getContext(), R.string.db, 0).show();
                        } else if (PaymentSubUIFragment.this.subPanel.getVisibility() != 0) {
                            SimpleDraweeView simpleDraweeView = PaymentSubUIFragment.this.proPicView;
                            // Without edition data, the picture is disabled until
                            // onProEditionLoaded or onDismiss re-enables it, so repeated clicks
                            // are blocked. Meanwhile the parent's startPayment shows loading and
                            // requests the data.
                            if (PaymentSubUIFragment.this.proEditionData == null) {
                                PaymentSubUIFragment.this.proPicView = (SimpleDraweeView) simpleDraweeView;
                                if (PaymentSubUIFragment.this.proPicView != null) {
                                    PaymentSubUIFragment.this.proPicView.setEnabled(false);
                                }
                                if (PaymentSubUIFragment.this.payCallback != null) {
                                    PaymentSubUIFragment.this.payCallback.startPayment();
                                    return;
                                }
                                return;
                            }
                            // The boolean resource chooses between going straight to pay action 4
                            // and animating the panels in.
                            if (PaymentSubUIFragment.this.getResources().getBoolean(R.bool.h)) {
                                if (PaymentSubUIFragment.this.payCallback != null) {
                                    PaymentSubUIFragment.this.payCallback.onPayAction(4);
                                    return;
                                }
                                return;
                            }
                            // Clearing first cancels any running animation so the show animations
                            // start from their beginning.
                            PaymentSubUIFragment.this.mainPanel.clearAnimation();
                            PaymentSubUIFragment.this.mainPanel.startAnimation(PaymentSubUIFragment.this.showMainPanelAnim);
                            PaymentSubUIFragment.this.subPanel.clearAnimation();
                            PaymentSubUIFragment.this.subPanel.startAnimation(PaymentSubUIFragment.this.showSubPanelAnim);
                        }
                    }
                });
            }
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final void onError(Exception exception) {
        }

        @Override
        public final void onFinish() {
        }
    }

    /**
     * May be null; the click handler checks it before sending the third-party event.
     */
    String sourceTag;
    /**
     * Null until onProEditionLoaded; its presence decides which path a picture click takes.
     */
    ProEdition.ProEditionData proEditionData;
    SimpleDraweeView proPicView;
    Animation showMainPanelAnim;
    Animation showSubPanelAnim;
    View subPanel;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the parent fragment does not implement
        // PayActionHandler.
        this.payCallback = (PaymentLogicFragment.PayActionHandler) getParentFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.bq, viewGroup, false);
        // The pro check is made from a boolean resource and two string resources; its result
        // decides whether the picture request is sent.
        this.isPremium = UserPrefs.isProUser(getActivity(), getResources().getBoolean(R.bool.h), getResources().getString(R.string.as), getResources().getString(R.string.au));
        // Load the promotional picture
        if (!this.isPremium) {
            HomeRequest homeRequest = new HomeRequest(getActivity());
            homeRequest.callback = new ProPicCallback();
            // The response is handled by ProPicCallback.onSuccess, which may run after the views
            // below are bound, because proPicView is assigned later in this method.
            ApiConfig.post(ApiConfig.baseUrl + "lolicam/getProPic.php", HomeRequest.buildParams(), homeRequest.callback);
        }
        // The back control calls the activity's onBackPressed, and m1 hides both panels through
        // swapPanels.
        inflate.findViewById(R.id.am).setOnClickListener(this);
        this.mainPanel = inflate.findViewById(R.id.fy);
        this.subPanel = inflate.findViewById(R.id.fx);
        inflate.findViewById(R.id.m1).setOnClickListener(this);
        // All four animations share this fragment as listener, so onAnimationEnd can tell them
        // apart by identity.
        this.showSubPanelAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.s);
        this.showSubPanelAnim.setAnimationListener(this);
        this.hideSubPanelAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.v);
        this.hideSubPanelAnim.setAnimationListener(this);
        this.showMainPanelAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.o);
        this.showMainPanelAnim.setAnimationListener(this);
        this.hideMainPanelAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.q);
        this.hideMainPanelAnim.setAnimationListener(this);
        this.descriptionView = (TextView) inflate.findViewById(R.id.hi);
        this.priceView = (TextView) inflate.findViewById(R.id.hh);
        inflate.findViewById(R.id.fn).setOnClickListener(this);
        inflate.findViewById(R.id.ff).setOnClickListener(this);
        inflate.findViewById(R.id.f_).setOnClickListener(this);
        this.wechatPayRow = inflate.findViewById(R.id.g4);
        this.qqPayRow = inflate.findViewById(R.id.g1);
        this.alipayRow = inflate.findViewById(R.id.fp);
        this.proPicView = (SimpleDraweeView) inflate.findViewById(R.id.f2);
        return inflate;
    }

    @Override
    public final void onBack() {
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.payCallback = null;
    }

    /**
     * Button ids map to action codes f_ to 1, fn to 2 and ff to 3; after onDestroyView the null
     * payCallback makes these clicks no-ops.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.am:
                getActivity().onBackPressed();
                return;
            case R.id.f_:
                if (this.payCallback != null) {
                    this.payCallback.onPayAction(1);
                    return;
                }
                return;
            case R.id.ff:
                if (this.payCallback != null) {
                    this.payCallback.onPayAction(3);
                    return;
                }
                return;
            case R.id.fn:
                if (this.payCallback != null) {
                    this.payCallback.onPayAction(2);
                    return;
                }
                return;
            case R.id.m1:
                swapPanels();
                return;
            default:
                return;
        }
    }

    /**
     * Plays both hide animations together; onAnimationEnd then makes both panels invisible.
     * onRetry reuses this.
     */
    private void swapPanels() {
        this.mainPanel.startAnimation(this.hideMainPanelAnim);
        this.subPanel.startAnimation(this.hideSubPanelAnim);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Either hide animation ending sets both panels to 4 (View.INVISIBLE), so when both end
        // the second call repeats the same state. Either show animation ending sets both to 0
        // (View.VISIBLE).
        if (animation == this.hideSubPanelAnim || animation == this.hideMainPanelAnim) {
            this.mainPanel.clearAnimation();
            this.mainPanel.setVisibility(4);
            this.subPanel.clearAnimation();
            this.subPanel.setVisibility(4);
        } else if (animation == this.showSubPanelAnim || animation == this.showMainPanelAnim) {
            this.mainPanel.setVisibility(0);
            this.subPanel.setVisibility(0);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onProEditionLoaded(ProEdition.ProEditionData proEditionData) {
        // Storing the data switches later picture clicks onto the payment path.
        this.proEditionData = proEditionData;
        this.priceView.setText(proEditionData.getPrice());
        ProEdition.PaySwitch paySwitch = proEditionData.getPaySwitch();
        // Each payment row becomes 0 (VISIBLE) or 8 (GONE) from its switch; a null switch leaves
        // the rows as inflated.
        if (paySwitch != null) {
            this.wechatPayRow.setVisibility(paySwitch.isWechatPay() ? 0 : 8);
            this.qqPayRow.setVisibility(paySwitch.isQqPay() ? 0 : 8);
            this.alipayRow.setVisibility(paySwitch.isAlipay() ? 0 : 8);
        }
        // Re-enables the picture that the no-data click path disabled.
        if (this.proPicView != null) {
            this.proPicView.setEnabled(true);
        }
    }

    @Override
    public final void onDismiss() {
        // Also re-enables the picture, so a dismissed request does not leave it stuck disabled.
        if (this.proPicView != null) {
            this.proPicView.setEnabled(true);
        }
    }

    @Override
    public final void onRetry() {
        // A retry from the logic fragment hides both panels, the same as the m1 control.
        swapPanels();
    }

    @Override
    public final void onPurchaseResult(int i, int i2, String str) {
        // Only i2 == 0 removes the parent fragment, from the manager that holds the parent.
        // commitAllowingStateLoss lets the removal go through after state is saved, and any
        // failure is ignored.
        if (i2 == 0 && getParentFragment() != null) {
            try {
                getParentFragment().getFragmentManager().beginTransaction().remove(getParentFragment()).commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }
}
