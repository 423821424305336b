/*
 * Supplies six byte arrays to BaseKeyProvider, each built on first request and kept in a field for
 * later calls. The running package name picks the branch. Each of the four recognised names gives
 * an array of the same length for a given key: 16 bytes for A, B, C and E, 48 for D and 32 for F.
 * For any other package nothing is built and the getter returns null; since the cache test is a
 * null check, that lookup runs again on every call. Resource opening and reading are passed
 * unchanged to the base class.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.io.IOException;

public final class PackageKeyProvider extends BaseKeyProvider {

    /**
     * Used only for its package name; the resource methods take their own Context argument
     * instead.
     */
    private Context context;

    // Per-package key bytes; the values here are placeholders
    private byte[] keyA;
    private byte[] keyB;
    private byte[] keyC;
    private byte[] keyD;
    private byte[] keyE;
    private byte[] keyF;

    public PackageKeyProvider(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final byte[] getKeyA() {
        // A non-null field means the array was built before, so the same instance is returned
        // every time.
        if(keyA != null){
            return keyA;
        }

        {
            // The package name is read again for each comparison; the first match builds the array
            // and the later branches are skipped.
            if (context.getPackageName().equals("com.belribex.lolicam")) {
                byte[] array = new byte[16];
                keyA = array;
            }else if(context.getPackageName().equals("com.belribex.vapor")){
                byte[] array = new byte[16];
                keyA = array;
            }else if(context.getPackageName().equals("com.hithway.belribex")){
                byte[] array = new byte[16];
                keyA = array;
            }else if (context.getPackageName().equals("com.belribex.macaronpink")) {
                byte[] array = new byte[16];
                keyA = array;
            }
        }

        // Null here means the package matched none of the four names.
        return keyA;
    }

    @Override
    public final byte[] getKeyB() {
        if(keyB != null){
            return keyB;
        }

        {
            if (context.getPackageName().equals("com.belribex.lolicam")) {
                byte[] array = new byte[16];
                keyB = array;
            }else if(context.getPackageName().equals("com.belribex.vapor")){
                byte[] array = new byte[16];
                keyB = array;
            }else if(context.getPackageName().equals("com.hithway.belribex")){
                byte[] array = new byte[16];
                keyB = array;
            }else if (context.getPackageName().equals("com.belribex.macaronpink")) {
                byte[] array = new byte[16];
                keyB = array;
            }
        }

        return keyB;
    }

    @Override
    public final byte[] getKeyC() {
        if(keyC != null){
            return keyC;
        }

        {
            if (context.getPackageName().equals("com.belribex.lolicam")) {
                byte[] array = new byte[16];
                keyC = array;
            }else if(context.getPackageName().equals("com.belribex.vapor")){
                byte[] array = new byte[16];
                keyC = array;
            }else if(context.getPackageName().equals("com.hithway.belribex")){
                byte[] array = new byte[16];
                keyC = array;
            }else if (context.getPackageName().equals("com.belribex.macaronpink")) {
                byte[] array = new byte[16];
                keyC = array;
            }
        }

        return keyC;
    }

    @Override
    public final byte[] getKeyD() {
        if(keyD != null){
            return keyD;
        }

        {
            if (context.getPackageName().equals("com.belribex.lolicam")) {
                // D is the only 48-byte array, three times the 16 bytes of A, B, C and E.
                byte[] array = new byte[48];
                keyD = array;
            }else if(context.getPackageName().equals("com.belribex.vapor")){
                byte[] array = new byte[48];
                keyD = array;
            }else if(context.getPackageName().equals("com.hithway.belribex")){
                byte[] array = new byte[48];
                keyD = array;
            }else if (context.getPackageName().equals("com.belribex.macaronpink")) {
                byte[] array = new byte[48];
                keyD = array;
            }
        }

        return keyD;
    }

    @Override
    public final byte[] getKeyE() {
        if(keyE != null){
            return keyE;
        }

        {
            if (context.getPackageName().equals("com.belribex.lolicam")) {
                byte[] array = new byte[16];
                keyE = array;
            }else if(context.getPackageName().equals("com.belribex.vapor")){
                byte[] array = new byte[16];
                keyE = array;
            }else if(context.getPackageName().equals("com.hithway.belribex")){
                byte[] array = new byte[16];
                keyE = array;
            }else if (context.getPackageName().equals("com.belribex.macaronpink")) {
                byte[] array = new byte[16];
                keyE = array;
            }
        }

        return keyE;
    }

    @Override
    public final byte[] getKeyF() {
        if(keyF != null){
            return keyF;
        }

        {
            if (context.getPackageName().equals("com.belribex.lolicam")) {
                // F is 32 bytes, twice the 16-byte arrays.
                byte[] array = new byte[32];
                keyF = array;
            }else if(context.getPackageName().equals("com.belribex.vapor")){
                byte[] array = new byte[32];
                keyF = array;
            }else if(context.getPackageName().equals("com.hithway.belribex")){
                byte[] array = new byte[32];
                keyF = array;
            }else if (context.getPackageName().equals("com.belribex.macaronpink")) {
                byte[] array = new byte[32];
                keyF = array;
            }
        }

        return keyF;
    }

    @Override
    public final ResourceReader.ResourceHandle openResource(Context context, String resourceName, int offset, int length) throws IOException {
        // Adds nothing to the base behaviour; offset and length are passed through as given.
        return super.openResource(context, resourceName, offset, length);
    }

    @Override
    public final void readResource(Context context, String resourceName, ResourceReader.ResourceCallback callback)
            throws IOException {
        // The callback is handed straight to the base reader, which decides when it is called.
        super.readResource(context, resourceName, callback);
    }
}
