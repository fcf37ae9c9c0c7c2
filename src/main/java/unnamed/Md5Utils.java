/*
 * Computes MD5 digests as lowercase hex. md5 encodes the text with the platform default charset
 * first. Both methods return null on any failure.
 */
package unnamed;

import java.security.MessageDigest;

public class Md5Utils {

    public static String md5(String text) {
        String ret = null;
        try {
            // A null text throws inside the try, so md5 returns null.
            ret = md5Hex(text.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private final static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String md5Hex(byte[] bytes) {
        String ret = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            bytes = md5.digest();
            int i;

            // A 16-byte digest gives 32 hex characters.
            char[] buf = new char[bytes.length * 2];
            int index = 0;

            for (byte b : bytes) { // 利用位运算进行转换
                i = b;
                // The mask undoes sign extension: byte 0xA5 becomes int -91, and (-91 >>> 4) & 0xf
                // = 0xa, -91 & 0xf = 5, giving "a5".
                buf[index++] = HEX_DIGITS[i >>> 4 & 0xf];
                buf[index++] = HEX_DIGITS[i & 0xf];
            }

            ret = new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
