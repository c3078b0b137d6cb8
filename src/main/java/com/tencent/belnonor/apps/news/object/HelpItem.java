package com.tencent.belnonor.apps.news.object;

/**
 * One item of the portal's tab list: id, title, link, icon and the "@@"-separated key=value
 * extras (normalBg/selectBg icon urls).
 */
public class HelpItem {
    public int id;
    public String title;
    public String url;
    public String icon;
    public String extraInfo;
}
