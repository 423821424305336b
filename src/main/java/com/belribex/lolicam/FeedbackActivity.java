/*
 * Shows a feedback form and posts its text to the server. onCreate inflates the layout and
 * publishes the static instance. initViews styles the input and submit views. bindSubmit wires the
 * submit flow: it rejects blank text, disables the button, and builds a signed POST with encoded
 * content and a device-info JSON. On code "0" the page closes; otherwise the button is enabled
 * again. applyLocale resets the visible texts and needs initViews to have run first.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.lolicam.entity.DeviceInfo;
import com.belribex.lolicam.entity.ErrorResult;
import com.belribex.lolicam.entity.FeedbackInfo;
import com.belribex.macaronpink.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FeedbackActivity extends BaseActivity{

    /**
     * Points at the most recently created page; onDestroy sets it back to null.
     */
    public static FeedbackActivity instance;

    private TextView titleView;
    private EditText feedbackInput;
    private TextView submitView;

    /**
     * Opens the page from any activity and swaps in the a5/a6 transition animations.
     */
    public static void start(Activity activity){
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
        activity.overridePendingTransition(R.anim.a5, R.anim.a6);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and bindSubmit must follow
        // initViews because it uses submitView.
        setContentView(R.layout.ab);
        instance = this;

        initViews();
        bindSubmit();
    }

    @Override
    protected final void initViews() {
        initTitleBar(true, 2);
        // Tapping R.id.ib closes the page through the normal back handling.
        findViewById(R.id.ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        feedbackInput = (EditText)findViewById(R.id.cy);
        // The input's corner radius is an integer resource, passed to corners together with the
        // context.
        int radius = getResources().getInteger(R.integer.x);
        BackgroundBuilder.shape()
                .corners(this, radius)
                .solid(this, R.color.cp)
                .into(feedbackInput);

        titleView = (TextView)findViewById(R.id.n1);

        submitView = (TextView)findViewById(R.id.mf);
        // Corner radius and stroke width come from dimens, already in px.
        BackgroundBuilder.ShapeBuilder submitBackground = BackgroundBuilder.shape()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                        getResources().getColor(R.color.b5),
                        getResources().getColor(R.color.b4));
        submitBackground.radius = getDimen(this, R.dimen.cw);
        submitBackground.strokeWidth = (int) getDimen(this, R.dimen.cx);
        submitBackground.strokeColor = getResources().getColor(R.color.ct);
        submitBackground.into(submitView);
    }

    @Override
    protected final void bindSubmit() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String content = feedbackInput.getText() + "";
                // 判断反馈信息是否为空

                if (content.trim().length() == 0){
                    // Whitespace-only text counts as empty: the toast shows and nothing is sent.
                    Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.c8), Toast.LENGTH_SHORT).show();
                    return;
                }

                // When the network is down a toast is shown, but there is no return, so
                // submission still goes ahead.
                if (!LoliCamApplication.isImageCacheEnabled()){
                    Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.db), Toast.LENGTH_SHORT).show();
                }
                // Blocks repeat taps until a callback enables the button again or the page closes.
                submitView.setEnabled(false);

                // Captured for the HTTP callback, which runs after this click listener has
                // returned.
                final FeedbackActivity activity = FeedbackActivity.this;
                FeedbackInfo feedbackInfo = new FeedbackInfo();
                feedbackInfo.setContent(content);
                // Built from ApiConfig.baseUrl, so ApiConfig.init must already have run.
                String url = ApiConfig.baseUrl + "cameraSeries/feedback.php";
                // The same timestamp goes into the params and into sign, so both must use this one
                // value.
                String ts = TimeUtil.currentTimestamp();
                // Only the encoded text is sent; feedbackInfo keeps the raw input.
                String content1 = ContentEncoder.encode(feedbackInfo.getContent());
                //2.创建postParams装post请求的参数
                Map<String, String> postParams = new HashMap<>();
                postParams.put("ts", ts);
                postParams.put("appId", ApiConfig.appId);
                postParams.put("content", content1);

                //4..设置params参数
                DeviceInfo deviceInfo = LoliCamApplication.getDeviceInfo();
                // Built by string concatenation: numeric fields are inserted bare and the rest
                // inside quotes.
                String deviceInfoJson =
                        "{" +
                                "\"userDeviceId\":\"" + deviceInfo.uuid + "\"" +
                                ",\"brand\":\"" + deviceInfo.brand + "\"" +
                                ",\"model\":\"" + deviceInfo.model + "\"" +
                                ",\"manufacturer\":\"" + deviceInfo.manufacturer + "\"" +
                                ",\"platformVersion\":\"" + deviceInfo.platformVersion + "\"" +
                                ",\"apiLevel\":" + deviceInfo.apiLevel +
                                ",\"abi\":\"" + deviceInfo.abi + "\"" +
                                ",\"supportedAbis\":\"" + deviceInfo.supportedAbis + "\"" +
                                ",\"glesVersion\":\"" + deviceInfo.glesVersion + "\"" +
                                ",\"maxMemory\":" + deviceInfo.maxMemory +
                                ",\"largeMemory\":" + deviceInfo.largeMemory +
                                ",\"width\":" + deviceInfo.width +
                                ",\"height\":" + deviceInfo.height +
                                ",\"wxh\":\"" + deviceInfo.wxh + "\"" +
                                ",\"density\":" + deviceInfo.density +
                                ",\"densityDpi\":" + deviceInfo.densityDpi +
                                ",\"screenSizeFlag\":" + deviceInfo.screenSizeFlag +
                                ",\"screenSizeDesc\":\"" + deviceInfo.screenSizeDesc + "\"" +
                                ",\"screenAspectFlag\":" + deviceInfo.screenAspectFlag +
                                ",\"screenAspectDesc\":\"" + deviceInfo.screenAspectDesc + "\"" +
                                ",\"memory\":" + deviceInfo.memory +
                                ",\"cpuCores\":" + deviceInfo.cpuCores +
                                ",\"language\":\"" + deviceInfo.language + "\"" +
                                ",\"region\":\"" + deviceInfo.region + "\"" +
                                ",\"appVersion\":\"" + deviceInfo.appVersion + "\"" +
                                ",\"appChannel\":\"" + deviceInfo.appChannel + "\"" +
                                ",\"userId\":\"" + deviceInfo.uid + "\"" +
                                ",\"userName\":\"" + deviceInfo.uname + "\"" +
                                "}";
                postParams.put("deviceInfo", deviceInfoJson);
                // Runs before sign, so any entries it adds are already in the map when the
                // signature is made.
                UserPrefs.attachProStatus(LoliCamApplication.instance, postParams);

                // Signing comes after every put; a param added after this line would not be in the
                // map when sign reads it.
                ApiConfig.sign(postParams, ts);

                //5.获取返回值
                ApiConfig.post(url, postParams, new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The callback's result is cast to String, so the response must arrive as
                        // text.
                        String fResult = (String) result;

                        //5.1解析获取code值
                        ErrorResult error = JsonParser.parse(fResult, ErrorResult.class);
                        // Only code "0" counts as success. A null result, missing code or any
                        // other code leaves the page open with no message and the button enabled
                        // again for another try.
                        if (error != null && error.getCode() != null && error.getCode().equals("0")) {
                            //7.显示反馈信息，应退出此页面
                            if (error != null && error.getMsg() != null && !error.getMsg().equals("")) {
                                // If showing the toast throws, the exception is swallowed so the
                                // page still closes.
                                try {
                                    Toast.makeText(activity, error.getMsg(), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                            // Closing goes through onBackPressed, the same path the back view
                            // uses.
                            activity.onBackPressed();

                        } else {
                            submitView.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A transport error also enables the button again for another try.
                        submitView.setEnabled(true);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep hold of the destroyed page.
        instance = null;
    }

    @Override
    public final void applyLocale(Locale locale) {
        super.applyLocale(locale);
        // Re-reads the title, hint and button text so they follow the new locale; the three view
        // fields must already be set.
        titleView.setText(getResources().getString(R.string.fb));
        feedbackInput.setHint(getResources().getString(R.string.c_));
        submitView.setText(getResources().getString(R.string.c9));
    }
}
