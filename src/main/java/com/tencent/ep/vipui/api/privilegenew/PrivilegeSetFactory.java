/*
 * Maps a set's style id to the view class that draws it, so PrivilegePackView can build each set
 * without knowing the concrete classes.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;

import vip.PrivilegeSetView;

public class PrivilegeSetFactory {

    /**
     * 根据套装样式id创建对应的套装视图，未知样式返回默认视图
     *
     * @param styleId 套装样式id
     * @param context 上下文
     */
    public static PrivilegeSetView createSetView(int styleId, Context context) {
        // The recognised ids are 6 and 8 through 13; 7 and any other value fall to the default
        // branch. Each call returns a new view.
        switch (styleId) {
            case 8:
                return new CompareGridFourSetView(context);
            case 9:
                return new CompareHorizontalTwoSetView(context);
            case 10:
                return new CompareVerticalNSetView(context);
            case 11:
                return new GridNPrivilegeSetView(context);
            case 12:
                return new DetailVerticalFourPrivilegeSetView(context);
            case 13:
                return new VerticalBigPicPrivilegeSetView(context);
            case 6:
                return new CompareHorizontalThreeSetView(context);
            default:
                return new PrivilegeSetView(context);
        }
    }
}
