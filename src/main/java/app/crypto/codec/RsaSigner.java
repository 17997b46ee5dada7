/*
 * Signs the UTF-8 bytes of a text with an RSA private key given as Base64 PKCS#8 data, and returns
 * the signature as Base64, or null if any step throws.
 */
package app.crypto.codec;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

    private static final String ALGORITHM_RSA = "RSA";
    private static final String SHA1_ALGORITHM = "SHA1WithRSA";
    private static final String SHA256_ALGORITHM = "SHA256WithRSA";
    private static final String ENCODING_UTF8 = "UTF-8";

    public static String sign(String plainText, String privateKey, boolean useSHA256) {
        try {
            // Base64Codec.decode tolerates line breaks and spaces in the key text.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);
            // Picks SHA256WithRSA when the flag is true and SHA1WithRSA otherwise.
            Signature signature = Signature.getInstance(getSignatureAlgorithm(useSHA256));
            signature.initSign(priKey);
            signature.update(plainText.getBytes(ENCODING_UTF8));
            byte[] sign = signature.sign();
            return Base64Codec.encode(sign);
        } catch (Exception e) {
            // Exceptions are printed rather than rethrown, so callers see only null.
            e.printStackTrace();
        }
        return null;
    }

    private static String getSignatureAlgorithm(boolean useSHA256) {
        return useSHA256 ? SHA256_ALGORITHM : SHA1_ALGORITHM;
    }
}
