package com.tencent.belnonor.permission.taiji.callback;

import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.permission.taiji.view.FixingWindow;

import pelmelix.common.module.pgsdk.ExecuteHelperCallback;

/**
 * Shows FixingWindow while the SDK helper runs and removes it when the helper stops. Progress is
 * ignored.
 */
public class ExecuteHelperCallbackImpl implements ExecuteHelperCallback {

    @Override
    public void onStartHelper(HelperAbortCallback helperAbortCallback) {
        // Window errors are printed here, not passed back to the SDK.
        try {
            FixingWindow.getInstance().show(PermissionAdapter.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopHelper() {
        try {
            FixingWindow.getInstance().dismiss(PermissionAdapter.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessHelper(int rate) {

    }
}
