/*
 * One recommended entry for the recovery page: its list of soft items, a selection flag, a link
 * type that picks one of the URL fields, and a package name.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object;

import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;

public class ObterelYyEntry
{
    public static enum YyLinkType
    {
        YY_H5, // 列表页
        YY_DOWNLOAD, // 直接下载类型
        YY_WINDOW_H5, //嵌入的H5页面
        YY_WINDOW_DOWNLOAD, // 直接下载类型
        UNKNOWN,
    }

    public ArrayList<RecoverSoftItem> items;
    public boolean selected;
    public YyLinkType linkType;
    public String h5Url;
    public String windowUrl;
    public String downloadUrl;
    public String packageName;

    /**
     * Returns the first item's name, passed through StringUtil.nullToEmpty. When items is null or
     * empty, nothing is appended and the empty builder gives "".
     */
    public String firstItemName() {
        StringBuilder linkText = new StringBuilder();
        if (items != null && items.size() > 0 ) {
            linkText.append(StringUtil.nullToEmpty(items.get(0).name));
        }
        return linkText.toString();
    }

}
