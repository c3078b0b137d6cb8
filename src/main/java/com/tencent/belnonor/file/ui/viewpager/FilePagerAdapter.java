/*
 * Supplies a ViewPager with three tab pages (a local file list, a cloud page and a share-space
 * page), along with their titles and tab header views. Fragments are made lazily by position and
 * kept in a position-keyed cache. instantiateItem refreshes that cache with whatever fragment the
 * FragmentPagerAdapter restored or created, so getItem, hideFragment and showFragment then reach
 * that same instance. The page count comes from the constructor and is set apart from the titles
 * array, which has three entries.
 */
package com.tencent.belnonor.file.ui.viewpager;

import android.content.Context;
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
import com.tencent.belnonor.file.ui.cloud.CloudFragment;
import com.tencent.qqpim.file.ui.local.LocalFragment;
import com.tencent.belnonor.file.ui.shareroom.ShareSpaceFragment;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;

public class FilePagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "a";
    // 标题列表
    public String[] titles = {"推荐", "云端", "共享"};
    // 数量
    private int count;
    /**
     * Filled from two places: createFragment when it builds a page, and instantiateItem with the
     * fragment the FragmentManager actually attached.
     */
    private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

    public FilePagerAdapter(FragmentManager fm, int count) {
        super(fm);
        // Titles are looked up by position in getPageTitle and createTabView, so count must stay
        // at or below titles.length, which is 3.
        this.count = count;
    }


    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super reuses a fragment the FragmentManager already holds for this position and calls
        // getItem only when none exists. Caching its result keeps later lookups on the attached
        // instance rather than a fresh one.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        FileLog.logInfo(TAG, "getCount:" + count);

        return count;
    }

    public void hideFragment(int position) {
        // getItem goes through the cache, so this flips the hint on the existing page; if no page
        // was made yet, it creates and caches one first.
        Fragment fragment = getItem(position);
        if (fragment != null) {
            fragment.setUserVisibleHint(false);
        }
    }

    public void showFragment(int position) {
        Fragment fragment = getItem(position);
        if (fragment != null) {
            fragment.setUserVisibleHint(true);
        }
    }

    private Fragment createFragment(int position) {
        FileLog.logInfo(TAG, "createFragment:" + position);
        Fragment fragment = null;
        // A cached page is returned as is; the switch runs only on the first request for a
        // position.
        fragment = fragmentCache.get(position);
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new LocalFragment(0);
                    break;
                case 1:
                    fragment = new CloudFragment();
                    break;
                case 2:
                    fragment = new ShareSpaceFragment();
                    break;
                default:
                    break;
            }
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The superclass result is discarded; the text always comes from titles, so position 3 or
        // more throws.
        super.getPageTitle(position);
        return titles[position];
    }


    public View createTabView(int position, Context context) {
        // The view is inflated with no parent, so its size is set by hand: 70 by 50 dp converted
        // to pixels.
        View view = LayoutInflater.from(context).inflate(R.layout.tabItem, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(70.0F), ScreenUtil.dpToPx(50.0F)));
        TextView content = view.findViewById(R.id.tab_title);
        content.setText(titles[position]);
        return view;
    }
}
