/*
 * Starts the app from its launcher intent and saves a PNG of each screen it reaches, up to six, in
 * the folder named by lolicam.screens, or target/screens by default. A queue holds the intents
 * still to visit. Each intent is built into its activity, and the main looper is moved on in small
 * steps with real sleeps so backend answers can land. The window and any dialogs it owns are then
 * drawn to a file. Every activity of the app's own package that the screen started is queued, so
 * screens are visited in the order they were started.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start (scripts/start.sh; its name keeps it out of the plain test run): the app as the
 * launcher starts it, against the backend the script started (lolicam.baseUrl). Each screen the
 * app opens is started in turn and drawn, with its dialogs over it, to a PNG in lolicam.screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LoliCamApplication);
        File folder = new File(System.getProperty("lolicam.screens", "target/screens"));
        folder.mkdirs();
        Deque<Intent> screens = new ArrayDeque<Intent>();
        screens.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setClassName(app, WelcomeActivity.class.getName()));
        // At most six screens, fewer once nothing is queued; n numbers the files in visit order,
        // for example 1-WelcomeActivity.png.
        for (int n = 1; n <= 6 && !screens.isEmpty(); n++) {
            Intent intent = screens.poll();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            // 1.5 s before drawing lets the first answers show; 6.5 s after lets timers such as a
            // countdown start the next screen.
            run(1500);
            draw(screen, new File(folder, n + "-" + type.getSimpleName() + ".png"));
            run(6500);
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                // Starts aimed at other packages are not followed.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    screens.add(next);
                }
            }
        }
    }

    /** Moves the app's clock on in 100 ms steps, giving the backend's answers time to arrive. */
    private static void run(long millis) throws InterruptedException {
        // Each step sleeps 20 ms of real time per 100 ms of looper time; run(1500) takes 15 steps,
        // about 0.3 s of wall time.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void draw(Activity screen, File file) throws IOException {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View window = dialog.getWindow().getDecorView();
            if (dialog.isShowing() && ownedBy(dialog, screen) && window.getWidth() > 0) {
                // Each shown, laid-out dialog owned by the screen dims everything drawn so far and
                // is drawn centred on the bitmap.
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static boolean ownedBy(Dialog dialog, Activity screen) {
        Context context = dialog.getContext();
        // A dialog's context can be a wrapper around the activity, so base contexts are unwound
        // until the activity itself or a non-wrapper is reached.
        while (context != screen && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == screen;
    }
}
