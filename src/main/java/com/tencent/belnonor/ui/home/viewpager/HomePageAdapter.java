/*
 * Pager adapter over a fixed list of page fragments that adds each fragment to the FragmentManager
 * only on request. fragmentCache starts with every index. attachCachedFragment adds a cached
 * fragment under a position tag and drops its entry, and hasCachedFragment lets the pager tell
 * added pages from waiting ones. instantiateItem, destroyItem and attachCachedFragment share one
 * lazily begun transaction, which finishUpdate commits and runs.
 */
package com.tencent.belnonor.ui.home.viewpager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

import java.util.List;

import home.lifecycle.LifecycleDispatcher;

/**
 * 描述：底部Fragment导航的Adapter，负责管理Fragment的添加及生命周期分发
 */
public class HomePageAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;

    private List<BelnoNorHomePageBaseFragment> fragments;

    private SparseArray<BelnoNorHomePageBaseFragment> fragmentCache = new SparseArray<>();

    /**
     * Begun on first need and cleared by finishUpdate, so each update batch commits once.
     */
    private FragmentTransaction curTransaction = null;

    private BelnoNorHomePageBaseFragment primaryFragment;

    public HomePageAdapter(FragmentManager fragmentManager, List<BelnoNorHomePageBaseFragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        for (int i = 0; i < fragments.size(); i++) {
            fragmentCache.put(i, fragments.get(i));
        }
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    public BelnoNorHomePageBaseFragment getFragment(int index) {
        // Clamps into range: with 3 fragments, 5 becomes 2 and -1 becomes 0. The list needs at
        // least one fragment, since index 0 is read even when it is empty.
        index = Math.min(index, getCount() - 1);
        index = index < 0 ? 0 : index;
        return fragments.get(index);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // primaryFragment becomes the cached fragment on the call that adds it, and null when
        // position has no cache entry.
        primaryFragment = attachCachedFragment(container, position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentTag(container.getId(), itemId);

        // Tags take the form android:switcher:<container id>:<position>, so 100 and 2 give
        // android:switcher:100:2. A fragment already under that tag is re-attached; otherwise the
        // list entry is returned without being added here.
        BelnoNorHomePageBaseFragment fragment = (BelnoNorHomePageBaseFragment) fragmentManager
                .findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getFragment(position);
        }

        // Pages other than the primary one get their menu hidden and their visible hint cleared.
        if (fragment != getPrimaryFragment()) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentTag(container.getId(), itemId);
        // A position with no tagged fragment is detached; a tagged one stays and only loses its
        // cache entry.
        if (fragmentManager.findFragmentByTag(name) == null) {
            curTransaction.detach((Fragment) object);
        } else {
            fragmentCache.remove(position);
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // Executing pending transactions right after the commit makes the adds and detaches
            // take effect before the pager continues.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            if (fragmentManager != null) {
                fragmentManager.executePendingTransactions();
            }
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    public long getItemId(int position) {
        // Ids equal positions, so each tag depends only on the container id and the position.
        return position;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {

    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    public boolean hasCachedFragment(int index) {
        return fragmentCache.get(index) != null;
    }

    public BelnoNorHomePageBaseFragment attachCachedFragment(ViewGroup container, int position) {
        BelnoNorHomePageBaseFragment cachedFragment = fragmentCache.get(position);
        if (cachedFragment == null) {
            return null;
        }
        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentTag(container.getId(), itemId);

        // If the tag is already present, the fragment is returned but its cache entry stays; the
        // add itself is committed by finishUpdate.
        if (fragmentManager.findFragmentByTag(name) == null) {
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            curTransaction.add(container.getId(), cachedFragment, name);
            fragmentCache.remove(position);
        }
        return cachedFragment;
    }

    public void dispatchPageSelected(int currentPosition) {
        int size = fragments.size();
        for (int i = 0; i < size; i++) {
            BelnoNorHomePageBaseFragment baseFragment = fragments.get(i);
            // Example with 3 pages and position 1: pages 0 and 2 get IGNORE_START, and page 1 gets
            // ON_RESUME.
            if (currentPosition != i) {
                baseFragment.dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.IGNORE_START);
            } else {
                baseFragment.dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_RESUME);
            }
        }
    }

    /**
     * 当dialog时调用
     */
    public void notifyDialogShown(int currentPosition) {
        // Reads the list directly, so currentPosition must be in range; this method and resumePage
        // don't clamp the way getFragment does.
        fragments.get(currentPosition).dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_DIALOG_SHOW);
    }

    public void resumePage(int currentPosition) {
        fragments.get(currentPosition).dispatchLifecycleEvent(LifecycleDispatcher.LifecycleEvent.ON_RESUME);
    }
}
