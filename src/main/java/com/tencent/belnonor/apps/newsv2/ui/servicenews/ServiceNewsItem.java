/*
 * Plain data holder for one service news entry: text, links, an index range and a link type. Both
 * indexes start at the same negative value rather than 0.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

public class ServiceNewsItem {

    public enum LinkType{
        URL(),
        EXAMINATION();
    }

    public String title;
    public String url;
    public String imageUrl;
    public String subtitle;
    public int startIndex = -123456789;
    public int endIndex = -123456789;
    public LinkType linkType;

}
