/*
 * Holds the data for one pager tab. alternate picks which page view renders it, and firstItem and
 * secondItem hold its dialogs.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import com.tencent.ep.vipui.api.view.DialogConfig;

public class VipTabInfo  {

    public int code;
    public String title;
    public int level;
    public String subtitle;
    public boolean expanded = false;

    public boolean alternate;

    public DialogConfig firstItem;
    public DialogConfig secondItem;
}
