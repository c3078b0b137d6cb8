// Stands in for the helper class of the outside JCE serialisation library, which no registry
// serves. Written from the callers in this tree: field-wise equals, compareTo and hashCode helpers
// used by the structs' own equals/compareTo/hashCode.
package com.qq.taf.jce;

import java.util.Objects;

public final class JceUtil {

    private JceUtil() {
    }

    public static boolean equals(int a, int b) {
        return a == b;
    }

    public static boolean equals(long a, long b) {
        return a == b;
    }

    public static boolean equals(double a, double b) {
        return a == b;
    }

    /** Null-safe; arrays are compared element by element. */
    public static boolean equals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    public static int compareTo(boolean a, boolean b) {
        return Boolean.compare(a, b);
    }

    public static int compareTo(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compareTo(long a, long b) {
        return Long.compare(a, b);
    }

    public static int compareTo(double a, double b) {
        return Double.compare(a, b);
    }

    /** Natural order; null sorts first. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T extends Comparable> int compareTo(T a, T b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }

    public static int hashCode(int v) {
        return Integer.hashCode(v);
    }
}
