/*
 * Shows a list of permission entries and sends each tap to one of three places: a stored clipboard
 * flag, the system all-files-access screen, or the app's details page in system settings. onCreate
 * builds the entries through initPermissionItems and addPermissionItem, which add each one to
 * permissionItems and to a map keyed by type, then binds them to PermissionAdapter. When a
 * settings screen started with REQUEST_PERMISSION_SETTINGS returns, or the user confirms closing
 * the clipboard, refreshPermissionStates re-reads the granted state of checkable items and redraws
 * the list. The clipboard state is the KEY_CLIPBOARD_ALLOWED preference, which counts as true when
 * it is unset.
 */
package com.tencent.belnonor.ui.permissionsetting;

import app.report2.SoftUseUploadController;

import common.display.StatusBarUtil2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.common.BaseActivity;
import com.tencent.wscl.wslib.platform.ToastUtil;

import prefs.SharedPrefsSettings;

import bratetec.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionSettingActivity extends BaseActivity {

    /**
     * Both settings launches use this one request code, and onActivityResult refreshes the list
     * only for this code.
     */
    private static final int REQUEST_PERMISSION_SETTINGS = 111;

    private ListView listView;

    private List<PermissionItem> permissionItems;

    private PermissionAdapter adapter;

    /**
     * Filled alongside the list. If two items had the same type, the later one would replace the
     * earlier map entry while the list kept both.
     */
    private Map<Integer, PermissionItem> permissionItemMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permssion_setting);
        listView = findViewById(R.id.permission_setting_listview);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
        initTopBar();

        // Must run after listView is assigned, because setupAdapter ends by calling
        // listView.setAdapter.
        setupAdapter();
    }

    private void setupAdapter() {
        // The list has to exist before the adapter is built, since the adapter receives this list
        // object.
        initPermissionItems();
        adapter = new PermissionAdapter(permissionItems, this);
        adapter.setOnPermissionClickListener(permissionClickListener);
        listView.setAdapter(adapter);
    }


    /**
     * 权限项点击监听器
     */
    private final PermissionAdapter.OnPermissionClickListener permissionClickListener = new PermissionAdapter.OnPermissionClickListener() {
        @Override
        public void onPermissionClick(PermissionItem item) {
            // Before any action, a count is reported under one of two ids, chosen by whether the
            // item is checkable.
            if (item.checkable) {
                SoftUseUploadController.reportCount(38569, false);
            } else {
                SoftUseUploadController.reportCount(38572, false);
            }

            // Type 11 is toggled inside the app without opening system settings.
            if (item.type == 11) {
                //点击了剪切板权限开关
                if (!item.granted) {
                    // Turning the clipboard on takes effect at once with no confirmation, and
                    // granted is set directly rather than re-read.
                    SharedPrefsSettings.getInstance().putBoolean("KEY_CLIPBOARD_ALLOWED", true);
                    ToastUtil.showToastByResId(R.string.str_setting_clipboard_open_toast, 0);
                    item.granted = true;
                    //刷新
                    adapter.notifyDataSetChanged();
                } else {
                    // Turning it off goes through a confirmation dialog, and the stored flag
                    // changes only if the user presses the positive button.
                    showClipboardCloseDialog();
                }
            } else if (item.type == 12) {
                //文件权限
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // This screen needs a "package:" URI for this app. Type 12 is only added on
                // Android R and above, so this branch is only reached there.
                intent.setData(Uri.parse("package:" + PermissionSettingActivity.this.getPackageName()));
                PermissionSettingActivity.this.startActivityForResult(intent, REQUEST_PERMISSION_SETTINGS);
            } else {
                // Any other type opens the app details page. A failure to launch is caught and
                // shown as a toast instead of crashing the activity.
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", AppContextHolder.context.getPackageName(), null);
                    intent.setData(uri);
                    PermissionSettingActivity.this.startActivityForResult(intent, REQUEST_PERMISSION_SETTINGS);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastByResId(R.string.system_settings_error_toast, 0);
                }
            }
        }
    };

    /**
     * 关闭剪切板权限的确认框
     */
    private void showClipboardCloseDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setTitleRes(R.string.str_warmtip_title)
                .setMessageRes(R.string.str_setting_clipboard_remain_msg)
                .setPositiveButtonRes(R.string.str_confirm_closed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes false first, so that the refresh that follows reads the new value
                        // for the type 11 item.
                        SharedPrefsSettings.getInstance().putBoolean("KEY_CLIPBOARD_ALLOWED", false);
                        ToastUtil.showToastByResId(R.string.str_setting_clipboard_close_toast, 0);
                        //刷新开关
                        refreshPermissionStates();
                    }
                })
                .setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(18).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked. Any return with this request code re-reads the states.
        if (requestCode == REQUEST_PERMISSION_SETTINGS) {
            // 权限设置返回，刷新权限状态
            refreshPermissionStates();
        }
    }

    /**
     * 刷新权限状态并更新UI
     */
    private void refreshPermissionStates() {
        // Returns without doing anything if the list or adapter has not been built yet, for
        // example if this is called before setupAdapter has run.
        if (permissionItems == null || adapter == null) {
            return;
        }

        for (PermissionItem item : permissionItems) {
            // Non-checkable items keep their current granted value: false from construction, or
            // true if a clipboard tap set it.
            if (item.checkable) {
                if (item.type == 11) {
                    item.granted = SharedPrefsSettings.getInstance().getBoolean("KEY_CLIPBOARD_ALLOWED", true);
                } else if (item.type == 12) {
                    item.granted = PermissionChecker.isHaveFileMangerPermission();
                } else {
                    // Checks the item's whole permissions array. For types 11 and 12 that array is
                    // null, which is why they have their own branches above.
                    item.granted = PermissionChecker.checkPermission(item.permissions);
                }

            }


        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The order of the calls sets the order shown in the list, and it does not follow the type
     * numbers (8 comes before 3). The type numbers are the ones the click and refresh branches
     * test.
     */
    private void initPermissionItems() {
        permissionItems = new ArrayList<>();
        permissionItemMap = new HashMap<>();

        addPermissionItem(1, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, R.string.str_permission_setting_contact, R.string.str_permission_setting_contact_desc);

        addPermissionItem(2, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, R.string.str_permission_setting_storage, R.string.str_permission_setting_storage_desc);

        addPermissionItem(8, new String[]{"CAN_DRAW_OVERLAY"}, R.string.str_permission_setting_draw_overlay_window, R.string.str_permission_setting_toast_draw_overlay_desc);

        addPermissionItem(3, new String[]{"NOTIFICATION"}, R.string.str_permission_setting_notification, R.string.str_permission_setting_notification_desc);

        addPermissionItem(4, new String[]{"android.permission.CALL_PHONE"}, R.string.str_permission_setting_call_phone, R.string.str_permission_setting_call_phone_desc);

        addPermissionItem(5, new String[]{"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"}, R.string.str_permission_setting_call_log, R.string.str_permission_setting_call_log_desc);

        addPermissionItem(6, new String[]{"android.permission.READ_SMS"}, R.string.str_permission_setting_sms, R.string.str_permission_setting_sms_desc);

        addPermissionItem(7, new String[]{"android.permission.CAMERA"}, R.string.str_permission_setting_camera, R.string.str_permission_setting_camera_desc);

        addPermissionItem(10, new String[]{"AUTO_RUN"}, R.string.str_permission_setting_auto_run, R.string.str_permission_setting_auto_run_desc);

        //剪切板权限
        addPermissionItem(11, null, R.string.str_permission_setting_clipboard, R.string.str_permission_setting_clipboard_desc);
        // The file-management item is added only from API 30 (R) on, the level the
        // all-files-access settings action it opens requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //文件管理权限
            addPermissionItem(12, null, R.string.str_permission_setting_file_manger, R.string.str_permission_setting_file_manger_desc);
        }
    }

    /**
     * 添加权限项到列表中
     */
    private void addPermissionItem(int type, String[] permissions, int titleResId, int
            descriptionResId) {
        // 检查权限是否已授予
        int sdkInt = Build.VERSION.SDK_INT;

        boolean isGranted = false;

        // True only above API 25 (N_MR1) and for types other than 10 and 9. For example, type 10
        // on API 29 gives false, and type 1 on API 24 gives false. In both cases granted stays
        // false because no check runs.
        boolean isDiffMaker = sdkInt > Build.VERSION_CODES.N_MR1 && type != 10 && type != 9;
        if (isDiffMaker) {
            // The branches below mirror those in refreshPermissionStates, so the first build and
            // later refreshes compute granted the same way.
            if (type == 11) {
                //剪切板权限，默认开启
                boolean isOpen = SharedPrefsSettings.getInstance().getBoolean("KEY_CLIPBOARD_ALLOWED", true);
                isGranted = isOpen;
            } else if (type == 12) {
                //文件管理权限
                isGranted = PermissionChecker.isHaveFileMangerPermission();
            } else {
                isGranted = PermissionChecker.checkPermission(permissions);
            }

        }

        // isDiffMaker is passed as the last constructor argument. The click and refresh paths
        // branch on item.checkable.
        PermissionItem item = new PermissionItem(type, permissions, titleResId,
                descriptionResId, isGranted, isDiffMaker);
        permissionItems.add(item);
        permissionItemMap.put(type, item);
    }

    private void initTopBar() {
        AndroidLTopbar topBar = findViewById(R.id.top_bar);
        topBar.setTitleText(R.string.permission_settings);
        topBar.setStyle(4);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
