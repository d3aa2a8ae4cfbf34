package com.prilarel.paytren.Utility;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password hashing for login, and the app's own AES encryption of what it keeps on the device (the
 * remembered password) or sends as a PIN.
 */
public class Crypto {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "prilarel.paytren".getBytes(UTF8);
    private static final byte[] IV = new byte[16];

    /** Lower-case hex SHA-256 of the UTF-8 bytes (the server checks passwords the same way). */
    public String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The UTF-8 bytes of the text, AES-encrypted with the app key. */
    public byte[] encrypt(String text) {
        return cipher(Cipher.ENCRYPT_MODE, text.getBytes(UTF8));
    }

    /** The plain bytes of a Base64 text that encodeBase64(encrypt(...)) made. */
    public byte[] decrypt(String base64) {
        return cipher(Cipher.DECRYPT_MODE, Base64.decode(base64, Base64.NO_WRAP));
    }

    /** encodeBase64(encrypt(text)): the PIN as the order screens send it. */
    public String encode(String text) {
        return encodeBase64(encrypt(text));
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return encodeBase64(data);
    }

    private static byte[] cipher(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
