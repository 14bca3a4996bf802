package com.galvano.platform.common.utils;

public class ObjectUtils {
    /** Null, or an empty string. */
    public static boolean isEmpty(Object object) {
        return object == null || (object instanceof CharSequence && ((CharSequence) object).length() == 0);
    }
}
