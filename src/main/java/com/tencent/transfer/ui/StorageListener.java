package com.tencent.transfer.ui;

import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.ToastUtil;

import uitool.StorageHelper;

/**
 * The receiver's finish screen hears that the storage with the received files went away and tells
 * the user.
 */
final class StorageListener implements StorageHelper.Listener {

    StorageListener(ServerFinishActivity activity) {
    }

    @Override
    public void onStorageChanged(boolean mounted) {
        if (!mounted) {
            ToastUtil.showToastByResId(R.string.no_sd_exception, Toast.LENGTH_SHORT);
        }
    }
}
