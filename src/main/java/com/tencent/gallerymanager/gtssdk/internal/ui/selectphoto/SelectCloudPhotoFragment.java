/*
 * Shows a ViewPager with a single page, a SelectTimeLineFragment pointed at the timeline folder
 * key, and relays the activity's choose-all click to that page. The adapter records each page
 * fragment's tag in pageTags, and later lookups go through the child FragmentManager by that tag.
 * On page selection and on resume it asks the host activity to show or hide choose-all, with page
 * 0 meaning show.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gallerymanager.gtssdk.internal.ui.base.BaseFragment;

import com.tencent.belnonor.R;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.ActivityCallback;
import callback.FragmentActionHandler;

/**
 * 选择照片
 *
 */
public class SelectCloudPhotoFragment extends BaseFragment
        implements View.OnClickListener {
    private ViewPager viewPager;

    /**
     * onPageSelected updates previousPage before currentPage, so readFromArguments can compare the
     * old page with the new one.
     */
    private int currentPage = 0;
    private int previousPage = 0;
    private String[] pageTags;
    private ActivityCallback activityListener;

    public SelectCloudPhotoFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_cloud_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ActivityCallback) {
            activityListener = (ActivityCallback) getActivity();
        }
        // One slot per page, matching getCount; a page added without enlarging this array never
        // has its tag recorded, and readFromArguments skips it.
        pageTags = new String[1];
        setupViewPager(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupViewPager(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // With a count of 1, getItem is only asked for position 0; any other position
                // would yield a null fragment.
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;

                switch (position) {
                    case 0:
                        fragment = new SelectTimeLineFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(
                                SelectTimeLineFragment.EXTRA_FOLDER_DIR_KEY, "xx_media_type_timeline");
                        fragment.setArguments(bundle);
                        break;
                }

                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter reuses a fragment already in the child manager or else
                // calls getItem, then tags it; the tag is stored so the page can be found again
                // later.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                String fragmentTag = fragment.getTag();
                if (pageTags != null
                        && position >= 0
                        && position < pageTags.length) {
                    pageTags[position] = fragmentTag;
                }
                return fragment;
            }
        };
        viewPager.setAdapter(adapter);

        // Keeps every page alive; with one page this equals ViewPager's minimum limit of 1.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                previousPage = currentPage;
                currentPage = arg0;
                // Notifies the page being left and the newly selected page before the header is
                // updated.
                readFromArguments();
                onPageChanged(arg0);
                // 回到时非选择时间线，全选改为隐藏
                if (arg0 == 0) {
                    activityListener.onUpdateFrameTitle("", SelectCloudPhotoActivity.SHOW_CHOOSE_ALL);
                } else {
                    activityListener.onUpdateFrameTitle("", SelectCloudPhotoActivity.HIDE_CHOOSE_ALL);
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // ViewPager fires no onPageSelected for its initial item, so page 0 is handled here
        // directly.
        onPageChanged(0);
    }

    private void readFromArguments() {
        FragmentManager manager = getChildFragmentManager();
        // The previous page is touched only when the page actually changed and gets
        // onLifecycleResume, while the current page gets markReleased; each call happens only if
        // its tag resolves to a BaseFragment.
        if (pageTags != null && previousPage != currentPage) {

            if (previousPage >= 0 && previousPage < pageTags.length) {
                Fragment f = manager.findFragmentByTag(pageTags[previousPage]);
                if (f instanceof BaseFragment) {
                    BaseFragment v = (BaseFragment) f;
                    v.onLifecycleResume();
                }
            }
        }
        if (pageTags != null && currentPage >= 0 && currentPage < pageTags.length) {
            Fragment f = manager.findFragmentByTag(pageTags[currentPage]);
            if (f instanceof BaseFragment) {
                BaseFragment v = (BaseFragment) f;
                v.markReleased();
            }
        }
    }

    private void onPageChanged(int position) {
    }

    private Fragment getCurrentFragment() {
        FragmentManager manager = getChildFragmentManager();
        // While the adapter has one page, currentPage only ever holds 0, so this index stays
        // inside pageTags.
        return manager.findFragmentByTag(pageTags[currentPage]);
    }

    private void forwardClickToCurrentPage(View view) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (fragment instanceof FragmentActionHandler) {
                ((FragmentActionHandler) fragment).onViewReady(view);
            }
        }
    }


    @Override
    public void onViewReady(View view) {
        int id = view.getId();
        if (id == R.id.choose_all) { // 全部选择
            forwardClickToCurrentPage(view);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reasserts the choose-all state on every resume, since the activity's control may have
        // been changed while this fragment was away; with one page the current item is 0, so this
        // sends SHOW_CHOOSE_ALL.
        if (viewPager.getCurrentItem() == 0) {
            activityListener.onUpdateFrameTitle("", SelectCloudPhotoActivity.SHOW_CHOOSE_ALL);
        } else {
            activityListener.onUpdateFrameTitle("", SelectCloudPhotoActivity.HIDE_CHOOSE_ALL);
        }
    }
}
