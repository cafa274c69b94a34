/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null if the
 * platform has no MD5.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    static {
        try {
            MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
    }

    public static String md5(String src) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII text depends
            // on that charset.
            byte[] srcBytes = src.getBytes();
            digest.update(srcBytes);
            byte[] resultBytes = digest.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < resultBytes.length; offset++) {
                // Java bytes are signed, so adding 256 maps -16 to 240, which prints as f0. Values
                // under 16 get a leading 0, so 5 prints as 05 and each byte gives two characters.
                i = resultBytes[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
