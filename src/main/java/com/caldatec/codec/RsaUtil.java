package com.caldatec.codec;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** The login's RSA step: the server's public key (Base64 DER) encrypts the session key. */
public class RsaUtil {
    public static RSAPublicKey loadPublicKey(String base64Der) throws Exception {
        byte[] der = Base64.decode(base64Der, Base64.DEFAULT);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    public static byte[] encryptRsa(byte[] data, RSAPublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
