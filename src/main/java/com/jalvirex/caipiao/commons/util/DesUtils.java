/*
 * Encrypts and decrypts strings with Triple DES and carries the ciphertext as Base64 text. The key
 * is built from two nested MD5 hex digests. Both directions rebuild the key through getKeyBytes on
 * every call, so they stay compatible only while that derivation stays the same. md5Hex supplies
 * lowercase hex digests both to the derivation and to callers.
 */
package com.jalvirex.caipiao.commons.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {
    /**
     * 加密
     */
    public static String encrypt3DES(String str) {
        // Stays null if any step fails, so callers must null-check the result.
        String encrypt = null;
        try {
            DESedeKeySpec dks = new DESedeKeySpec(getKeyBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The plain text is encoded as UTF-8 before encryption, and Base64.DEFAULT output may
            // contain line breaks.
            encrypt = Base64.encodeToString(cipher.doFinal(str.getBytes("utf-8")), Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encrypt;
    }

    /**
     * 解密
     */
    public static String decrypt3DES(String str) {
        String decrypt = null;
        try {
            DESedeKeySpec dks = new DESedeKeySpec(getKeyBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The input must be Base64 of a ciphertext made with the same key. A wrong key or bad
            // padding throws, which leaves decrypt null.
            byte[] bytes = cipher.doFinal(Base64.decode(str, Base64.DEFAULT));
            decrypt = new String(bytes, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return decrypt;
    }

    private static byte[] getKeyBytes() {
        // The 32-character hex digest is cut to its first 24 characters, and their single-byte
        // characters form the 24-byte key that DESede requires.
        String key = md5Hex(md5Hex("YOUR_KEY_SEED") + "YOUR_KEY_SUFFIX").substring(0, 24);
        return key.getBytes();
    }

    public static String getKeyString() {
        // Same derivation as getKeyBytes but returned as text, so both must be kept identical for
        // this string to match the real key.
        String key = md5Hex(md5Hex("YOUR_KEY_SEED") + "YOUR_KEY_SUFFIX").substring(0, 24);
        return key;
    }

    public static String md5Hex(String pwd) {
        String des = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(pwd.getBytes());
            byte[] uiSha = md.digest();
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < uiSha.length; i++) {
                // Java bytes are signed, so a byte of -1 becomes 255 here and is printed as ff.
                int uiVal = uiSha[i];
                if (uiVal < 0) {
                    uiVal += 256;
                }
                // Values below 16 get a leading zero (5 gives 05), so every byte takes two
                // characters and the digest is always 32 long.
                if (uiVal < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(uiVal));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case an empty string is returned.
        return des;
    }

}
