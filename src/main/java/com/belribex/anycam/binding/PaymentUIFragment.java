/*
 * Shows a purchase page for the pro edition inside a parent fragment that acts as its
 * PaymentLogicFragment.PayActionHandler, and receives that parent's results through the
 * PaymentLogicFragment.Listener callbacks. A tap on the buy button logs a statistics record, then
 * either asks the parent to start payment, while price data is still missing, or animates an order
 * panel into view. In that panel, each of the three option icons sends its own action code plus
 * the order source to the parent. Statistics records are uploaded at once when
 * LoliCamApplication.isImageCacheEnabled() is true and are appended to the local StatisticsCache
 * otherwise. Price, original price and which pay methods are visible are filled in only once
 * onProEditionLoaded delivers data.
 */
package com.belribex.anycam.binding;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.anycam.entity.ProEdition;
import com.belribex.lolicam.ApiConfig;
import com.belribex.lolicam.AccountUtils;
import com.belribex.lolicam.BackgroundBuilder;
import com.belribex.lolicam.BaseFragment;
import com.belribex.lolicam.DeviceUtils;
import com.belribex.lolicam.EventTracker2;
import com.belribex.lolicam.ExperimentKeys;
import com.belribex.lolicam.HttpCallback;
import com.belribex.lolicam.JsonSerializer;
import com.belribex.lolicam.LoliCamApplication;
import com.belribex.lolicam.OrderUtils;
import com.belribex.lolicam.PaymentLogicFragment;
import com.belribex.lolicam.SignUtil;
import com.belribex.lolicam.StatisticsCache;
import com.belribex.lolicam.TimeUtil;
import com.belribex.lolicam.UserPrefs;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.macaronpink.R;

import java.util.ArrayList;
import java.util.List;

public class PaymentUIFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener, PaymentLogicFragment.Listener {
    /**
     * When null, the per-source click and buy statistics are skipped; on each option tap it is
     * also converted by OrderUtils.toOrderSource and passed to the parent.
     */
    String source;
    private TextView priceText;
    private TextView payPriceText;
    private TextView originPriceText;
    private TextView titleText;
    private TextView bindText;
    private View buyButton;
    private View wechatPayView;
    private View qqPayView;
    private View alipayView;
    private ImageView option2Icon;
    private ImageView option3Icon;
    private ImageView option1Icon;
    /**
     * Set from the parent fragment in onAttach and cleared in onDetach, so option taps and buy()
     * check it for null before calling it.
     */
    private PaymentLogicFragment.PayActionHandler presenter;
    View pageContent;
    /**
     * The order panel and page content always animate as a pair: buy() starts the in-animations,
     * hideOrderPanel the out-animations, and onAnimationEnd settles both views' visibility.
     */
    View orderPanel;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation scaleInAnimation;
    private Animation scaleOutAnimation;

    /**
     * Stays null until onProEditionLoaded runs; buy() uses it to choose between asking the parent
     * to start payment and showing the order panel.
     */
    private ProEdition.ProEditionData proEditionData;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The parent must implement PaymentLogicFragment.PayActionHandler, or this cast throws
        // ClassCastException on attach. The reference is cleared again in onDetach.
        this.presenter = (PaymentLogicFragment.PayActionHandler) getParentFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.br, container, false);
        this.orderPanel = view.findViewById(R.id.fy);
        this.pageContent = view.findViewById(R.id.fx);
        // onClick's switch has no case for this id, so a tap on the panel does nothing, but being
        // clickable it keeps touches from reaching views beneath it.
        this.orderPanel.setOnClickListener(this);
        // Paints a top-to-bottom gradient of three colour resources onto the page background view.
        BackgroundBuilder.ShapeBuilder builder = BackgroundBuilder.shape();
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        int topColor = getResources().getColor(R.color.eo);
        int middleColor = getResources().getColor(R.color.em);
        int bottomColor = getResources().getColor(R.color.en);
        builder.orientation = orientation;
        builder.colors = new int[]{topColor, middleColor, bottomColor};
        builder.into(view.findViewById(R.id.it));
        view.findViewById(R.id.fa).setOnClickListener(this);
        this.buyButton = view.findViewById(R.id.m7);
        // The buy button gets a diagonal two-colour gradient with a corner radius taken from an
        // integer resource.
        BackgroundBuilder.shape().gradient(GradientDrawable.Orientation.TL_BR, getResources().getColor(R.color.eq),
                getResources().getColor(R.color.ep)).corners(getHostActivity(), getResources().getInteger(R.integer.a9)).into(this.buyButton);
        this.buyButton.setOnClickListener(this);
        view.findViewById(R.id.am).setOnClickListener(this);
        this.payPriceText = (TextView) view.findViewById(R.id.m9);
        this.originPriceText = (TextView) view.findViewById(R.id.m8);
        this.bindText = (TextView) view.findViewById(R.id.m4);
        // When this boolean resource is true the bind hint is hidden and gets no click listener,
        // so the R.id.m4 branch of onClick can never run.
        if (getResources().getBoolean(R.bool.h)) {
            this.bindText.setVisibility(View.GONE);
        } else {
            this.bindText.setOnClickListener(this);
        }
        // Must run after bindText is assigned just above, because refreshBindHint writes into it.
        refreshBindHint();
        // All four animations share this fragment as listener, so onAnimationEnd tells them apart
        // by reference identity.
        this.fadeInAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.s);
        this.fadeInAnimation.setAnimationListener(this);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.v);
        this.fadeOutAnimation.setAnimationListener(this);
        this.scaleInAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.o);
        this.scaleInAnimation.setAnimationListener(this);
        this.scaleOutAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.q);
        this.scaleOutAnimation.setAnimationListener(this);

        this.titleText = (TextView) view.findViewById(R.id.hi);
        view.findViewById(R.id.fn).setOnClickListener(this);
        view.findViewById(R.id.ff).setOnClickListener(this);
        view.findViewById(R.id.f_).setOnClickListener(this);
        this.wechatPayView = view.findViewById(R.id.g4);
        this.qqPayView = view.findViewById(R.id.g1);
        this.alipayView = view.findViewById(R.id.fp);
        this.priceText = (TextView) view.findViewById(R.id.m6);
        // These icons are the same three views given click listeners just above; their ids select
        // the action codes in onClick.
        this.option2Icon = (ImageView) view.findViewById(R.id.fn);
        this.option3Icon = (ImageView) view.findViewById(R.id.ff);
        this.option1Icon = (ImageView) view.findViewById(R.id.f_);
        // Called on every view creation; the count read back by ExperimentKeys.getFeedShownCount
        // is what the option taps later report.
        ExperimentKeys.recordFeedShown(getHostActivity());
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.presenter = null;
    }

    // 上报统计数据，结果不做处理
    final void uploadStatistics(List<StatisticsInfo> statisticsBeanList) {
        // Sends a GET whose signature is the MD5 of appId + timestamp + appSecret, with the
        // records serialized to JSON in the metaJson parameter.
        String url = ApiConfig.baseUrl + "lolicam/eventStat.php";
        String ts = TimeUtil.currentTimestamp();
        ApiConfig.get(url + "?appId=" + ApiConfig.appId + "&sign=" + SignUtil.md5(ApiConfig.appId + ts + ApiConfig.appSecret) + "&ts=" + ts + "&appversion="
                + LoliCamApplication.getAppVersion() + "&device=" + DeviceUtils.getDeviceId(LoliCamApplication.instance, "com.belribex")
                + "&osid=2&metaJson=" + new JsonSerializer().serialize(statisticsBeanList), new HttpCallback() {
            // Both callbacks are empty, so a failed upload is not retried and, unlike the offline
            // path, is not written to StatisticsCache.
            @Override
            public final void onError(Exception e) {}

            @Override
            public final void onSuccess(Object o) {}
        });
    }

    @Override
    public void onClick(View p1) {
        // The three option cases differ only in the action code: R.id.f_ sends 1, R.id.fn sends 2
        // and R.id.ff sends 3, matching option1Icon, option2Icon and option3Icon.
        switch (p1.getId()) {
            case R.id.am:
                getHostActivity().onBackPressed();
                break;
            case R.id.f_:
                // With no parent handler nothing is recorded and no action is sent; the feed-count
                // event is logged on every option tap, the click event only when source is set.
                if (this.presenter != null) {
                    EventTracker2.onEvent(getHostActivity(), "pro_new_order_feed_count", String.valueOf(ExperimentKeys.getFeedShownCount(getHostActivity())));
                    recordOrderFeedCount();
                    // order feed页面用户点击支付的统计
                    if (source != null) {
                        EventTracker2.onEvent(getHostActivity(), "pro_new_order_click", source);
                        recordOrderClick();
                    }
                    this.presenter.handleAction(1, OrderUtils.toOrderSource(this.source));
                    break;
                }
                break;
            case R.id.fa:
                hideOrderPanel();
                break;
            case R.id.ff:
                if (this.presenter != null) {
                    EventTracker2.onEvent(getHostActivity(), "pro_new_order_feed_count", String.valueOf(ExperimentKeys.getFeedShownCount(getHostActivity())));
                    recordOrderFeedCount();
                    // order feed页面用户点击支付的统计
                    if (source != null) {
                        EventTracker2.onEvent(getHostActivity(), "pro_new_order_click", source);
                        recordOrderClick();
                    }
                    this.presenter.handleAction(3, OrderUtils.toOrderSource(this.source));
                    break;
                }
                break;
            case R.id.fn:
                if (this.presenter != null) {
                    EventTracker2.onEvent(getHostActivity(), "pro_new_order_feed_count", String.valueOf(ExperimentKeys.getFeedShownCount(getHostActivity())));
                    recordOrderFeedCount();
                    // order feed页面用户点击支付的统计
                    if (source != null) {
                        EventTracker2.onEvent(getHostActivity(), "pro_new_order_click", source);
                        recordOrderClick();
                    }
                    this.presenter.handleAction(2, OrderUtils.toOrderSource(this.source));
                    break;
                }
                break;
            case R.id.m4:
                // A bound account goes straight to buy(); otherwise the login/binding screen is
                // opened and nothing is bought.
                if (isBound) {
                    buy();
                } else {
                    BindingActivity.startForLogin(getHostActivity());
                }
                break;
            case R.id.m7:
                buy();
                break;
        }
    }

    // 统计用户点击支付
    private void recordOrderClick() {
        // Builds one record whose network field is "0" or "1" depending on the isImageCacheEnabled
        // flag, which also picks the cache or upload path below.
        List<StatisticsInfo> statisticsBeanList = new ArrayList<>();
        StatisticsInfo statisticsBean = new StatisticsInfo();
        statisticsBean.setAppver(LoliCamApplication.getAppVersion());
        statisticsBean.setChannel(LoliCamApplication.getDeviceInfo().getAppChannel());
        if (!LoliCamApplication.isImageCacheEnabled()) {
            statisticsBean.setNetwork("0");
        } else {
            statisticsBean.setNetwork("1");
        }
        statisticsBean.setOsid("2");
        statisticsBean.setTs(TimeUtil.currentTimestamp());
        statisticsBean.setEvent("pro_order_click");
        statisticsBean.setSource(source);
        statisticsBeanList.add(statisticsBean);
        if (!LoliCamApplication.isImageCacheEnabled()) {
            // 若没有网络 保存本地
            List<StatisticsInfo> tempList = StatisticsCache.load(getHostActivity());
            tempList.addAll(statisticsBeanList);
            StatisticsCache.save(getHostActivity(), tempList);
        } else {
            // 有网络直接上报
            uploadStatistics(statisticsBeanList);
        }
    }


    // 统计order feed页面的展示次数
    private void recordOrderFeedCount() {
        List<StatisticsInfo> statisticsBeanList = new ArrayList<>();
        StatisticsInfo statisticsBean = new StatisticsInfo();
        statisticsBean.setAppver(LoliCamApplication.getAppVersion());
        statisticsBean.setChannel(LoliCamApplication.getDeviceInfo().getAppChannel());
        if (!LoliCamApplication.isImageCacheEnabled()) {
            statisticsBean.setNetwork("0");
        } else {
            statisticsBean.setNetwork("1");
        }
        statisticsBean.setOsid("2");
        statisticsBean.setTs(TimeUtil.currentTimestamp());
        statisticsBean.setEvent("pro_order_feed_count");
        // Here the source field carries the feed-shown count, for example "3", rather than the
        // page source.
        statisticsBean.setSource(String.valueOf(ExperimentKeys.getFeedShownCount(getHostActivity())));
        statisticsBeanList.add(statisticsBean);
        if (!LoliCamApplication.isImageCacheEnabled()) {
            // 若没有网络 保存本地
            List<StatisticsInfo> tempList = StatisticsCache.load(getHostActivity());
            tempList.addAll(statisticsBeanList);
            StatisticsCache.save(getHostActivity(), tempList);
        } else {
            // 有网络直接上报
            uploadStatistics(statisticsBeanList);
        }
    }


    public final void buy() {
        // The buy statistics are only recorded when source is set; the payment flow below runs
        // either way.
        if (source != null) {
            EventTracker2.onEvent(getHostActivity(), "pro_new_buy_click", source);
            List<StatisticsInfo> statisticsBeanList = new ArrayList<>();
            StatisticsInfo statisticsBean = new StatisticsInfo();
            statisticsBean.setAppver(LoliCamApplication.getAppVersion());
            statisticsBean.setChannel(LoliCamApplication.getDeviceInfo().getAppChannel());
            if (!LoliCamApplication.isImageCacheEnabled()) {
                statisticsBean.setNetwork("0");
            } else {
                statisticsBean.setNetwork("1");
            }
            statisticsBean.setOsid("2");
            statisticsBean.setTs(TimeUtil.currentTimestamp());
            statisticsBean.setEvent("pro_buy_click");
            statisticsBean.setSource(source);
            statisticsBeanList.add(statisticsBean);
            if (!LoliCamApplication.isImageCacheEnabled()) {
                // 若没有网络 保存本地
                List<StatisticsInfo> tempList = StatisticsCache.load(getHostActivity());
                tempList.addAll(statisticsBeanList);
                StatisticsCache.save(getHostActivity(), tempList);
            } else {
                // 有网络直接上报
                uploadStatistics(statisticsBeanList);
            }
        }
        // This check comes after the record is stored, so an offline tap is still cached, but it
        // only shows a toast; the buy button stays enabled and the parent is not called.
        if (!LoliCamApplication.isImageCacheEnabled()) {
            Toast.makeText(getContext(), R.string.db, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without price data the button is disabled so repeated taps cannot start payment twice;
        // onProEditionLoaded or onDismiss enables it again.
        if (this.proEditionData == null) {
            if (this.buyButton != null) {
                this.buyButton.setEnabled(false);
            }
            if (this.presenter != null) {
                this.presenter.startPayment();
            }
        } else {
            // Clearing first lets a repeated tap restart the in-animations from the beginning
            // instead of leaving a running one in place.
            this.orderPanel.clearAnimation();
            this.orderPanel.startAnimation(this.scaleInAnimation);
            this.pageContent.clearAnimation();
            this.pageContent.startAnimation(this.fadeInAnimation);
        }
    }

    /**
     * Only ever set to true in refreshBindHint, so once an account is seen as bound it stays bound
     * for this fragment instance.
     */
    private boolean isBound;

    public final void refreshBindHint() {
        // Any non-empty bound account counts as bound.
        if (!UserPrefs.getBindAccount(getHostActivity()).equals("")) {
            isBound = true;
        }
        if (isBound) {
            String way = getString(R.string.cy);
            if (UserPrefs.getBindType(getHostActivity()).equals("1")) {
                way = getString(R.string.d3);
            }
            String payTag = getString(R.string.d1);
            if (!AccountUtils.getPayStatus(LoliCamApplication.instance).equals("0")) {
                payTag = getString(R.string.d2);
            }
            // Built as way + "：" + bind name + pay tag; the way uses R.string.d3 for bind type "1"
            // and R.string.cy otherwise, and the tag uses R.string.d1 only when the pay status is
            // "0".
            bindText.setText((way + "：") + (UserPrefs.getBindName(getHostActivity())) + payTag);
        }
    }

    final void hideOrderPanel() {
        // Unlike buy(), no clearAnimation runs first, so these replace whatever animation the two
        // views are running.
        this.orderPanel.startAnimation(this.scaleOutAnimation);
        this.pageContent.startAnimation(this.fadeOutAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each animation in a pair ends separately, so this runs twice per show or hide; setting
        // the same visibility a second time has no further effect.
        if (animation == this.fadeOutAnimation || animation == this.scaleOutAnimation) {
            this.orderPanel.clearAnimation();
            this.orderPanel.setVisibility(View.INVISIBLE);
            this.pageContent.clearAnimation();
            this.pageContent.setVisibility(View.INVISIBLE);
        } else if (animation == this.fadeInAnimation || animation == this.scaleInAnimation) {
            this.orderPanel.setVisibility(View.VISIBLE);
            this.pageContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onBack() {
    }

    @Override
    public final void onPurchaseResult(int i, int j, String errorkString) {
        // Only a second argument of 0 closes the host activity; any other value leaves the page
        // open and ignores the message string.
        if (j == 0) {
            getHostActivity().finish();
        }
    }

    @Override
    public final void onRetry() {
        // Hides the order panel so the user is back on the page and can tap buy again.
        hideOrderPanel();
    }

    @Override
    public final void onDismiss() {
        // Undoes the disable done in buy() when the parent's payment flow is dismissed without a
        // result.
        if (this.buyButton != null) {
            this.buyButton.setEnabled(true);
        }
    }

    @Override
    public final void onProEditionLoaded(ProEdition.ProEditionData proEditionData) {
        // Stored first, so the next buy() tap shows the order panel instead of starting payment
        // again.
        this.proEditionData = proEditionData;
        String price = proEditionData.getPrice();
        String originPrice = proEditionData.getOriginPrice();
        if (this.priceText != null) {
            this.priceText.setText(price);
        }
        if (this.payPriceText != null) {
            this.payPriceText.setText(price);
        }
        // An empty or null original price hides its view; otherwise it is shown with a
        // strike-through next to the current price.
        if (TextUtils.isEmpty(originPrice)) {
            if (this.originPriceText != null) {
                this.originPriceText.setVisibility(View.GONE);
            }
        } else {
            if (this.originPriceText != null) {
                this.originPriceText.setText(originPrice);
                this.originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        ProEdition.PaySwitch paySwitch = proEditionData.getPaySwitch();
        // With no switch data the three pay-method views keep the visibility they were inflated
        // with.
        if (paySwitch != null) {
            this.wechatPayView.setVisibility(paySwitch.isWechatPay() ? View.VISIBLE : View.GONE);
            this.qqPayView.setVisibility(paySwitch.isQqPay() ? View.VISIBLE : View.GONE);
            this.alipayView.setVisibility(paySwitch.isAlipay() ? View.VISIBLE : View.GONE);
        }
        // Enabled here because buy() may have disabled it while waiting for this data.
        if (this.buyButton != null) {
            this.buyButton.setEnabled(true);
        }
    }

}
