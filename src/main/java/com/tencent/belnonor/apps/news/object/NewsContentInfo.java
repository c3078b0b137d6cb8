/*
 * Plain mutable holder for one content item's fields. Every string starts as the empty string, the
 * two lists start as null, and the numeric fields start at 0, except sourceId and type, which
 * start at -1.
 */
package com.tencent.belnonor.apps.news.object;

import java.util.ArrayList;

public class NewsContentInfo {
    public String title = "";
    public String subtitle = "";
    public String summary = "";
    /**
     * Unlike the string fields, keywords and tags start as null, so iterating over them without a
     * check throws.
     */
    public ArrayList<String> keywords = null;
    public String imageUrl = "";
    public String videoUrl = "";
    public String linkUrl = "";
    public int sourceId = -1;
    public int width = 0;
    public int height = 0;
    public String cover = "";
    public int fontSize = 0;
    public boolean isLoaded = false;
    public int retryCount = 0;

    /**
     * The fields of the server's app.jce.model.ItemInfo, copied one to one by
     * app.news.util.NewsItemConverter: name is the news id, url its title.
     */
    public int size = 0;
    public int type = -1;
    public String extra = "";
    public String packageName = "";
    public int state = 0;
    public String name = "";
    public String version = "";
    public String icon = "";
    public String url = "";
    public String desc = "";
    public ArrayList<String> tags = null;
    public boolean enabled = false;
    public int flag = 0;
    public int count = 0;
}
