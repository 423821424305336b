/*
 * Subclasses implement the two-argument handleMessage. The final one-argument override passes in
 * the current referent, so a subclass must check for null before using it.
 */
package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its target weakly, so a pending message does not keep the target
 * alive. The target handed to handleMessage is null once it has been collected.
 */
public abstract class WeakHandler extends Handler {
    private final WeakReference<Object> target;

    public WeakHandler(Object target) {
        // Always bound to the main looper, whatever thread builds the handler.
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    public abstract void handleMessage(Object target, Message msg);

    @Override
    public final void handleMessage(Message msg) {
        handleMessage(target.get(), msg);
    }
}
