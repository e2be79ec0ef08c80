/*
 * Turns a string into a lowercase hexadecimal digest. hash runs the named MessageDigest algorithm
 * over the text's UTF-8 bytes, and md5 is the MD5 shortcut that HttpUtil uses to sign requests.
 */
package com.garsarix.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static String md5(String data) {
        return hash(data, "MD5");
    }

    /**
     * Prints the stack trace and returns null when the algorithm name is unknown; a null strText
     * throws a NullPointerException, which is not caught here.
     */
    public static String hash(String strText, String strType) {
        // 返回值
        String strResult = null;

        try {
            // 创建加密对象
            MessageDigest messageDigest = MessageDigest.getInstance(strType);

            // 传入要加密的字符串
            messageDigest.reset();
            messageDigest.update(strText.getBytes("UTF-8"));

            // 获得加密结果
            byte byteBuffer[] = messageDigest.digest();

            // 字节数组转换为 十六进制 数
            StringBuilder strHexString = new StringBuilder();
            for (byte aByteBuffer : byteBuffer) {
                // Masking with 0xff turns a negative byte into the range 0 to 255 before
                // conversion, so -1 becomes "ff" rather than "ffffffff".
                String hex = Integer.toHexString(0xff & aByteBuffer);
                // toHexString drops the leading zero, so byte 0x0A gives "a". Padding it to "0a"
                // keeps two characters per byte, which makes an MD5 digest 32 characters long.
                if (hex.length() == 1) {
                    strHexString.append('0');
                }
                strHexString.append(hex);
            }
            // 得到返回结果
            strResult = strHexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strResult;
    }
}
