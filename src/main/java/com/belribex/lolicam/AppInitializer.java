/*
 * Asks once per process, from the first home screen, for the camera and storage permissions that
 * are still missing. The static flag decides whether a call does anything. The check builds the
 * list of permissions not yet granted. Only that list is requested, so a user who has granted all
 * three sees no dialog.
 */
package com.belribex.lolicam;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * One-time set-up the first home screen runs after its integrity check: it asks for the runtime
 * permissions the camera and the album need (request code 1024), once per process.
 */
public final class AppInitializer {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static boolean done;

    private AppInitializer() {
    }

    public static void init(Activity activity) {
        if (done) {
            return;
        }
        // The flag is set before any request is made, so a denied permission is not asked for
        // again until the process restarts and the static field resets.
        done = true;
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When the list is empty, no request is made. The answer to a request arrives in the
        // activity's onRequestPermissionsResult with code 1024.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1024);
        }
    }
}
