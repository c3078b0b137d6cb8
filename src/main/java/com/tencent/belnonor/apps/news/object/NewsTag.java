/*
 * Serializable tag holding only a name; the constructor replaces the empty default, even with
 * null.
 */
package com.tencent.belnonor.apps.news.object;

import java.io.Serializable;

public class NewsTag implements Serializable {
    public String name = "";

    public NewsTag(String name) {
        this.name = name;
    }
}
