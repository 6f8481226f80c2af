package com.getui.gs.ias.util;

import java.security.MessageDigest;

public class Md5Utils {

    /**
     * Lower-case hex of the MD5 of the UTF-8 bytes; null when the digest fails.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }
}
