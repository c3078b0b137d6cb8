/*
 * Serializable name and value record with a link and a description; both sort fields start at
 * -123456789.
 */
package com.tencent.belnonor.apps.news.object;

import java.io.Serializable;

public class NewsExtraInfo implements Serializable {
    public String name;
    public String value;
    public String link;
    public String desc;
    public boolean checked = false;
    public int sortWeight = -123456789;
    public int sortOrder = -123456789;
}
