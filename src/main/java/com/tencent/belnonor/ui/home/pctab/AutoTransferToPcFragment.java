/*
 * Hosts a DataBackupFragment as a tagged child inside a home-page tab and passes the tab's start
 * and stop events on to it. onPageAttach installs the transfer host bridge with the application
 * context, and createPageView inflates the layout that holds the child's container.
 * onPageViewCreated adds the child only when no fragment with the tag is present. onPageStart and
 * onPageStop look the child up by that same tag and call its resume or pause hook when it exists.
 */
package com.tencent.belnonor.ui.home.pctab;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.tencent.belnonor.R;
import com.tencent.belnonor.transfersdk.DataBackupFragment;
import com.tencent.belnonor.transfersdk.TransferHostBridgeImpl;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

/**
 * 主页tab，自动同步电脑迁移
 *
 */
public class AutoTransferToPcFragment extends BelnoNorHomePageBaseFragment {

    @Override
    public String getPageName() {
        return getString(R.string.home_tab_auto_transfer_pc);
    }

    @Override
    public void onPageStart(Activity hostActivity) {
        super.onPageStart(hostActivity);
        // The tag must match the one in onPageViewCreated; before the child is added the lookup returns
        // null and the call is skipped.
        DataBackupFragment fragment = (DataBackupFragment) getChildFragmentManager().findFragmentByTag("auto_transfer_pc_child");
        if (null != fragment) {
            fragment.onTabResumed();
        }
    }

    @Override
    public void onPageStop(Activity hostActivity) {
        super.onPageStop(hostActivity);
        DataBackupFragment fragment = (DataBackupFragment) getChildFragmentManager().findFragmentByTag("auto_transfer_pc_child");
        if (null != fragment) {
            // Mirrors onPageStart, so the child is told of the pause only while it is attached
            // under the shared tag.
            fragment.onTabPaused();
        }
    }

    @Override
    public void onPageAttach(Context context, Activity hostActivity) {
        super.onPageAttach(context, hostActivity);
        // The bridge receives the application context rather than the host activity, so it is not
        // tied to one activity instance.
        TransferHostBridgeImpl.install((Application) context.getApplicationContext());
    }

    @Override
    public View createPageView(LayoutInflater inflaterParam, ViewGroup container, Bundle savedInstanceState, Activity hostActivity) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflaterParam.inflate(R.layout.fragment_auto_transfer_to_pc, container, false);
    }

    @Override
    public void onPageViewCreated(View view, Bundle savedInstanceState, Activity hostActivity) {
        super.onPageViewCreated(view, savedInstanceState, hostActivity);
        // The child fragment manager can restore an earlier child after recreation, and adding
        // another under the same tag would duplicate it.
        if(null == getChildFragmentManager().findFragmentByTag("auto_transfer_pc_child")){
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.auto_transfer_pc_container, new DataBackupFragment(), "auto_transfer_pc_child");
            // This commits even when the host state has already been saved. The cost is that the
            // add may be lost if that saved state is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

}
