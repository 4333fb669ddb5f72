package com.dalverex.Jp.utils;

import java.util.regex.Pattern;

/**
 * 文本工具类: html check and masking of personal data for display.
 */
public class DalverexTextUtil {

    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");

    public static boolean containsHtmlTags(String text) {
        return text != null && HTML_TAG.matcher(text).find();
    }

    /**
     * Keeps the first character: "张三丰" gives "张**".
     */
    public static String insensitiveName(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        return name.substring(0, 1) + stars(name.length() - 1);
    }

    /**
     * Keeps the first 3 and last 4 characters: "110101199001011234" gives "110***********1234".
     */
    public static String insensitiveIdCard(String idCard) {
        if (idCard == null) {
            return "";
        }
        if (idCard.length() <= 7) {
            return stars(idCard.length());
        }
        return idCard.substring(0, 3) + stars(idCard.length() - 7) + idCard.substring(idCard.length() - 4);
    }

    /**
     * Keeps the first 3 and last 4 digits: "13812345678" gives "138****5678".
     */
    public static String insensitivePhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() <= 7) {
            return phone;
        }
        return phone.substring(0, 3) + stars(phone.length() - 7) + phone.substring(phone.length() - 4);
    }

    private static String stars(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
