package com.ibm.greenhat.quota.security;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Signs client challenge nonces with the server's private key (SHA256withRSA). The key is a
 * PKCS#8 PEM file whose path is configured under the JNDI name "metric/quota/signing_key". Without
 * a configured key no challenge can be answered and sign throws IllegalStateException.
 */
public final class Secure {

    public static final String SIGNING_KEY_NAME = "metric/quota/signing_key";

    private Secure() {
    }

    public static byte[] sign(byte[] nonce) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(loadKey());
            signature.update(nonce);
            return signature.sign();
        } catch (GeneralSecurityException | java.io.IOException | NamingException e) {
            throw new IllegalStateException("No usable signing key under " + SIGNING_KEY_NAME, e);
        }
    }

    private static PrivateKey loadKey() throws NamingException, java.io.IOException, GeneralSecurityException {
        String pem = new String(Files.readAllBytes(Paths.get((String) new InitialContext().lookup(SIGNING_KEY_NAME))), "US-ASCII");
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }
}
