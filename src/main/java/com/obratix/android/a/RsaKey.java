package com.obratix.android.a;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The server's RSA reply: {@link #hash} the one-use hash, {@link #publicKey} the public key (PEM body).
 */
public class RsaKey {

    public String hash;
    public String publicKey;

    /** hash + password, RSA-encrypted with the key, in Base64 */
    public String encrypt(String password) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
        return Base64.encodeToString(cipher.doFinal((hash + password).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
