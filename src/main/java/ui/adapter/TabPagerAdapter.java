/*
 * Supplies the pager's pages from a list of TabInfo entries, each holding its fragment. getItem
 * returns a tab's stored fragment, and instantiateItem writes back the fragment the manager
 * actually attached. hidePage and showPage toggle a fragment's user-visible hint by position.
 */
package ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tencent.belnonor.ui.object.TabInfo;

import java.util.ArrayList;

/**
 * Tab对应页面的Adapter<br>
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<TabInfo> tabs = null;
    Context context = null;

    @Override
    public Fragment getItem(int position) {
        // A null list, a position at or beyond the size, or a null entry returns null.
        if (tabs == null) {
            return null;
        }
        if (position >= tabs.size()) {
            return null;
        }

        TabInfo info = tabs.get(position);
        if (info == null) {
            return null;
        }
        return info.getFragment();
    }

    @Override
    public int getCount() {
        if (tabs != null && tabs.size() > 0) {
            return tabs.size();
        }
        return 0;
    }

    public void hidePage(int position) {
        Fragment f = getItem(position);
        if (f != null) {
            f.setUserVisibleHint(false);
        }
    }

    public void showPage(int position) {
        Fragment f = getItem(position);
        if (f != null) {
            f.setUserVisibleHint(true);
        }
    }

    public TabPagerAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The parent may return a fragment it already holds instead of calling getItem, so storing
        // it keeps the TabInfo pointing at the live instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        TabInfo info = tabs.get(position);
        info.fragment = fragment;
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every page count as changed on notifyDataSetChanged.
        return POSITION_NONE;
    }

}
