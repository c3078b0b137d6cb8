/*
 * Serializable key and value pair of strings, set through the constructor but left public and
 * mutable.
 */
package com.tencent.belnonor.apps.news.object;

import java.io.Serializable;

public class NewsTagEntry implements Serializable {
    public String key;
    public String value;

    public NewsTagEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
