package com.dalverex.Jp.utils;

import java.util.Random;

/**
 * 随机字符串
 */
public class RandomUtil {

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();

    /**
     * A random string of digits, capital and small letters, length n.
     */
    public static String getNumLargeSmallLetter(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
