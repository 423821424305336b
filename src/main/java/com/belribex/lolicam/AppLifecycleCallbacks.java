/*
 * Turns per-activity lifecycle events into app-wide events. It counts the activities that are
 * started but not yet stopped. Android starts the next activity before it stops the previous one,
 * so moving between screens keeps the count above zero. Only the last stop reports the exit. The
 * entering flag links onAppEnter to the first resume that follows it.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that also report the app as a whole: onAppEnter when the first
 * activity starts, onAppResume/onAppPause per activity (topApp: the first resume after entering /
 * a pause of the only started activity), and, when the last started activity stops, onHomePressed (it is not finishing) and
 * onAppExit.
 */
public abstract class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Started activities not yet stopped. Example: A starts (1, enter), B starts (2), A stops (1),
     * B stops (0, exit).
     */
    private int started;
    private boolean entering;

    public void onAppEnter(Activity activity) {
        // The next resume reads this flag as topApp, so an override should call super to keep that
        // behaviour.
        entering = true;
    }

    public void onAppResume(Activity activity, boolean topApp) {
    }

    public void onAppPause(Activity activity, boolean topApp) {
    }

    public void onHomePressed() {
    }

    public void onAppExit(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the 0 to 1 step counts as entering
        // the app.
        if (started++ == 0) onAppEnter(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean top = entering;
        entering = false;
        onAppResume(activity, top);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // topApp is true only when exactly one activity is started, meaning this pause may be the
        // app leaving the foreground.
        onAppPause(activity, started == 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The last stop while the activity is not finishing means the app went to the background.
        // A finishing activity means the user backed out. onAppExit runs in both cases.
        if (--started == 0) {
            if (!activity.isFinishing()) onHomePressed();
            onAppExit(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
