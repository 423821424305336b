/*
 * Drives a repeating tick on the main looper through message codes. Code 1 records the start time,
 * queues code 2 and sets running. Code 2 requeues itself every intervalMs while running and a
 * listener is set, and otherwise clears all pending messages. Codes 3 and 4 clear running, so the
 * next code 2 ends the loop.
 */
package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Periodic ticker
 */
public final class PeriodicTicker implements Handler.Callback {

    public PeriodicTicker() {
    }

    public interface TickListener {
    }

    /**
     * Bound to the main looper with this class as callback, so handleMessage always runs on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private TickListener listener;
    /**
     * At 40 ms between ticks, code 2 fires about 25 times per second.
     */
    private int intervalMs = 40;
    private boolean running;
    private long startTimeMillis;

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.startTimeMillis = System.currentTimeMillis();
                if (null != handler) {
                    handler.sendEmptyMessage(2);
                }
                this.running = true;
                TickListener tc = this.listener;
                break;
            case 2:
                if (running && null != listener) {
                    if (null != handler) {
                        // Self-rescheduling keeps the loop going: each code 2 queues the next one.
                        handler.sendEmptyMessageDelayed(2, intervalMs);
                    }
                    System.currentTimeMillis();
                } else {
                    if (null != this.handler) {
                        // Clearing every pending message ends the loop.
                        handler.removeCallbacksAndMessages(null);
                    }
                }
                break;
            case 3:
                boolean zstop = this.running;
                // Clearing running here, as code 4 also does, makes the next code 2 take the stop
                // path.
                this.running = false;
                if (zstop && null != listener) {
                    System.currentTimeMillis();
                }
                break;
            case 4:
                boolean zpause = this.running;
                this.running = false;
                if (zpause && null != listener) {
                    long pausedElapsedMillis = (Long) msg.obj;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
