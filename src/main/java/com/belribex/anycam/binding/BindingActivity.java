/*
 * Runs a WeChat or QQ sign-in and account-binding flow behind a LoadingDialog, chosen by the
 * integer mode read from the EXTRA_TYPE extra. The static start methods set that mode, initData
 * shows the dialog, and the dialog's listener either posts to bind.php directly (mode 0) or asks
 * UMShareAPI for platform user info, whose answer reaches authListener. authListener saves the
 * platform type, uid and name through UserPrefs, then posts to bind.php (modes 2 and 4) or
 * getBindInfo.php (mode 1). Depending on the reply it marks the login state, sets an activity
 * result and closes, or logs out and clears both platforms' stored authorizations. The static
 * instance field, set in onCreate and cleared in onDestroy, is what the HTTP callbacks check
 * before touching the screen.
 */
package com.belribex.anycam.binding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.belribex.anycam.entity.BindingResult;
import com.belribex.lolicam.AccountUtils;
import com.belribex.lolicam.BaseActivity;
import com.belribex.lolicam.ApiConfig;
import com.belribex.lolicam.HttpCallback;
import com.belribex.lolicam.LoadingDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.belribex.lolicam.UserPrefs;
import com.belribex.macaronpink.R;

import java.util.Map;

import org.json.JSONObject;

public class BindingActivity extends BaseActivity {
    /**
     * Key of the int extra that selects the flow; see mode for the values each start method puts
     * here.
     */
    public static String EXTRA_TYPE = "type";

    /**
     * getResultType checks only whether these extras are present, not their empty-string values.
     */
    public static String EXTRA_BINDING_SUC = "bindingSuc";
    public static String EXTRA_LOGIN_SUC = "loginSuc";

    /**
     * REQUEST_LOGIN is both the request code used by startForLogin and the result code set by
     * successful login flows; REQUEST_BIND plays the same two roles for the bind flow.
     */
    public static int REQUEST_LOGIN = 1;// 登录请求code
    public static int REQUEST_BIND = 2;// 绑定请求code
    /**
     * Non-null only between onCreate and onDestroy; network callbacks test it so a reply that
     * arrives after the screen is gone does no UI work.
     */
    public static BindingActivity instance;
    /**
     * Flow selector: 0 from start, 1 from startForLogin and also the default when the extra is
     * absent, 3 from startWithoutResult, 4 from startForBind.
     */
    private int mode;
    private Intent intent;

    /**
     * Receives the outcome of the getPlatformInfo calls started from the dialog listener.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action,
                               Map<String, String> data) {
            UserInfo userInfo = new UserInfo();
            // type stays null for any platform other than WEIXIN or QQ, and that null is what gets
            // saved as the login type.
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                userInfo.type = "1";
            } else if (platform.equals(SHARE_MEDIA.QQ)) {
                userInfo.type = "2";
            }
            userInfo.uid = data.get("uid");
            userInfo.name = data.get("name");

            UserPrefs.saveLoginType(BindingActivity.this, userInfo.type);
            UserPrefs.saveUid(BindingActivity.this, userInfo.uid);
            UserPrefs.saveUserName(BindingActivity.this, userInfo.name);
            // Modes with no case here, 0 and 3 from the start methods, only save the user info and
            // leave the loading indicator to other code.
            switch (mode) {
                case 2:
                case 4:
                    // Modes 2 and 4 bind at once; success means data.binded equals "true".
                    ApiConfig.post(ApiConfig.baseUrl + "lolicam/bind.php",
                            AccountUtils.getRequestParams(), new HttpCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    String response = (String) obj;
                                    if (null != BindingActivity.instance) {
                                        hideLoading();
                                        BindingResult resultBean = (BindingResult) AccountUtils
                                                .parseBindingResult(response);

                                        // Success saves login state "1", refreshes the account and
                                        // returns REQUEST_BIND with no intent, so getResultType
                                        // reports 0 for this result.
                                        if (null != resultBean
                                                && null != resultBean.getData()
                                                && resultBean.getData().getBinded()
                                                .equals("true")) {
                                            AccountUtils.saveLoginState(
                                                    BindingActivity.this, "1");
                                            AccountUtils.refreshAccount(BindingActivity.this);
                                            setResult(REQUEST_BIND);
                                            onBackPressed();
                                        } else {
                                            try {
                                                // retcode "3" shows string ax; when resultBean or
                                                // its data is null the call throws, the catch only
                                                // skips the toast, and the logout below still runs.
                                                if (resultBean.getData().getRetcode().equals("3")) {
                                                    Toast.makeText(BindingActivity.this, getString(R.string.ax), Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            } catch (Exception e) {

                                            }
                                            // A failed bind logs out and deletes the stored
                                            // authorization for both WEIXIN and QQ, whichever one
                                            // was used.
                                            AccountUtils.logout();
                                            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);

                                            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    hideLoading();
                                    AccountUtils.logout();
                                }
                            });


                    break;
                case 1:// 登录
                    // Login mode first asks getBindInfo.php for the bind state; login state is
                    // reset to "0" below and becomes "1" only in the isBind "1" case or after a
                    // successful follow-up bind.
                    ApiConfig.post(ApiConfig.baseUrl + "lolicam/getBindInfo.php", AccountUtils.getRequestParams(), new HttpCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            String response = (String) o;
                            hideLoading();
                            if (null != BindingActivity.instance) {
                                BindingResult bindInfo = (BindingResult) AccountUtils.parseBindingResult(response);
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int code = json.getInt("code");
                                    String msg = json.getString("msg");
                                    new StringBuilder().append(code).append(",").append(msg);
                                } catch (Exception e) {

                                }
                                AccountUtils.saveLoginState(BindingActivity.this, "0");

                                if (null != bindInfo && null != bindInfo.getData()) {
                                    String isBind = bindInfo.getData().getIsBind();
                                    // isBind "1" returns a login result; "2" and "4" run the same
                                    // follow-up bind.php request; "3" returns a login result while
                                    // leaving the state at "0"; "5" shows string ax, logs out and
                                    // clears authorizations; anything else logs out.
                                    if (isBind.equals("1")) {
                                        AccountUtils.saveLoginState(BindingActivity.this, "1");
                                        hideLoading();
                                        setResult(REQUEST_LOGIN, new Intent().putExtra(EXTRA_LOGIN_SUC, ""));
                                        onBackPressed();
                                    } else if (isBind.equals("2")) {
                                        // Follow-up bind: a success here returns REQUEST_LOGIN
                                        // with EXTRA_BINDING_SUC, which getResultType turns into
                                        // 2.
                                        ApiConfig.post(ApiConfig.baseUrl + "lolicam/bind.php", AccountUtils.getRequestParams(), new HttpCallback() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                String bindResponse = (String) o;
                                                if (null != BindingActivity.instance) {
                                                    hideLoading();
                                                    BindingResult result = (BindingResult) AccountUtils.parseBindingResult(bindResponse);
                                                    if (null != result && null != result.getData()) {

                                                        // A non-"0" code shows the server message and
                                                        // returns without logging out; a null code is
                                                        // treated like "0" and falls through to the binded
                                                        // check.
                                                        if(result.getCode()!=null && !result.getCode().equals("0")){
                                                            try {
                                                                Toast.makeText(BindingActivity.this, result.getMsg()+"", Toast.LENGTH_SHORT).show();
                                                            }catch (Exception e){}
                                                            return;
                                                        }
                                                        if (result.getData().getBinded().equals("true")) {
                                                            AccountUtils.saveLoginState(BindingActivity.this, "1");
                                                            AccountUtils.refreshAccount(BindingActivity.this);
                                                            setResult(REQUEST_LOGIN, new Intent().putExtra(EXTRA_BINDING_SUC, ""));
                                                            onBackPressed();
                                                        } else {
                                                            //判断绑定是否有提示信息
                                                            if(null!=result && null != result.getData() && null!=result.getData().getBinded()&& !result.getData().getBinded().equals("true")) {
                                                                try {
                                                                    if (result.getData().getBinded().equals("false")) {
                                                                        Toast.makeText(BindingActivity.this, result.getData().getMsg(), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                            AccountUtils.logout();
                                                            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);

                                                            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                hideLoading();
                                                AccountUtils.logout();
                                            }
                                        });
                                    } else if (isBind.equals("3")) {
                                        hideLoading();
                                        setResult(REQUEST_LOGIN, new Intent().putExtra(EXTRA_LOGIN_SUC, ""));
                                        onBackPressed();
                                    } else if (isBind.equals("4")) {
                                        // Same handling as the isBind "2" branch above.
                                        ApiConfig.post(ApiConfig.baseUrl + "lolicam/bind.php", AccountUtils.getRequestParams(), new HttpCallback() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                String bindResponse = (String) o;
                                                if (null != BindingActivity.instance) {
                                                    hideLoading();
                                                    BindingResult result = (BindingResult) AccountUtils.parseBindingResult(bindResponse);
                                                    if (null != result && null != result.getData()) {

                                                        if(result.getCode()!=null && !result.getCode().equals("0")){
                                                            try {
                                                                Toast.makeText(BindingActivity.this, result.getMsg()+"", Toast.LENGTH_SHORT).show();
                                                            }catch (Exception e){}
                                                            return;
                                                        }
                                                        if (result.getData().getBinded().equals("true")) {
                                                            AccountUtils.saveLoginState(BindingActivity.this, "1");
                                                            AccountUtils.refreshAccount(BindingActivity.this);
                                                            setResult(REQUEST_LOGIN, new Intent().putExtra(EXTRA_BINDING_SUC, ""));
                                                            onBackPressed();
                                                        } else {
                                                            //判断绑定是否有提示信息
                                                            if(null!=result && null != result.getData() && null!=result.getData().getBinded()&& !result.getData().getBinded().equals("true")) {
                                                                try {
                                                                    if (result.getData().getBinded().equals("false")) {
                                                                        Toast.makeText(BindingActivity.this, result.getData().getMsg(), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                            AccountUtils.logout();
                                                            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);

                                                            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                hideLoading();
                                                AccountUtils.logout();
                                            }
                                        });
                                    } else if (isBind.equals("5")) {
                                        hideLoading();
                                        Toast.makeText(BindingActivity.this, getString(R.string.ax), Toast.LENGTH_SHORT).show();
                                        AccountUtils.logout();
                                        UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);

                                        UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
                                    } else {
                                        hideLoading();
                                        AccountUtils.logout();
                                    }

                                } else {
                                    // A reply that does not parse, or has no data, logs out but
                                    // keeps the platform authorizations.
                                    AccountUtils.logout();
                                    hideLoading();
                                }
                            }
                        }

                        // A transport failure of getBindInfo also clears both platforms'
                        // authorizations, unlike the inner bind failures, which only log out.
                        @Override
                        public void onError(Exception e) {
                            hideLoading();
                            AccountUtils.logout();
                            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);

                            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
                        }
                    });

                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // A platform login error clears both authorizations but does not log out; a cancel
            // only hides the indicator.
            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);

            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
            hideLoading();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            hideLoading();
        }

    };

    /**
     * Decodes an onActivityResult pair into 1 for login, 2 for binding, 0 otherwise. For example,
     * resultCode 1 with EXTRA_LOGIN_SUC gives 1, and resultCode 2 from the bind flow gives 0
     * because only REQUEST_LOGIN is inspected. If both extras are present, EXTRA_LOGIN_SUC wins.
     */
    public static int getResultType(int resultCode, Intent data) {
        if (resultCode == REQUEST_LOGIN) {
            if (null != data) {
                if (data.hasExtra(EXTRA_LOGIN_SUC)) {
                    return 1;
                } else {
                    if (data.hasExtra(EXTRA_BINDING_SUC)) {
                        return 2;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on Android;
     * mode 0 binds the current account directly when the dialog is confirmed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BindingActivity.class);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(EXTRA_TYPE, 0);
        context.startActivity(intent);
    }

    /**
     * The result comes back under request code REQUEST_LOGIN; pass it to getResultType to tell a
     * login from a binding.
     */
    public static void startForLogin(Activity activity) {
        Intent intent = new Intent(activity, BindingActivity.class);
        intent.putExtra(EXTRA_TYPE, 1);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * In mode 4 onConfirm has no case, so only onPlatformSelected starts the platform login whose
     * completion triggers the bind.
     */
    public static void startForBind(Activity activity) {
        Intent intent = new Intent(activity, BindingActivity.class);
        intent.putExtra(EXTRA_TYPE, 4);
        activity.startActivityForResult(intent, REQUEST_BIND);
    }

    /**
     * Mode 3 has no case in onConfirm or authListener, so a platform login started here only saves
     * the user info.
     */
    public static void startWithoutResult(Activity activity) {
        Intent intent = new Intent(activity, BindingActivity.class);
        intent.putExtra(EXTRA_TYPE, 3);
        activity.startActivity(intent);
    }

    /**
     * instance is set before initData shows the dialog, so every callback the dialog can start
     * will find it non-null while the activity lives.
     */
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        BindingActivity.instance = this;
        initTitleBar(false, 0);
        initData();
    }

    /**
     * Clearing instance makes any still-pending HTTP callback that checks it skip its UI work.
     */
    protected void onDestroy() {
        super.onDestroy();
        BindingActivity.instance = null;

        UMShareAPI.get(this).release();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes outState to UMShareAPI so the share SDK's state is saved along with the
        // activity's.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Platform login screens return here; forwarding the result to UMShareAPI is how
        // getPlatformInfo results reach authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only sets up the title bar; onCreate calls initTitleBar itself instead of calling this
     * method.
     */
    @Override
    protected final void initViews() {
        initTitleBar(false, 0);
    }

    @Override
    protected final void initData() {
        intent = getIntent();
        // A missing extra defaults to 1, the login flow.
        mode = intent.getIntExtra(EXTRA_TYPE, 1);
        boolean cancellable = false;
        // The dialog receives mode + 1, e.g. 1 for start and 5 for startForBind.
        LoadingDialog dialog = new LoadingDialog(this, this.mode + 1);
        // Being not cancellable, the dialog ignores the back key and outside taps; any dismissal
        // that does happen finishes the activity.
        dialog.setCancelable(cancellable);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // The dialog reports the user's choice through this listener: confirm, cancel or a chosen
        // platform.
        dialog.listener = new LoadingDialog.LoadingDialogListener() {
            public void onConfirm() {
                // Only modes 0 and 1 act on confirm: 0 posts bind.php for the current account, and
                // 1 starts a WeChat login.
                switch (mode) {
                    case 0:
                        showLoading();
                        ApiConfig.post(ApiConfig.baseUrl + "lolicam/bind.php", AccountUtils.getRequestParams(), new HttpCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                String response = (String) obj;
                                if (null != BindingActivity.instance) {
                                    hideLoading();
                                    BindingResult resultBean = (BindingResult) AccountUtils
                                            .parseBindingResult(response);

                                    if (null != resultBean
                                            && null != resultBean.getData()) {
                                        // A non-"0" code shows the server message and leaves the
                                        // account logged in; success saves state "1" and closes
                                        // without setting any activity result.
                                        if(resultBean.getCode()!=null && !resultBean.getCode().equals("0")){
                                            try {
                                                Toast.makeText(BindingActivity.this, resultBean.getMsg()+"", Toast.LENGTH_SHORT).show();
                                            }catch (Exception e){}
                                            return;
                                        }
                                        if (resultBean.getData().getBinded()
                                                .equals("true")) {
                                            AccountUtils.saveLoginState(
                                                    BindingActivity.this, "1");
                                            AccountUtils.refreshAccount(BindingActivity.this);
                                            onBackPressed();
                                        } else {
                                            //判断绑定是否有提示信息
                                            if(null!=resultBean && null != resultBean.getData() && null!=resultBean.getData().getBinded()&& !resultBean.getData().getBinded().equals("true")) {
                                                try {
                                                    if (resultBean.getData().getBinded().equals("false")) {
                                                        Toast.makeText(BindingActivity.this, resultBean.getData().getMsg(), Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                            AccountUtils.logout();
                                            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.WEIXIN, null);

                                            UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, SHARE_MEDIA.QQ, null);
                                        }
                                    }
                                }
                            }

                            // A network error in mode 0 only hides the indicator; the account
                            // stays logged in.
                            @Override
                            public void onError(Exception e) {
                                hideLoading();
                            }
                        });
                        break;

                    case 1:
                        showLoading();
                        UMShareAPI.get(BindingActivity.this).getPlatformInfo(BindingActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        break;
                }
            }

            public void onCancel() {
                // Cancelling the direct bind logs out; onBackPressed is skipped once the activity
                // has been destroyed.
                if (mode == 0) {
                    AccountUtils.logout();
                }
                if (null==BindingActivity.instance){
                    return;
                }
                onBackPressed();
            }

            // Code 1 is QQ and 2 is WeChat; any other code only shows the indicator.
            public void onPlatformSelected(int code) {
                showLoading();
                switch (code) {
                    case 1://qq登录
                        UMShareAPI.get(BindingActivity.this).getPlatformInfo(BindingActivity.this, SHARE_MEDIA.QQ, authListener);
                        break;
                    case 2://微信登录
                        UMShareAPI.get(BindingActivity.this).getPlatformInfo(BindingActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        break;
                }
            }
        };
    }

    /**
     * Carries the values taken from the platform reply before they are saved to UserPrefs; type is
     * "1" for WeChat and "2" for QQ.
     */
    final class UserInfo {
        String type;
        String uid;
        String name;

        private UserInfo() {
        }
    }
}
