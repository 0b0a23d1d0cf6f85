package com.ralverex.nixie.billing;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The store's check of a purchase: its JSON must carry a SHA1withRSA signature made with the
 * app's key.
 */
public final class SignatureVerifier {

  /**
   * True only for a signature that matches; a key or signature that doesn't decode throws
   * IOException.
   */
  public static boolean verify(String base64PublicKey, String signedData, String signature)
      throws IOException {
    try {
      PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
          new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
      Signature verifier = Signature.getInstance("SHA1withRSA");
      verifier.initVerify(key);
      verifier.update(signedData.getBytes());
      return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      throw new IOException("Invalid key or signature", e);
    }
  }
}
