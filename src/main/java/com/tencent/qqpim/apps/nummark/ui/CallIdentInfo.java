/*
 * Plain data holder for one identified call, read by the float window and list adapter to pick
 * title, subtitle, portrait and time.
 */
package com.tencent.qqpim.apps.nummark.ui;

import com.tencent.qqpim.apps.nummark.MarkInfo;

public class CallIdentInfo {

    /**
     * 实际名字
     */
    public String realName;

    /**
     * 标记名字
     */
    public String markName;

    public String number;

    /**
     * 标记信息
     */
    public MarkInfo markInfo;
    /**
     * 通话时间
     */
    public long callTime;
    /**
     * 头像地址
     */
    public String portraitUrl;

    public int type;

}
