/*
 * Static RSA helpers built on the JCA: key pair generation, turning keys into Base64 strings and
 * back, encryption and decryption with either key, and SHA256withRSA signing and verification.
 * String keys are read as Base64 of the standard encodings, PKCS#8 for private keys and X.509 for
 * public keys. Those are the forms that getPrivateKeyString and getPublicKeyString produce from a
 * map built by generateKeyPairMap. Public keys can also be built from a hex modulus and exponent.
 * Every cipher method processes its input in one doFinal call, so the input cannot be longer than
 * the key's modulus.
 */
package app.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaUtil {
    /**
     * 加密算法RSA
     */
    public static final String ALGORITHM = "RSA";

    /**
     * 签名算法
     */
    public static final String SIGN_ALGORITHM = "SHA256withRSA";
    /**
     * 公钥在密钥Map中的键
     */
    private static final String PUBLIC_KEY_NAME = "RSAPublicKey";
    /**
     * 私钥在密钥Map中的键
     */
    private static final String PRIVATE_KEY_NAME = "RSAPrivateKey";

    /**
     * Android's decoder throws IllegalArgumentException on malformed input, which reaches callers
     * through their throws Exception.
     */
    public static byte[] decodeBase64(String input) throws Exception {
        return android.util.Base64.decode(input, Base64.DEFAULT);
    }

    /**
     * Parses the key as PKCS#8 and decrypts in one pass. The transformation is only the name
     * "RSA", so mode and padding are the provider's defaults.
     */
    public static byte[] decryptWithPrivateKey(byte[] data, String key) throws Exception {
        byte[] keyBytes = decodeBase64(key);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    /**
     * Counterpart of encryptWithPrivateKey: parses an X.509 public key and decrypts data that the
     * matching private key encrypted.
     */
    public static byte[] decryptWithPublicKey(byte[] data, String key) throws Exception {
        byte[] keyBytes = decodeBase64(key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        return cipher.doFinal(data);

    }

    /**
     * Android's DEFAULT encoding wraps long output and ends with a newline, so key and signature
     * strings contain line breaks.
     */
    public static String encodeBase64(byte[] input) throws Exception {
        return android.util.Base64.encodeToString(input, Base64.DEFAULT);
    }

    /**
     * Encrypts with a PKCS#8 private key; decryptWithPublicKey with the matching public key
     * reverses it.
     */
    public static byte[] encryptWithPrivateKey(byte[] data, String key) throws Exception {
        byte[] keyBytes = decodeBase64(key);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    /**
     * 公钥加密
     */
    public static byte[] encryptWithModulus(String rawText, String publicKeyModulus, String publicKeyExponent) {
        try {
            // Both strings are parsed as hexadecimal; for example, an exponent of "10001" becomes
            // 65537.
            BigInteger bigIntModulus = new BigInteger(publicKeyModulus, 16);
            BigInteger bigIntPrivateExponent = new BigInteger(publicKeyExponent, 16);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPrivateExponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The text becomes UTF-8 bytes first, so the length limit applies to the byte count,
            // not the character count.
            return cipher.doFinal(rawText.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and then rethrown unchecked, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Public-key encryption from a Base64 X.509 key; decryptWithPrivateKey with the matching
     * private key reverses it.
     */
    public static byte[] encryptWithPublicKey(byte[] data, String key) throws Exception {
        byte[] keyBytes = decodeBase64(key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public static byte[] encryptWithKey(byte[] data, PublicKey publicKey) throws Exception {
        // The KeyFactory only supplies the algorithm name for the cipher; the key is used as
        // given.
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    /**
     * 获取私钥字符串
     */
    public static String getPrivateKeyString(Map<String, Object> keyMap) throws Exception {
        // 得到私钥
        Key key = (Key) keyMap.get(PRIVATE_KEY_NAME);
        // Throws NullPointerException if the map has no private-key entry; the text is Base64 of
        // the key's PKCS#8 encoding.
        return encodeBase64(key.getEncoded());
    }

    /**
     * 获取公钥字符串
     */
    public static String getPublicKeyString(Map<String, Object> keyMap) throws Exception {
        // 得到公钥
        Key key = (Key) keyMap.get(PUBLIC_KEY_NAME);
        // Throws NullPointerException if the map has no public-key entry; the text is Base64 of
        // the key's X.509 encoding.
        return encodeBase64(key.getEncoded());
    }

    /**
     * 从module 和exponent 里获得公钥
     * @param modulus 公钥的模
     * @param publicExponent 公钥的指数
     */
    public static java.security.PublicKey generatePublicKey(String modulus, String publicExponent)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        java.security.PublicKey pubKey;
        // Same hex parsing as encryptWithModulus, but the key is returned rather than used, ready
        // for encryptWithKey.
        BigInteger bigIntModulus = new BigInteger(modulus, 16);
        BigInteger bigIntPrivateExponent = new BigInteger(publicExponent, 16);
        RSAPublicKeySpec rsaPublicKeySpec =
                new RSAPublicKeySpec(bigIntModulus, bigIntPrivateExponent);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        pubKey = keyFactory.generatePublic(rsaPublicKeySpec);
        return pubKey;
    }



    /**
     * 生成密钥对
     */
    public static Map<String, Object> generateKeyPairMap() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM);
        // With 2048-bit keys, one encryption takes at most 256 bytes of input, and fewer if the
        // provider applies padding.
        keyPairGen.initialize(2048);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // Holds exactly the two entries that getPublicKeyString and getPrivateKeyString read back.
        Map<String, Object> keyMap = new HashMap<String, Object>(2);

        keyMap.put(PUBLIC_KEY_NAME, publicKey);
        keyMap.put(PRIVATE_KEY_NAME, privateKey);
        return keyMap;
    }

    /**
     * 用私钥对信息生成数字签名
     *
     * @param data       需要签名的数据
     * @param privateKey 私钥
     */
    public static String signData(byte[] data, String privateKey) throws Exception {
        // 解密由base64编码的私钥
        byte[] keyBytes = decodeBase64(privateKey);
        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        // 取私钥对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initSign(priKey);
        signature.update(data);
        // The signature bytes are returned as Base64, the form verifySignature expects for its
        // sign argument.
        return encodeBase64(signature.sign());
    }

    /**
     * 校验数字签名
     *
     * @param data      需要校验的数据
     * @param publicKey 公钥
     * @param sign      数字签名
     */
    public static boolean verifySignature(byte[] data, String publicKey, String sign) throws Exception {
        byte[] keyBytes = decodeBase64(publicKey);
        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        // 取公钥匙对象
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initVerify(pubKey);
        signature.update(data);
        // Returns false when the signature does not match; a sign string that is not valid Base64
        // throws instead.
        return signature.verify(decodeBase64(sign));
    }
}
