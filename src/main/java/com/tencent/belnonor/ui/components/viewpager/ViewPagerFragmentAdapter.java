/*
 * Feeds a FragmentPagerAdapter from a list of PageInfo: the page count is the list size and each
 * position returns the Fragment held by the PageInfo at that index. The list is stored as passed
 * rather than copied, so getCount and getItem read its contents at call time.
 */
package com.tencent.belnonor.ui.components.viewpager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    //页面数据
    public ArrayList<PageInfo> fragmentInfos = null;

    //上下文
    Context context = null;

    /**
     * 带页面信息的构造函数
     *
     * @param context       上下文
     * @param fm            管理器
     * @param fragmentInfos 页面信息
     */
    public ViewPagerFragmentAdapter(Context context, FragmentManager fm,
                                    ArrayList<PageInfo> fragmentInfos) {
        super(fm);
        this.fragmentInfos = fragmentInfos;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A null list, a position at or past the end, or a null PageInfo all give null instead of
        // throwing; e.g. position 3 of a 3-item list returns null.
        if (fragmentInfos != null && position < fragmentInfos.size()) {
            PageInfo mfi = fragmentInfos.get(position);
            if (null == mfi) {
                return null;
            }

            fragment = mfi.getFragment();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, the same as an empty one.
        if (null != fragmentInfos && fragmentInfos.size() > 0) {
            return fragmentInfos.size();
        }
        return 0;
    }
}
