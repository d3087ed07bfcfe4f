/*
 * Null-tolerant text checks: null is never an email and is always blank.
 */
package com.base.util;

import java.util.regex.Pattern;

/**
 * String checks.
 */
public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.trim().isEmpty();
    }

}
