/*
 * Handles the update.php response posted from NavigationActivity.onCreate. It parses the body and,
 * when the code is "1", saves the raw body under AppPrefs.updateInfoKey. If forceUpdate is also
 * non-empty, it shows a non-cancelable UpdateDialog.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.entity.UpdateAppResult;

final class UpdateCheckCallback extends HttpCallback {
    final NavigationActivity activity;

    UpdateCheckCallback(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object body) {
        String body1 = (String) body;
        UpdateAppResult result = null;
        try {
            // A body that fails to parse leaves result null, which skips both steps below.
            result = JsonParser.parseUpdateResult(body1);
        } catch (Exception ignore) {
        }

        if (result != null && result.getCode() != null && "1".equals(result.getCode())) {
            AppPrefs.save(activity, AppPrefs.updateInfoKey, body1);
        }

        if (result != null && "1".equals(result.getCode()) && result.getData() != null) {
            String forceUpdate = result.getData().getForceUpdate();
            // Any non-empty forceUpdate value, "0" included, opens the dialog.
            if (forceUpdate != null && !"".equals(forceUpdate)) {
                EventTracker2.onEvent(activity, "update_alert_new_version", "自动检测");
                UpdateDialog dialog = new UpdateDialog(activity);
                dialog.setCancelable(false);
                // If the activity's window is gone, for example after it finished, show() can
                // throw; that exception is dropped.
                try {
                    dialog.show();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * A failed request leaves the saved update info unchanged and shows nothing.
     */
    @Override
    public void onError(Exception error) {
    }
}
