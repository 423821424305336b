/*
 * Abstract key source whose subclasses return six byte arrays. Two shared helpers read assets:
 * openResource returns a fixed-length slice wrapped in a ResourceHandle, and readResource hands
 * the whole asset to a callback. Both close the stream in every case, including failure.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Source of per-app key bytes, plus raw reads of assets (a slice, or the whole asset).
 */
public abstract class BaseKeyProvider {
    public abstract byte[] getKeyA();

    public abstract byte[] getKeyB();

    public abstract byte[] getKeyC();

    public abstract byte[] getKeyD();

    public abstract byte[] getKeyE();

    public abstract byte[] getKeyF();

    /** length bytes of asset name from offset; IOException when the asset is shorter. */
    public ResourceReader.ResourceHandle openResource(Context context, String name, int offset, int length) throws IOException {
        // try-with-resources closes the asset stream whether the read succeeds or throws.
        try (DataInputStream in = new DataInputStream(context.getAssets().open(name))) {
            byte[] data = new byte[length];
            // skip may move fewer bytes than asked, and any shortfall ends the read with an
            // IOException.
            if (in.skip(offset) != offset) throw new IOException(name + " is shorter than " + offset);
            // readFully throws EOFException when fewer than length bytes remain. Example: offset
            // 16 with length 32 needs at least 48 bytes.
            in.readFully(data);
            return new ResourceReader.ResourceHandle(data);
        }
    }

    public void readResource(Context context, String name, ResourceReader.ResourceCallback callback) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end, which stops the loop. With an 8192-byte buffer a
            // non-empty read never returns 0.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            callback.onRead(out.toByteArray());
        }
    }
}
