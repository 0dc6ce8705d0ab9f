package com.jalvotra.hotel.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * The encrypted "data" field that the app and the hotel server exchange: AES/CBC with the key drawn
 * from the hotel's keyid and the IV from the base64 form of it that the callers pass, as base64 text.
 */
public class DataEncryption {

    public static String hashData(String plain, String keyid, String keyidBase64) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, keyid, keyidBase64).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String parseData(String data, String keyid, String keyidBase64) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, keyid, keyidBase64).doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String keyid, String keyidBase64) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(keyid.getBytes("UTF-8"));
        byte[] iv = MessageDigest.getInstance("MD5").digest(keyidBase64.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
