package com.kakao.ad.common.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isBlank(final String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(final String text) {
        return text == null || text.length() == 0;
    }
}
