/*
 * Shows the "more" drop-down menu for the office contact screen, reporting a usage count and then
 * opening the shortcut guide, installing a shortcut, showing the join-test dialog or opening Excel
 * import. The constructor builds the window and one shared click listener for the four items.
 * Showing the window dims the host activity's window, and dismiss() restores it. Every item click
 * ends in dismiss(), so the dimming never outlives the menu.
 */
package com.tencent.belnonor.officecontact.mainpage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.AppContext;
import com.tencent.belnonor.R;
import app.report2.SoftUseUploadController;
import app.util4.ShortcutInstaller;
import app.contact2.ShortcutHelper;

import com.tencent.belnonor.officecontact.excelimport.ExcelImportActivity;
import com.tencent.belnonor.officecontact.mainpage.ui.componet.GuideJoinTestDialog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;

public class MorePopupWindow extends PopupWindow {

    /**
     * Host activity whose window is dimmed and restored, and which starts every activity opened
     * from the menu.
     */
    private Activity activity;

    public MorePopupWindow(final Activity activity) {
        super(activity);
        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_office_contact_more, null);
        setContentView(contentView);
        setFocusable(true);
        // Color 0 is fully transparent, so only the inflated layout is drawn and no default popup
        // frame shows behind it.
        setBackgroundDrawable(new ColorDrawable(0));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.menu_shortcut) {
                    SoftUseUploadController.reportCount(38035, false);
                    // With the package already installed the guide screen is opened; otherwise the
                    // shortcut is installed straight away and no guide screen appears.
                    if (ShortcutHelper.isPackageInstalled(AppContext.context, ShortcutHelper.OFFICE_PACKAGE_NAME)) {
                        activity.startActivity(new Intent(activity, ShortCutsGuideActivity.class));
                    } else {
                        ShortcutInstaller.installOfficeContactShortcut(activity);
                    }
                } else if (id == R.id.menu_permission) {
                    SoftUseUploadController.reportCount(38036, false);
                    launchPermissionGuide();
                } else if (id == R.id.menu_join_test) {
                    new GuideJoinTestDialog(activity).show();
                    SoftUseUploadController.reportCount(38091, false);
                } else if (id == R.id.menu_excel_import) {
                    Intent intent = new Intent();
                    intent.putExtra("from", "PointFrom");
                    intent.setClass(activity, ExcelImportActivity.class);
                    activity.startActivity(intent);
                }
                // Runs after every branch, including an id matching no item, so the menu closes
                // and the overridden dismiss() puts the window alpha back to 1.
                dismiss();
            }
        };
        contentView.findViewById(R.id.menu_shortcut).setOnClickListener(clickListener);
        contentView.findViewById(R.id.menu_permission).setOnClickListener(clickListener);
        contentView.findViewById(R.id.menu_join_test).setOnClickListener(clickListener);
        contentView.findViewById(R.id.menu_excel_import).setOnClickListener(clickListener);
    }

    /**
     * Opens the permission guide through an implicit intent found by its action string. Two
     * permission ids and two description strings are added in matching order.
     * FLAG_ACTIVITY_NEW_TASK is set on the intent. The "jump_key_autoback" flag is passed as
     * false.
     */
    private void launchPermissionGuide() {
        ArrayList<Integer> permContainer = new ArrayList<>();
        permContainer.add(12);
        permContainer.add(3);
        ArrayList<String> descContainer = new ArrayList<>();
        descContainer.add("在同步助手快速拨号");
        descContainer.add("为你展示最近通话记录");
        Bundle guideData = new Bundle();
        guideData.putString("jump_key_title", StringUtil.nullToEmpty("开启必要权限"));
        guideData.putString("jump_key_desc", StringUtil.nullToEmpty("开启必要权限，畅通使用功能"));
        guideData.putIntegerArrayList("jump_key_perms", permContainer);
        guideData.putStringArrayList("jump_key_descs", descContainer);
        guideData.putBoolean("jump_key_autoback", false);
        Intent cIntent = new Intent();
        cIntent.setAction("com.tencent.belnonor.permissionguide");
        cIntent.putExtras(guideData);
        cIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(cIntent);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // The dim is applied to the activity's own window after the popup is shown, taking it to
        // 70% opacity until dismiss() resets it.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }
}
