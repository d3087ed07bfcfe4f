/*
 * Builds random strings from SecureRandom, drawing each character uniformly from the 62 letters
 * and digits in CHARS.
 */
package com.base.util;

import java.security.SecureRandom;

/**
 * Random strings.
 */
public class RandomUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * length letters and digits.
     */
    public static String getRandomStr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) gives 0 to 61, so every index of CHARS is reachable; a length of 0 gives
            // an empty string, and a negative length makes the StringBuilder constructor throw.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

}
