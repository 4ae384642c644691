package com.symerio.androidphotopickerlibrary.utils;

import java.security.MessageDigest;

public class Md5Encode {

    /**
     * UTF-8字符串的MD5，32位小写十六进制
     */
    public static String getMD5(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
