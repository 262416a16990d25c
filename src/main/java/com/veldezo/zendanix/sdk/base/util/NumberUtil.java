/*
 * Parses trimmed text as an int, giving -1 on null or on any parse failure.
 */
package com.veldezo.zendanix.sdk.base.util;

public class NumberUtil {

    /**
     * 不是数字时返回 -1
     */
    public static int parseInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
