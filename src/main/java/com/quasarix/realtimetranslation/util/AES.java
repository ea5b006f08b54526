/*
 * Encrypts UTF-8 text to Base64 and decrypts it back with a text key; any failure is rethrown
 * unchecked.
 */
package com.quasarix.realtimetranslation.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5Padding with a 16-byte key, as Base64 text; the server uses the same cipher. */
public class AES {

    public static String encryptToBase64(String data, String key) {
        try {
            // A bad key length or cipher failure surfaces as IllegalStateException wrapping the
            // cause.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptFromBase64(String data, String key) {
        try {
            // Input must be unwrapped Base64; a wrong key usually ends in a padding error, wrapped
            // the same way.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes must number 16, 24 or 32, or init throws. A new Cipher per call
        // means no state is shared between calls.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
