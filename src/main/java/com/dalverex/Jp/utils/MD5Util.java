/*
 * Produces a lowercase hex MD5 digest of a string, with createSign appending a secret to the
 * parameters before hashing.
 */
package com.dalverex.Jp.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String createSign(String requestParams,String secret){
        if (requestParams == null) {
            requestParams = "";
        }
        // A null parameter string becomes empty, so the digest covers the secret alone.
        requestParams = requestParams + secret;
        return md5Sign(requestParams);
    }



    public static String md5Sign(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes that
            // encoding's bytes.
            md5.update(str.getBytes());
            byte[] bytes = md5.digest();
            StringBuilder sb = new StringBuilder();

            for (byte aByte : bytes) {
                // Maps the signed byte to 0..255 and pads to two digits: -1 gives "ff" and 5 gives
                // "05", so 16 bytes make 32 characters.
                int i = aByte;
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }


}
