/*
 * Holds one pager page: an id, a title, optional flags and the Fragment shown for it; only the
 * fragment is read back, through getFragment or the public field.
 */
package com.tencent.belnonor.ui.components.viewpager;

import androidx.fragment.app.Fragment;

public class PageInfo {

    //页面id
    private int pageId = 0;
    //页面标题
    private String title = null;

    // 页面Fragment
    public Fragment fragment = null;

    // 页面的相关标记flags
    private int pageFlags = 0;

    public PageInfo(int pageId, String title, int pageFlags, Fragment fragment) {
        this.title = title;
        this.pageId = pageId;
        this.pageFlags = pageFlags;
        this.fragment = fragment;
    }

    /**
     * Same page with flags set to 0.
     */
    public PageInfo(int pageId, String title, Fragment fragment) {
        this(pageId, title, 0, fragment);
    }

    public Fragment getFragment() {
        return fragment;
    }
}
