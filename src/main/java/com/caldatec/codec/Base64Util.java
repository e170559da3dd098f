package com.caldatec.codec;

import android.util.Base64;

/** Base64 without line breaks. */
public class Base64Util {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
