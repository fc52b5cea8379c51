package com.obratix.android.a;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The server's RSA reply: {@link #a} the one-use hash, {@link #b} the public key (PEM body).
 */
public class c {

    public String a;
    public String b;

    /** hash + password, RSA-encrypted with the key, in Base64 */
    public String encrypt(String password) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(b, Base64.DEFAULT))));
        return Base64.encodeToString(cipher.doFinal((a + password).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
