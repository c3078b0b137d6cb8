/*
 * Serializable named group of key and value entries. The constructor keeps the given list
 * reference, so later changes to that list show up here.
 */
package com.tencent.belnonor.apps.news.object;

import java.io.Serializable;
import java.util.List;

public class NewsTagCategory implements Serializable {
    public String name;
    public List<NewsTagEntry> entries;

    public NewsTagCategory(String name, List<NewsTagEntry> entries) {
        this.name = name;
        this.entries = entries;
    }
}
