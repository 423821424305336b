/*
 * Declares only a handle that carries bytes and a callback type, and does no reading itself; the
 * handle stores the given array by reference, not as a copy.
 */
package com.belribex.lolicam;

/**
 * Types for reading raw bytes of an asset (BaseKeyProvider); the bytes are handed on as stored.
 */
public final class ResourceReader {
    /** A slice of an asset's bytes. */
    public static final class ResourceHandle {
        public final byte[] data;

        ResourceHandle(byte[] data) {
            this.data = data;
        }
    }

    public interface ResourceCallback {
        void onRead(byte[] data);
    }
}
