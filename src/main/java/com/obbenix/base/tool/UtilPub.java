package com.obbenix.base.tool;

/**
 * Null-safe string checks. The text "null" is not empty.
 */
public class UtilPub {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Also treats a string of blanks as empty.
     */
    public static boolean isEmptyStr(String str) {
        return str == null || str.trim().length() == 0;
    }
}
