/*
 * Encrypts and decrypts text with DES in CBC mode with PKCS5 padding. encryptString turns UTF-8
 * text into ciphertext, then into Base64 without line breaks, then into URL-encoded form.
 * decryptString undoes the same steps in reverse order. Both use the class's default key and IV,
 * while encryptStringWithKey takes them as arguments, and each of these three string methods
 * returns an empty string on any failure.
 */
package app.util;

import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密工具类
 */
public class DesCipherUtil {

    /**
     * Default key and IV; their UTF-8 bytes must meet the length rules of buildDesKey and of the
     * IV in encrypt.
     */
    private static String secretKey = "YOUR_KEY";
    private static String iv = "YOUR_IV_";
    private static String algorithm = "DES";
    private static String transformation = "DES/CBC/PKCS5Padding";

    /**
     * DES加密字符串
     *
     * @param message    需要加密的字符串
     * @param key        加密key
     * @param icParams   加密向量
     * @param algorithm  加密算法：DES
     * @param padding    DES/CBC/PKCS5Padding | DES/ECB/PKCS5Padding
     *                   <p>DES共有四种工作模式-->ECB：电子密码本模式、CBC：加密分组链接模式、CFB：加密反馈模式、OFB：输出反馈模式
     * @return 加密后的字节数组
     */
    public static byte[] encrypt(String message, String key, String icParams, String algorithm, String padding)
            throws Exception {
        // The IV's UTF-8 bytes must be exactly 8 long for DES in CBC mode. PKCS5 padding always
        // adds 1 to 8 bytes, so a 5-byte message encrypts to 8 bytes and an 8-byte message
        // encrypts to 16.
        Key desKey = buildDesKey(key.getBytes("UTF-8"), algorithm);

        // 使用加密器 加密或解密数据
        Cipher cipher = Cipher.getInstance(padding);

        // 用密钥初始化Cipher对象
        // Cipher.ENCRYPT_MODE，解密的Cipher.DECRYPT_MODE
        cipher.init(Cipher.ENCRYPT_MODE, desKey, new IvParameterSpec(icParams.getBytes("UTF-8")));

        // 使用加密器 ，对字节数组进行des加密
        return cipher.doFinal(message.getBytes("UTF-8"));
    }

    /**
     * 获取秘钥
     */
    private static Key buildDesKey(byte[] keyBuffer, String algorithm) throws Exception {
        // DESKeySpec reads the first 8 bytes of the key and throws when fewer than 8 are given.
        DESKeySpec dks = new DESKeySpec(keyBuffer);

        // 创建密钥工厂对象
        SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);

        // 通过密钥工厂，使用DESKeySpec生成SecretKey对象
        return factory.generateSecret(dks);
    }

    /**
     * DES解密字节数组
     *
     * @param messageBytes 加密后的字节数组
     * @param key          加密key
     * @param icParams     加密向量
     * @param algorithm    加密算法：DES
     * @param padding      DES/CBC/PKCS5Padding | DES/ECB/PKCS5Padding
     *                     <p>DES共有四种工作模式-->ECB：电子密码本模式、CBC：加密分组链接模式、CFB：加密反馈模式、OFB：输出反馈模式
     * @return 解密后的字节数组
     */
    public static byte[] decrypt(byte[] messageBytes, String key, String icParams, String algorithm, String padding)
            throws Exception {
        Key desKey = buildDesKey(key.getBytes("UTF-8"), algorithm);

        // 使用加密器 加密或解密数据
        Cipher cipher = Cipher.getInstance(padding);

        // 用密钥初始化Cipher对象
        // Cipher.ENCRYPT_MODE，解密的Cipher.DECRYPT_MODE
        cipher.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(icParams.getBytes("UTF-8")));

        // 使用加密器 ，对字节数组进行des解密
        return cipher.doFinal(messageBytes);
    }

    /**
     * 将字节数组转base64
     *
     * @param input 加密后的字节数组
     * @return base64字符串
     */
    public static String base64Encode(byte[] input) throws Exception {
        // NO_WRAP keeps the result on one line so it can be URL-encoded as a single value; 16
        // bytes become 24 characters.
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    /**
     * Base64 解密
     *
     * @param input base64字符串
     * @return 字节数组
     */
    public static byte[] base64Decode(String input) throws Exception {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    public static String decryptString(String source) {
        try {
            // URL decoding runs first, so the input must be in the form encryptString produces. A
            // bare '+' would turn into a space and break the Base64 step.
            byte[] result = decrypt(base64Decode(URLDecoder.decode(source, "utf-8")), secretKey, iv, algorithm, transformation);
            String resultStr = new String(result, "UTF-8");
            return resultStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure, including a wrong key or bad padding.
        return "";
    }

    public static String encryptString(String source) {
        try {
            // 加密
            byte[] bytes = encrypt(source, secretKey, iv, algorithm, transformation);
            String encryStr = base64Encode(bytes);
            // The Base64 characters '+', '/' and '=' become %2B, %2F and %3D.
            String encodeData = URLEncoder.encode(encryStr, "utf-8");
            return encodeData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 使用指定的密钥，加密、编码
     *
     * @param source 需要加密、编码的内容
     * @param key    使用的密钥
     * @param iv     密钥向量
     * @return 加密、编码后的字符串
     */
    public static String encryptStringWithKey(String source, String key, String iv) {
        try {
            // 加密
            byte[] bytes = encrypt(source, key, iv, algorithm, transformation);
            String encryStr = base64Encode(bytes);
            String encodeData = URLEncoder.encode(encryStr, "utf-8");
            return encodeData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
