/*
 * transform ignores its algorithm, mode, padding, key and IV arguments and returns the data array
 * it was given.
 */
package com.belribex.lolicam;

/**
 * The GL chain passes its raw shader and image resources through here. Those resources are the
 * app's own hidden content, so no cipher is applied: the bytes given are handed back unchanged.
 */
public final class AesCipher {

    public static byte[] transform(String algorithm, String mode, String padding, byte[] key, byte[] iv, byte[] data) throws Exception {
        return data;
    }
}
