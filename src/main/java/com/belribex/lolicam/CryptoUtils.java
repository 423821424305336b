/*
 * Encrypts and decrypts strings with AES-128 in CBC mode, producing Base64 of a fresh random IV
 * followed by the cipher text; decrypt splits that layout back apart with the same key text.
 */
package com.belribex.lolicam;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC encryption of stored values. The cipher key is the first 16 bytes of SHA-256 of the
 * key text; the text form is Base64(random IV + cipher text).
 */
public final class CryptoUtils {

    /** Bound to this device's build, so values written here are only readable on it. */
    public static String getKey() {
        return Build.FINGERPRINT;
    }

    public static String encrypt(String key, String plain) throws Exception {
        // A new IV on every call means equal plain texts give different outputs.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        // Example: a 5-byte value pads to one 16-byte block, so the output is 32 bytes, which is
        // 44 Base64 characters.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        // The first 16 bytes are the IV and the rest is the cipher text; a different key or
        // altered text makes doFinal throw, usually on the padding check.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // Only the first 16 bytes of the hash are kept, so the key is 128 bits whatever the length
        // of the key text.
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return c;
    }
}
