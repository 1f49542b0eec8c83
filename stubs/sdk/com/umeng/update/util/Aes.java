package com.umeng.update.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for umeng update's decryption helper (not served by any registry), used only on the encrypted
 * channel (UpdateConfig.isEncryptedChannel()).
 */
public class Aes {

    /**
     * Decrypts a Base64 AES/CBC/PKCS5 payload whose key (also the IV) is the given 16-character string.
     */
    public static String decrypt(String payload, String charset, String key) throws Exception {
        byte[] keyBytes = key.getBytes(charset);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return new String(cipher.doFinal(Base64.decode(payload, Base64.DEFAULT)), charset);
    }
}
