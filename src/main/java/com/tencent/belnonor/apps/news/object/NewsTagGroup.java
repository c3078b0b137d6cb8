/*
 * Serializable pairing of tag categories with a flat list of tags; both lists are null until
 * assigned.
 */
package com.tencent.belnonor.apps.news.object;

import java.io.Serializable;
import java.util.List;

public class NewsTagGroup implements Serializable {
    public List<NewsTagCategory> categories;
    public List<NewsTag> tags;
}
