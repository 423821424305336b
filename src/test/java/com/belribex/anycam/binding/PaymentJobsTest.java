/*
 * Drives the paywall, the pay channels, login and account binding end to end under Robolectric
 * against a local BackendServer started on a free port. Every test points ApiConfig.baseUrl at
 * that server, starts screens from a plain host Activity, and waits with await for asynchronous
 * work. It then checks toasts, activity results, UserPrefs and the requests the server recorded.
 * Replies from other apps are gathered from the application's started-activity queue and fed to
 * PaymentCallbackActivity. PayTask's answer is shared static state that a test may change and
 * tearDown restores.
 */
package com.belribex.anycam.binding;

import static com.belribex.lolicam.EditorStickerJobsTest.touch;
import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belribex.lolicam.ApiConfig;
import com.belribex.lolicam.AccountUtils;
import com.belribex.lolicam.HomeRequest;
import com.belribex.lolicam.HttpCallback;
import com.belribex.lolicam.MainActivity;
import com.belribex.lolicam.PaymentManager;
import com.belribex.lolicam.PaymentTestActivity;
import com.belribex.lolicam.StatisticsCache;
import com.belribex.lolicam.UserPrefs;
import com.belribex.macaronpink.R;
import com.belribex.payment.PaymentCallbackActivity;
import com.belribex.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The paywall, the pay channels with their stand-ins, login and binding, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Created fresh for each test so recorded requests never carry over between tests.
     */
    private BackendServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        // Port 0 lets the server take any free port, and baseUrl then reads the real address back.
        server.start(0);
        ApiConfig.baseUrl = server.baseUrl();
        // The paywall and binding screens are opened for a result from this activity, so the
        // started intents are read from its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // PayTask's answer is static, so a test that sets 9000 would otherwise leave later tests
        // paying successfully.
        PayTask.setAnswer("6001");
        server.stop();
    }

    /**
     * Asserts the paywall was started for a result with code 9981, then builds the real
     * PaymentActivity from that same intent so its extras, such as the start label, reach the
     * screen.
     */
    private PaymentActivity openPaywall() throws Exception {
        PaymentActivity.startWithAnim(host, "从本地滤镜");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9981, started.requestCode);
        return Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
    }

    /** A finger on the promo's picture once its panels are closed: they slide in. */
    private static void openPanels(Activity activity, PaymentSubUIFragment promo) throws Exception {
        // Waiting for the panel to be closed first makes the touch open it rather than toggle an
        // open panel shut.
        await(() -> promo.mainPanel.getVisibility() != View.VISIBLE);
        touch(activity, promo.proPicView);
        await(() -> promo.mainPanel.getVisibility() == View.VISIBLE);
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The answer another app (WeChat, QQ) sent back, once it is there. */
    private static Intent payAppAnswer() throws Exception {
        // A one-element array lets the lambda passed to await store the intent it found.
        final Intent[] answer = {null};
        await(() -> {
            // Pops the application's started intents one by one and discards any that are not a
            // WeChat entry activity or a qwallet-scheme link. Checking answer[0] first stops the
            // loop from popping further intents once a match is kept, and await repeats the scan
            // until one arrives.
            for (Intent i; answer[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                boolean wechat = i.getComponent() != null && i.getComponent().getClassName().endsWith("wxapi.WXPayEntryActivity");
                answer[0] = wechat || (i.getScheme() != null && i.getScheme().startsWith("qwallet")) ? i : null;
            }
            return answer[0] != null;
        });
        return answer[0];
    }

    /** Hands that answer to the app through PaymentCallbackActivity. */
    private static PaymentCallbackActivity relayAnswer() throws Exception {
        return Robolectric.buildActivity(PaymentCallbackActivity.class, payAppAnswer()).setup().get();
    }

    private boolean statSent(String event) {
        // Each recorded stat body is a map, and a match on its event field is enough; other fields
        // are ignored.
        for (Object e : server.recorded("stat")) {
            if (event.equals(((Map<?, ?>) e).get("event"))) return true;
        }
        return false;
    }

    @Test
    public void paywallAnswersUnpaidOnEveryChannel() throws Exception {
        PaymentActivity paywall = openPaywall();
        // Opening the paywall alone sends the pro_introduction statistic.
        await(() -> statSent("pro_introduction"));
        View buy = paywall.findViewById(R.id.m7);
        // The first click does not open the order panel: the test waits for the price 12.00 and
        // for the view to be enabled again before a second click opens it.
        buy.performClick();
        await(() -> "12.00".equals(((TextView) paywall.findViewById(R.id.m6)).getText().toString()) && buy.isEnabled());
        buy.performClick();
        await(() -> paywall.findViewById(R.id.fy).getVisibility() == View.VISIBLE); // the order panel
        // Index 2 of pay_results is the text the test expects for an unpaid answer on every
        // channel.
        String cancelled = paywall.getResources().getStringArray(R.array.pay_results)[2];

        paywall.findViewById(R.id.f_).performClick(); // Alipay answers in place
        await(() -> toastIs(cancelled));
        // Resetting the toast shadow makes each channel's check see only its own toast, not the
        // previous one.
        ShadowToast.reset();
        paywall.findViewById(R.id.ff).performClick(); // WeChat Pay answers through the callback screen
        // WeChat and QQ answer only after the relay screen handles the reply, so the toast is
        // checked right after relayAnswer without waiting.
        relayAnswer();
        assertTrue(toastIs(cancelled));
        ShadowToast.reset();
        paywall.findViewById(R.id.fn).performClick(); // QQ wallet too
        relayAnswer();
        assertTrue(toastIs(cancelled));

        // The start label passed to startWithAnim reaches the order request as the source value
        // filter.
        assertEquals("filter", ((Map<?, ?>) server.recorded("order").get(0)).get("source"));
        assertTrue(statSent("pro_buy_click") && statSent("pro_order_click"));
        assertFalse(UserPrefs.isProUser(paywall, false, "pro", "premium"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paywall).getResultCode());
        // After unpaid answers the paywall result stays RESULT_CANCELED, and the back key finishes
        // the screen.
        paywall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void paidAnswerMakesProAndReturnsOk() throws Exception {
        final boolean[] told = {false};
        // The listener is registered before paying, so the final await checks that a successful
        // purchase notifies existing listeners.
        UserPrefs.ProStateListener listener = () -> told[0] = true;
        UserPrefs.registerProListener(host, listener, false, "pro", "premium");
        // Set before the paywall opens so the Alipay click below returns the 9000 answer, which
        // this test expects to end in RESULT_OK and pro status.
        PayTask.setAnswer("9000");
        PaymentActivity paywall = openPaywall();
        paywall.findViewById(R.id.m7).performClick();
        // Only one click is needed here; waiting for the view to be enabled means the price has
        // loaded before the pay channel is tapped.
        await(() -> paywall.findViewById(R.id.m7).isEnabled());
        paywall.findViewById(R.id.f_).performClick();
        await(paywall::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        assertTrue(UserPrefs.isProUser(paywall, false, "pro", "premium"));
        await(() -> told[0]);
    }

    @Test
    public void offlinePaywallKeepsStatisticsAndSendsThemLater() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline; the original info is kept so
        // it can be restored below.
        shadowOf(cm).setActiveNetworkInfo(null);
        PaymentActivity paywall = openPaywall();
        paywall.findViewById(R.id.m7).performClick();
        assertEquals(paywall.getString(R.string.db), ShadowToast.getTextOfLatestToast());
        // With no network, both statistics raised so far are held in StatisticsCache instead of
        // being sent.
        assertEquals(2, StatisticsCache.load(paywall).size()); // pro_introduction, pro_buy_click
        shadowOf(cm).setActiveNetworkInfo(online);
        // After the network returns, flush sends the cached events; the await requires both that
        // the server received them and that the cache is empty.
        StatisticsCache.flush(paywall);
        await(() -> statSent("pro_buy_click") && StatisticsCache.load(paywall).isEmpty());
    }

    @Test
    public void loginAsksTheServerAndBindsTheAccount() throws Exception {
        BindingActivity.startForLogin(host);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        BindingActivity login = Robolectric.buildActivity(BindingActivity.class, started).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_confirm).performClick(); // WeChat
        await(login::isFinishing);
        // Result type 2 is what BindingActivity reports for this login, read from the code and
        // intent the screen set.
        assertEquals(2, BindingActivity.getResultType(shadowOf(login).getResultCode(), shadowOf(login).getResultIntent()));
        assertTrue(AccountUtils.isLoggedIn(login));
        assertEquals("weixin_user", ((Map<?, ?>) server.recorded("bind").get(0)).get("uid"));
    }

    @Test
    public void bindRefusedByTheServerShowsAx() throws Exception {
        // The same WeChat account is bound to another device first.
        Map<String, String> other = HomeRequest.buildParams();
        // Binding weixin_user to another device first through the same ApiConfig.post the app uses
        // makes the later bind from this device the second bind request for that uid.
        other.put("type", "1");
        other.put("uid", "weixin_user");
        other.put("device", "another-device");
        final List<Object> done = new ArrayList<>();
        ApiConfig.post(server.baseUrl() + "lolicam/bind.php", other, new HttpCallback() {
            @Override
            public void onFinish() {
                done.add(this);
            }
        });
        // onFinish is the only callback overridden, so the list fills once the request ends
        // whether it succeeded or failed.
        await(() -> !done.isEmpty());
        BindingActivity.startForBind(host);
        BindingActivity bind = Robolectric.buildActivity(BindingActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_wechat).performClick();
        // Both the second recorded bind and the ax toast are required, so the toast cannot come
        // from anything but the refused bind.
        await(() -> server.recorded("bind").size() == 2 && toastIs(bind.getString(R.string.ax)));
        assertFalse(AccountUtils.isLoggedIn(bind));
    }

    @Test
    public void callbackScreenRelaysTheAnswerAndFinishes() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        PaymentManager payments = new PaymentManager();
        // Each answer is packed as channel * 10 + code, so channel 2 with code 2 is recorded as
        // 22.
        payments.init(host, (channel, code, data) -> codes.add(channel * 10 + code));
        payments.pay(host, 2);
        // The reply QQ itself produced is taken off the queue, so only the hand-built intent below
        // reaches PaymentCallbackActivity.
        payAppAnswer(); // QQ's own answer is replaced by a hand-built one
        PaymentCallbackActivity relay = Robolectric.buildActivity(PaymentCallbackActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qwalletmacaronpink://pay?retCode=-1"))).setup().get();
        assertTrue(relay.isFinishing());
        assertEquals("[22]", codes.toString()); // QQ wallet: CANCEL
    }

    @Test
    public void payErrorsUnknownChannelAndServerRefusal() throws Exception {
        final List<String> answers = new ArrayList<>();
        PaymentManager payments = new PaymentManager();
        payments.init(host, (channel, code, data) -> answers.add(channel + ":" + code + ":" + data));
        // Channel 9 fails at once with code 3, before any network call, so the answer is checked
        // without waiting.
        payments.pay(host, 9);
        assertEquals("9:3:unknown channel 9", answers.get(0));
        // Channel 4 does reach the server; the refusal comes back as code 1 with an
        // unknown-channel message.
        payments.pay(host, 4); // the server makes no orders for Google Play
        await(() -> answers.size() == 2);
        assertEquals("4:1:unknown channel 4", answers.get(1));
        // With the server stopped, channel 1 fails with code 1 whatever the message is.
        server.stop();
        payments.pay(host, 1);
        await(() -> answers.size() == 3);
        assertTrue(answers.get(2).startsWith("1:1:"));
        // Restarted so that tearDown still has a running server to stop.
        server.start(0);
    }

    @Test
    public void testScreenShowsTheStandInsAnswer() throws Exception {
        PaymentTestActivity screen = Robolectric.buildActivity(PaymentTestActivity.class).setup().get();
        // Expected text for this button is the cancelled answer under the 支付宝 label, shown in a
        // dialog.
        screen.findViewById(R.id.b0).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("支付宝: CANCEL", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_message)).getText().toString());
        screen.findViewById(R.id.bf).performClick();
        relayAnswer();
        assertEquals("微信支付: CANCEL", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_message)).getText().toString());
    }

    @Test
    public void mainScreenPromoLoadsAndSellsThroughThePaywallLogic() throws Exception {
        // Registers a back and a front camera with the shadow so MainActivity finds cameras to
        // open when it starts.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo lens = new Camera.CameraInfo(); // the camera behind the main screens
            lens.facing = facing;
            ShadowCamera.addCameraInfo(facing, lens);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment parent = main.getSupportFragmentManager().findFragmentByTag(PaymentFragment.class.getName());
        PaymentSubUIFragment promo = (PaymentSubUIFragment) parent.getChildFragmentManager().findFragmentByTag("PaymentSubUIFragment");
        // The promo picture id arrives asynchronously, and a picture controller is expected once
        // it is set.
        await(() -> "1".equals(promo.proPicId));
        assertNotNull(promo.proPicView.getController());
        touch(main, promo.proPicView); // loads the price
        await(() -> promo.proEditionData != null);
        assertEquals("12.00", ((TextView) promo.getView().findViewById(R.id.hh)).getText().toString());
        openPanels(main, promo);
        String cancelled = main.getResources().getStringArray(R.array.pay_results)[2];

        // An unpaid answer on the promo gives the same cancelled toast as the paywall and closes
        // the panels, hence openPanels before each try.
        touch(main, promo.getView().findViewById(R.id.f_)); // Alipay
        await(() -> toastIs(cancelled));
        ShadowToast.reset();
        openPanels(main, promo); // an unpaid answer closed them
        touch(main, promo.getView().findViewById(R.id.ff)); // WeChat Pay
        relayAnswer();
        assertTrue(toastIs(cancelled));
        assertFalse(UserPrefs.isProUser(main, false, "pro", "premium"));
        // The payment fragment stays added while the user is not pro; after the 9000 answer it is
        // expected to be removed from MainActivity.
        assertTrue(parent.isAdded());

        PayTask.setAnswer("9000");
        openPanels(main, promo);
        touch(main, promo.getView().findViewById(R.id.f_));
        await(() -> !main.getSupportFragmentManager().getFragments().contains(parent));
        assertTrue(UserPrefs.isProUser(main, false, "pro", "premium"));
    }
}
