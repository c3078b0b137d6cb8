/*
 * A WeakHashMap whose isCached is true only for paths present with a non-null value.
 */
package com.tencent.transfer.ui.component;

import java.util.WeakHashMap;

public class ImageCache extends WeakHashMap {

    private static final long serialVersionUID = 1L;

    /**
     * is Cached
     * @param path
     * @return
     */
    public boolean isCached(String path) {
        return containsKey(path) && get(path) != null;
    }
}
