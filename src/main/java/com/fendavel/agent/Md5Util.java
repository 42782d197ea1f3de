package com.fendavel.agent;

import java.security.MessageDigest;

public class Md5Util {
    /**
     * Hashes text with MD5 and returns 32 lower-case hex characters, padding bytes below 16 with a
     * leading zero, e.g. 0x0a becomes "0a". Null input or a digest failure returns an empty
     * string.
     */
    public static String md5Hex(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str.getBytes());
            byte digest[] = instance.digest();
            for (int i = 0; i < digest.length; i++) {
                int i2 = digest[i] & 0xff;
                if (i2 < 16) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(Integer.toHexString(i2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }
}
