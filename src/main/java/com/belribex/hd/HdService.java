/*
 * Renders an HdCanvas into a large bitmap on the IntentService worker thread and reports the
 * output path back to the caller through a Messenger carried in the intent. startHd packs the
 * messenger, canvas, filter, adjustment data and tag as extras. onHandleIntent unpacks them,
 * builds an HdProcessor, and sizes its bitmap so the longer canvas side reaches the maximum
 * dimension. It then runs process and save in that order. Each reply is a message with what 0 and
 * a Bundle holding "path", which is an empty string when no canvas arrived.
 */
package com.belribex.hd;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.lolicam.HdProcessor;

public class HdService extends IntentService {
    private static final String ACTION_HD = "com.belribex.action.HD";
    private static final String EXTRA_MESSENGER = "com.belribex.extra.messenger";
    private static final String EXTRA_HDCANVAS = "com.belribex.extra.hdcanvas";
    private static final String EXTRA_FILTER = "com.belribex.extra.filter";
    private static final String EXTRA_ADJUSTMENT = "com.belribex.extra.adjustment";
    private static final String EXTRA_FILTERTAG = "com.belribex.extra.filtertag";

    /**
     * Used as the what code for both kinds of reply, the empty-path one and the completion one, so
     * callers cannot tell them apart by this value.
     */
    private static final int WHAT_ONCOMPLETE = 0;
    /**
     * onBind returns this messenger's binder. Its Handler keeps the default handleMessage, so any
     * message sent to it is dropped.
     */
    private final Messenger messenger = new Messenger(new Handler());

    public HdService() {
        super("HdService");
        new StringBuilder("maxMemory: ").append(Runtime.getRuntime().maxMemory() / 1024L / 1024L);
        new StringBuilder("totalMemory: ").append(Runtime.getRuntime().totalMemory() / 1024L / 1024L);
        new StringBuilder("freeMemory: ").append(Runtime.getRuntime().freeMemory() / 1024L / 1024L);
    }

    /**
     * Starts this service to render the given canvas in high resolution. The
     * output path is sent back through the given messenger when done.
     *
     * @see IntentService
     */
    public static void startHd(Context context, Messenger messenger, HdCanvas hdCanvas, FilterData filterData, AdjustmentData adjustmentData, String filterTag) {
        // These extra keys must match the ones read back in onHandleIntent. Every value passed
        // here has to be Parcelable or a String for the intent to carry it.
        Intent intent = new Intent(context, HdService.class);
        intent.setAction(ACTION_HD);
        intent.putExtra(EXTRA_MESSENGER, messenger);
        intent.putExtra(EXTRA_HDCANVAS, hdCanvas);
        intent.putExtra(EXTRA_FILTER, filterData);
        intent.putExtra(EXTRA_ADJUSTMENT, adjustmentData);
        intent.putExtra(EXTRA_FILTERTAG, filterTag);
        context.startService(intent);
    }

    public static void bindHd(Context context, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context, HdService.class);
        // BIND_AUTO_CREATE creates the service if needed, and the connection then receives the
        // binder from onBind.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may deliver a null intent, for example after the system restarts the
        // service, so there is nothing to render.
        if (intent == null) return;
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;
        if (ACTION_HD.equals(action)) {
            final Messenger messenger = intent.getParcelableExtra(EXTRA_MESSENGER);
            final HdCanvas hdCanvas = intent.getParcelableExtra(EXTRA_HDCANVAS);
            final FilterData filterData = intent.getParcelableExtra(EXTRA_FILTER);
            final AdjustmentData adjustmentData = intent.getParcelableExtra(EXTRA_ADJUSTMENT);
            final String filterTag = intent.getStringExtra(EXTRA_FILTERTAG);
            // Without a canvas no bitmap can be sized, so the caller is still answered, with an
            // empty path instead of an output file.
            if (hdCanvas == null) {
                Message message = Message.obtain(null, WHAT_ONCOMPLETE);
                Bundle bundle = new Bundle();
                bundle.putString("path", "");
                message.setData(bundle);
                try {
                    messenger.send(message);
                } catch (RemoteException ignored) {
                }
                return;
            }
            final HdProcessor hdProcessor = new HdProcessor(this, hdCanvas, filterData, adjustmentData, filterTag);
            // The completion reply carries the canvas output path. A RemoteException, which arises
            // when the receiving side is gone, is only printed.
            hdProcessor.processCallback = new HdProcessor.ProcessCallback() {
                @Override
                public void onComplete() {
                    Message message = Message.obtain(null, WHAT_ONCOMPLETE);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", hdCanvas.getOutputPath());
                    message.setData(bundle);
                    try {
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Scale the longer side of the canvas up to its maximum dimension
            hdProcessor.scale = hdProcessor.hdCanvas.getWidth() > hdProcessor.hdCanvas.getHeight()
                    ? (float) hdProcessor.hdCanvas.getMaxDimension() / hdProcessor.hdCanvas.getWidth()
                    : (float) hdProcessor.hdCanvas.getMaxDimension() / hdProcessor.hdCanvas.getHeight();
            // Example: a 1000x750 canvas with a maximum dimension of 3000 takes the width branch,
            // giving a scale of 3.0 and a 3000x2250 bitmap. At ARGB_8888's 4 bytes per pixel, that
            // bitmap needs 27,000,000 bytes. The int casts truncate any fraction.
            hdProcessor.bitmap = Bitmap.createBitmap((int) (hdProcessor.hdCanvas.getWidth() * hdProcessor.scale),
                    (int) (hdProcessor.hdCanvas.getHeight() * hdProcessor.scale), Bitmap.Config.ARGB_8888);
            hdProcessor.canvas = new Canvas(hdProcessor.bitmap);
            hdProcessor.paint = new Paint();
            // Anti-aliasing and bitmap filtering smooth edges and scaled images drawn through this
            // paint onto the canvas.
            hdProcessor.paint.setAntiAlias(true);
            hdProcessor.paint.setFilterBitmap(true);
            // Drawing must finish before save writes the bitmap to the output path. Reversing
            // these two calls would store an empty bitmap.
            hdProcessor.process();
            hdProcessor.save(hdProcessor.bitmap, hdProcessor.hdCanvas.getOutputPath());
        }
    }
}
