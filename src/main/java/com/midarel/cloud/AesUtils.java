package com.midarel.cloud;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 decryption of the broadcast keys that MidarelManager takes in encrypted form.
 */
class AesUtils {

    /**
     * Decrypts Base64 text with AES-256, keyed by the SHA-256 digest of the password. Returns null
     * when the text cannot be decrypted.
     */
    public static String decrypt_AES_256(String text, String password) {
        try {
            // The key is always 32 bytes, the SHA-256 length, whatever the password's length; that
            // length selects AES-256.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
