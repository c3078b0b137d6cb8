package com.tencent.belnonor.apps.news.object;

import java.util.ArrayList;

/**
 * Text fields start as empty strings, not null. Only keywords starts null, and sourceId starts at
 * -1.
 */
public class NewsContentInfo {
    public String title = "";
    public String subtitle = "";
    public String summary = "";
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
}
