package io.dorvenor.core.Util;

public class Misc {

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
