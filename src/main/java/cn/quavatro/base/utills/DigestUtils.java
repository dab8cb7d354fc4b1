/*
 * Hashes a string with a named digest algorithm and turns SHA-1 digests and HMAC-SHA1 codes into
 * text through Md5.bytesToHexString. Both text methods print a rejected algorithm or key and
 * return an empty string, so a failure is not signalled by an exception.
 */
package cn.quavatro.base.utills;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DigestUtils {

    /**
     * The string is encoded with the platform default charset, so the same text can hash
     * differently where that default differs.
     */
    public static byte[] eccrypt(String dataStr, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update(dataStr.getBytes());
        return digest.digest();
    }

    public static String sha1Hex(String dataStr) {
        try {
            return Md5.bytesToHexString(eccrypt(dataStr,"SHA1"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * sha hmac
     * @param keyStr
     * @param baseString
     * @return
     */
    public static String hmacSha1Hex(String keyStr, String baseString){
        // The key bytes also use the default charset, and an empty key makes SecretKeySpec throw
        // IllegalArgumentException, which is not caught here.
        SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), "HmacSHA1");
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            byte[] rawHmac = mac.doFinal(baseString.getBytes());
            return Md5.bytesToHexString(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }
}
