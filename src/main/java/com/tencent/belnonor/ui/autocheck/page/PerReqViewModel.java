package com.tencent.belnonor.ui.autocheck.page;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.autocheck.DetContent;

import java.util.List;

/**
 * Permission state of the detection items (contacts, SMS, files) and, when the page asks for them,
 * of the two permissions auto backup needs in the background (auto run, process protection).
 * allGranted covers the chosen items and, if asked, the backup pair.
 */
public class PerReqViewModel {

    public final MutableLiveData<Boolean> contactGranted = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> smsGranted = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> fileGranted = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> backupPrimaryGranted = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> backupSecondaryGranted = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> allGranted = new MutableLiveData<>(false);

    private final boolean withBackup;

    public PerReqViewModel(boolean withBackup) {
        this.withBackup = withBackup;
    }

    /** Reads each permission now; the values are set before it returns. */
    public void loadStatus() {
        contactGranted.setValue(AutoCheckManager.isItemPermissionGranted(DetContent.contact));
        smsGranted.setValue(AutoCheckManager.isItemPermissionGranted(DetContent.sms));
        fileGranted.setValue(AutoCheckManager.isItemPermissionGranted(DetContent.file));
        backupPrimaryGranted.setValue(PermissionChecker.checkPermission("AUTO_RUN"));
        backupSecondaryGranted.setValue(PermissionChecker.checkPermission("PROCESS_PROTECT"));
    }

    /** Works out allGranted from the values loadStatus read and the chosen items. */
    public void refreshFlags() {
        boolean granted = AutoCheckManager.getInstance().isPermissionGranted();
        if (withBackup) {
            granted = granted && backupPrimaryGranted.getValue() && backupSecondaryGranted.getValue();
        }
        allGranted.setValue(granted);
    }

    /** Asks for the permissions of one DetContent item. */
    public void fixItem(int item, Activity activity) {
        request(activity, AutoCheckManager.itemPermissions(item));
    }

    public void fixPrimary(Activity activity) {
        request(activity, "AUTO_RUN");
    }

    public void fixSecondary(Activity activity) {
        request(activity, "PROCESS_PROTECT");
    }

    private void request(final Activity activity, String... permissions) {
        if (activity == null) {
            return;
        }
        new PermissionRequest.PermissionRequestBuilder().with(activity).permissions(permissions)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadStatus();
                                refreshFlags();
                            }
                        });
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }
                }).rationaleTips(R.string.str_auto_check_per_bad_desc).build().request();
    }
}
