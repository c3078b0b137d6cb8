/*
 * Supplies a two-page fragment pager: position 0 shows an introduction fragment and position 1 a
 * task fragment. Each fragment is built once and then reused from a cache keyed by position. Page
 * titles and custom tab views come from the same title array, so the only valid positions are 0
 * and 1.
 */
package com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import common.display.ScreenUtil;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.fileconversion.filetask.FileConversionTaskFragment;

import java.util.HashMap;

public class FileConversionIntroducePagerAdapter extends FragmentPagerAdapter {
    /**
     * Both getPageTitle and createTabView index this array by position, so any position past 1
     * goes out of bounds.
     */
    public String[] pageTitles = {"介绍", "最近"};
    private int pageCount;
    /**
     * Caches each built fragment by position, so repeated getItem calls return the same instance.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();

    public FileConversionIntroducePagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {

        return getFragment(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }


    /**
     * Checks the cache first; on a miss it builds the fragment for the position and stores it.
     * Position 1 gets a task fragment whose tag_extra_all_task argument is false.
     */
    private Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        switch (position) {
            case 0:
                fragment = new FileConversionIntroduceFragment();
                break;
            case 1:
                fragment = new FileConversionTaskFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("tag_extra_all_task", false);
                fragment.setArguments(bundle);
                break;
            default:
                break;

        }
        fragments.put(position, fragment);

        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        super.getPageTitle(position);
        return pageTitles[position];
    }

    /**
     * Inflates a tab sized 60 by 50 dp through ScreenUtil.dpToPx and labels it with the title for
     * the position.
     */
    public View createTabView(int position, Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.conversion_tab_item, null, false);
        inflate.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(60.0F), ScreenUtil.dpToPx(50.0F)));
        TextView textView = inflate.findViewById(R.id.tab_title);
        textView.setText(pageTitles[position]);

        return inflate;
    }
}
