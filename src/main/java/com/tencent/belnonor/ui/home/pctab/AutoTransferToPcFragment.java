package com.tencent.belnonor.ui.home.pctab;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.tencent.belnonor.R;
import com.tencent.belnonor.transfersdk.DataBackupFragment;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

import cornerad.CornerAdView;

/**
 * 主页tab，自动同步电脑迁移
 *
 */
public class AutoTransferToPcFragment extends BelnoNorHomePageBaseFragment {

    @Override
    public String getTitle() {
        return getString(R.string.home_tab_auto_transfer_pc);
    }

    @Override
    public void onPageSelected(Activity hostActivity, CornerAdView adView) {
        super.onPageSelected(hostActivity, adView);
        // The tag must match the one in initPageView; before the child is added the lookup returns
        // null and the call is skipped.
        DataBackupFragment fragment = (DataBackupFragment) getChildFragmentManager().findFragmentByTag("auto_transfer_pc_child");
        if (null != fragment) {
            fragment.onTabResumed();
        }
    }

    @Override
    public void onPageUnselected(Activity hostActivity) {
        super.onPageUnselected(hostActivity);
        DataBackupFragment fragment = (DataBackupFragment) getChildFragmentManager().findFragmentByTag("auto_transfer_pc_child");
        if (null != fragment) {
            fragment.onTabPaused();
        }
    }

    @Override
    public View createPageView(LayoutInflater inflaterParam, ViewGroup container, Bundle savedInstanceState, Activity hostActivity) {
        return inflaterParam.inflate(R.layout.fragment_auto_transfer_to_pc, container, false);
    }

    @Override
    public void initPageView(View view, Bundle savedInstanceState, Activity hostActivity) {
        super.initPageView(view, savedInstanceState, hostActivity);
        // Add the child only when no fragment with this tag exists, so a page view rebuilt after
        // state restore reuses the restored child instead of stacking a second one.
        if(null == getChildFragmentManager().findFragmentByTag("auto_transfer_pc_child")){
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.auto_transfer_pc_container, new DataBackupFragment(), "auto_transfer_pc_child");
            // The commit still runs after the host has saved its state, and the added child may
            // then be absent after a restore.
            transaction.commitAllowingStateLoss();
        }
    }

}
