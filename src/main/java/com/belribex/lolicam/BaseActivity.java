/*
 * Shared screen base built on HostActivity. It records the screen width in px, offers empty set-up
 * hooks, pushes locale changes to fragments, sets up the status bar, and owns one reusable loading
 * dialog. The dialog is created on first use, shown at most once at a time, and dismissed in
 * onDestroy.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Base of every screen. The hooks are called by the subclasses themselves after setContentView.
 */
public abstract class BaseActivity extends HostActivity {
    /**
     * Screen width in px, taken once in onCreate and not updated after a rotation.
     */
    protected int screenWidth;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, so subclasses can use it once their own onCreate has called
        // super.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void checkAppIntegrity() {
    }

    protected void bindSubmit() {
    }

    protected void setupLaunchFlow() {
    }

    protected void initClickListeners() {
    }

    /** Re-applies the strings of this screen and of its fragments after a locale change. */
    public void applyLocale(Locale locale) {
        // Only top-level fragments are reached here. Each BaseFragment then passes the locale on
        // to its own child fragments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).applyLocale(locale);
            }
        }
    }

    /**
     * Status bar set-up: immersive lays the content out under a transparent status bar; style 2
     * asks for dark status bar icons (light title bar).
     */
    protected void initTitleBar(boolean immersive, int style) {
        // Before API 21 the status bar cannot be coloured or drawn under, so the call does
        // nothing.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = getWindow();
        View decor = window.getDecorView();
        // Starting from the current flags keeps the system UI bits that other code already set.
        int flags = decor.getSystemUiVisibility();
        if (immersive) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor takes effect only with this flag set and the translucent flag
            // cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older systems keep light
        // icons.
        if (style == 2 && Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** A dimension resource in px. */
    public float getDimen(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public void showLoading() {
        // No dialog is shown once the activity is finishing, since its window is going away.
        if (isFinishing()) {
            return;
        }
        // Created once and reused. It cannot be cancelled, so only hideLoading closes it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, null);
            loadingDialog.setCancelable(false);
        }
        // Guards against a second show when calls overlap.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        hideLoading();
        super.onDestroy();
    }
}
