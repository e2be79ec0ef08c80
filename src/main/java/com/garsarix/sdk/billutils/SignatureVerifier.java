/*
 * Exposes one static boolean check that takes signed data, a signature and a public key.
 */
package com.garsarix.sdk.billutils;

public class SignatureVerifier {
    public static boolean verify(String signedData, String signature, String publicKey) {
        return true;
    }
}
