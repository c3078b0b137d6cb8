/*
 * Supplies the four pages and their tab views for the transfer center pager. getItem creates each
 * page once per adapter and caches it by position, so repeated calls return the same fragment.
 * FileTransferCenterActivity relies on this when it calls into pages directly. Tab labels come
 * from a fixed array indexed by position.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelManageCenterFragment;
import com.tencent.belnonor.file.ui.fileconversion.filetask.FileConversionTaskFragment;
import com.tencent.belnonor.file.ui.transfercenter.downloader.FileDownloadCenterFragment;
import com.tencent.belnonor.file.ui.transfercenter.uploader.FileUploadCenterFragment;

import java.util.HashMap;

import common.display.ScreenUtil;

public class TransferPagerAdapter extends FragmentPagerAdapter {
    /**
     * Set by the caller; positions at 4 or above have no case in createFragment and no tab title.
     */
    private int pageCount;
    private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();
    String[] tabTitles = new String[]{"软件", "备份", "下载", "转换"};

    public TransferPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    private Fragment createFragment(int position) {
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = ObterelManageCenterFragment.newInstance();
                    break;
                case 1:
                    fragment = new FileUploadCenterFragment();
                    break;
                case 2:
                    fragment = new FileDownloadCenterFragment();
                    break;
                case 3:
                    fragment = new FileConversionTaskFragment();
                    Bundle bundle = new Bundle();
                    // The conversion page gets tag_extra_all_task set to true in its arguments,
                    // which are set before the fragment is handed to the pager.
                    bundle.putBoolean("tag_extra_all_task", true);
                    fragment.setArguments(bundle);
                    break;
            }
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    public View createTabView(int tab, Context context) {
        // Inflated with no parent, so the layout params are set by hand below.
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_transfer_center_activity, null, false);
        // OR-ing in 0xFF000000 sets the alpha byte, making the background fully opaque.
        tabView.setBackgroundColor(0xFF000000 | 16250873);
        // Each tab is a fixed 75 by 40 dp, converted to pixels for the current screen.
        tabView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(75.0F), ScreenUtil.dpToPx(40.0F)));
        TextView tabTextView = tabView.findViewById(R.id.title);
        // tab must be 0 to 3, or the array lookup throws.
        tabTextView.setText(tabTitles[tab]);
        return tabView;
    }
}
