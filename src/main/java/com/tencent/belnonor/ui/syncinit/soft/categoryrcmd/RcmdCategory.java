/*
 * Holds one category name and its recommended apps.
 */
package com.tencent.belnonor.ui.syncinit.soft.categoryrcmd;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

import java.util.List;

public class RcmdCategory {
    public String name;
    public List<RcmAppInfo> apps;
}
