/*
 * Splits and joins slash-separated folder paths at the last slash: "a/b/c" has parent "a/b" and
 * base name "c", a slashless path has parent "" and is its own base name, and joinPath returns
 * tail alone for a null or empty parent.
 */
package com.tencent.protocol;

public class PathUtils {
    public static String getParentPath(String path) {
        if (path.contains("/")) {
            return path.substring(0, path.lastIndexOf("/"));
        } else return "";
    }

    public static String getBaseName(String path) {
        if (path.contains("/")) {
            return path.substring(path.lastIndexOf("/") + 1);
        } else return path;
    }

    static String joinPath(String parent, String tail) {
        if (parent != null && !parent.isEmpty()) {
            return parent + "/" + tail;
        } else return tail;
    }

}
