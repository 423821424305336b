/*
 * Empty hooks for one request's life; a caller overrides only the stages it needs, and the others
 * do nothing.
 */
package com.belribex.lolicam;

/**
 * Callback of one ApiConfig request. Every method runs on the main thread, in the order onStart,
 * then onSuccess with the response body (a String) or onError, then onFinish.
 */
public abstract class HttpCallback {
    public void onStart() {
    }

    public void onSuccess(Object body) {
    }

    public void onError(Exception e) {
    }

    public void onFinish() {
    }
}
