package com.caldatec.codec;

import java.security.MessageDigest;

/** MD5 of a string's UTF-8 bytes, as lower-case hex. */
public class Md5Util {
    public static String md5(String text) {
        try {
            return AesCipher.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
