/*
 * Builds the text for a permission notice dialog from an integer scene id: a title, a description,
 * an array of bullet tips and optional button labels, all read from string resources. getSceneData
 * covers scenes 1 to 20 and 23 with a switch, and the three getAutoDet factories return fixed
 * scene 20, 21 and 22 content without checking any permission. SensitiveInfoNotifyDialog renders
 * title, desc and permissionTips, swaps in confirmBtnText when it is non-empty, and uses scene
 * both for the confirmed-state record and for picking a report counter.
 */
package com.tencent.belnonor.permission.sensitiveinfo;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;

import com.tencent.belnonor.permission.R;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;

import app.ui.util.MiuiJumpUtil;

public class SensitiveInfoData {
    // 弹窗标题
    public String title;
    // 弹窗内容
    public String desc;
    // 权限提示
    public String[] permissionTips;
    // 按钮文本
    public String cancelBtnText = "";
    /**
     * Both labels start empty rather than null; the dialog calls isEmpty on confirmBtnText, and an
     * empty value keeps the layout's own label.
     */
    public String confirmBtnText = "";

    /**
     * Defaults to 0, which getSceneData's default branch treats as unknown; the dialog keys its
     * confirmed-state record and report counter off this value.
     */
    public int scene;


    /**
     * Leaves title, desc and permissionTips null; every factory below sets all three.
     */
    public SensitiveInfoData() {
    }

    /**
     * 获取场景提示内容
     */
    public static SensitiveInfoData getSceneData(Context applicationContext, int scene) {
        // A new object per call, so callers may edit the result without affecting later ones.
        SensitiveInfoData data = new SensitiveInfoData();
        // scene is stored exactly as passed, even when it falls to the default branch, so an
        // unknown id still reaches the dialog's confirmed-state record.
        data.scene = scene;
        // Resources is needed for the tip arrays; Context.getString covers the single strings.
        Resources res = applicationContext.getResources();
        // Each case picks a title, a description and a tips array; ids 21 and 22 have no case here
        // and fall to default, since they come only from getAutoDetS and getAutoDetC.
        switch (scene) {
            // The only case with a device branch: when MiuiJumpUtil reports a Xiaomi device the
            // description uses the Xiaomi variant, while title and tips stay shared. In the
            // dialog, confirming or dismissing scene 1 reports the 38556 or 38557 counter.
            case 1:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_init_sync_title);
                data.desc = applicationContext
                        .getString(
                                MiuiJumpUtil.isXiaomiDevice() ?
                                        R.string.str_sensitive_info_scene_init_sync_subtitle_for_xiaomi :
                                        R.string.str_sensitive_info_scene_init_sync_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_init_sync_permission);
                break;
            // Cases 2 to 19 follow one pattern with their own resources and no conditions; in the
            // dialog 2, 3, 7, 8, 11, 14 and 15 share the 38556/38557 counter pair with scene 1.
            case 2:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_sync_big_btn_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_sync_big_btn_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_sync_big_btn_permission);
                break;
            case 3:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_contact_entry_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_contact_entry_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_contact_entry_permission);
                break;
            // Scene 4, like 10, 12, 13 and 16, reports the 38562/38563 pair in the dialog.
            case 4:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_calllog_backup_restore_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_calllog_backup_restore_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_calllog_backup_restore_permission);
                break;
            // Scene 5, like 6 and 9, reports the 38559/38560 pair in the dialog.
            case 5:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_sms_backup_restore_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_sms_backup_restore_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_sms_backup_restore_permission);
                break;
            case 6:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_rubbish_sms_clean_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_rubbish_sms_clean_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_rubbish_sms_clean_permission);
                break;
            case 7:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_contact_merge_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_contact_merge_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_contact_merge_permission);
                break;
            case 8:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_invalid_contact_clean_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_invalid_contact_clean_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_invalid_contact_clean_permission);
                break;
            case 9:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_sms_sdcard_import_export_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_sms_sdcard_import_export_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_sms_sdcard_import_export_permission);
                break;
            case 10:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_calllog_sdcard_import_export_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_calllog_sdcard_import_export_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_calllog_sdcard_import_export_permission);
                break;
            case 11:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_contact_import_export_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_contact_import_export_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_contact_import_export_permission);
                break;
            case 12:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_office_contact_calllog_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_office_contact_calllog_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_office_contact_calllog_permission);
                break;
            case 13:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_office_contact_tab_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_office_contact_tab_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_office_contact_tab_permission);
                break;
            case 14:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_advance_sync_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_advance_sync_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_advance_sync_permission);
                break;
            case 15:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_find_lost_contact_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_find_lost_contact_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_find_lost_contact_permission);
                break;
            case 16:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_call_ident_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_call_ident_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_call_ident_permission);
                break;
            // Scenes 17 and 18 report the same counter pair as scene 1.
            case 17:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_doctor_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_doctor_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_doctor_permission);
                break;
            case 18:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_announce_view_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_announce_view_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_announce_view_permission);
                break;
            // Scene 19 has no case in the dialog's uploadEvent, so its clicks report nothing
            // there.
            case 19:
                data.title = applicationContext.getString(R.string.str_sensitive_info_scene_contact_manage_title);
                data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_contact_manage_subtitle);
                data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_contact_manage_permission);
                break;
            // The only case that reads current grants, so the text depends on when it is called.
            // The scene stays 20 in every branch, unlike getAutoDetS and getAutoDetC, which tag
            // the same texts 21 and 22.
            case 20:
                // Checked separately from the contacts pair so the text can name only what is
                // missing.
                boolean hasSmsPermission = PermissionChecker.checkPermission(Manifest.permission.READ_SMS);
                // READ_CONTACTS and WRITE_CONTACTS go into one check, and its single boolean
                // decides the contact branches.
                boolean hasContactPermission = PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
                // Neither granted: the combined SMS-and-contacts text.
                if (!hasSmsPermission && !hasContactPermission) {
                    data.title = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_title);
                    data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_subtitle);
                    data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_auto_det_permission);
                } else if (!hasSmsPermission) {
                    data.title = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_title_only_sms);
                    data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_subtitle_only_sms);
                    data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_auto_det_permission_only_sms);
                } else if (!hasContactPermission) {
                    data.title = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_title_only_contact);
                    data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_subtitle_only_contact);
                    data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_auto_det_permission_only_contact);
                } else {
                    data.title = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_title);
                    data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_subtitle);
                    data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_auto_det_permission);
                }
                break;
            // The all-file access guide: no tips, so the dialog draws no bullet rows, and this is
            // the only case that sets a confirm label, which replaces the layout's one.
            // StoragePermissionRequest opens the dialog with this id, and uploadEvent has no
            // counter for it.
            case 23:
                data.title = applicationContext.getString(R.string.str_all_file_permission_guide_title);
                data.desc = applicationContext.getString(R.string.str_all_file_permission_guide_desc);
                data.permissionTips = new String[]{};
                data.confirmBtnText = applicationContext.getString(R.string.str_all_file_permission_confirm);
                break;
            // Any other id, including 0, negatives, 21 and 22, gets empty strings and an empty
            // array, never null, so the dialog receives blank texts and no bullet rows rather than
            // nulls.
            default:
                data.title = "";
                data.desc = "";
                data.permissionTips = new String[]{};
                break;
        }
        return data;
    }

    /**
     * Same resources as case 20's SMS-only branch, without reading grants, tagged 21 so the dialog
     * records confirmation under 21, not 20; uploadEvent has no case for 21.
     */
    public static SensitiveInfoData getAutoDetS(Context applicationContext) {
        SensitiveInfoData data = new SensitiveInfoData();
        Resources res = applicationContext.getResources();
        data.scene = 21;
        data.title = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_title_only_sms);
        data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_subtitle_only_sms);
        data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_auto_det_permission_only_sms);
        return data;
    }

    /**
     * Contact-only counterpart of case 20's third branch, tagged 22, so confirmation is recorded
     * under 22.
     */
    public static SensitiveInfoData getAutoDetC(Context applicationContext) {
        SensitiveInfoData data = new SensitiveInfoData();
        Resources res = applicationContext.getResources();
        data.scene = 22;
        data.title = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_title_only_contact);
        data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_subtitle_only_contact);
        data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_auto_det_permission_only_contact);
        return data;
    }

    /**
     * Matches case 20's combined text and id 20, but always picks the combined text whatever is
     * granted, where getSceneData with 20 would narrow it.
     */
    public static SensitiveInfoData getAutoDetCS(Context applicationContext) {
        SensitiveInfoData data = new SensitiveInfoData();
        Resources res = applicationContext.getResources();
        data.scene = 20;
        data.title = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_title);
        data.desc = applicationContext.getString(R.string.str_sensitive_info_scene_auto_det_subtitle);
        data.permissionTips = res.getStringArray(R.array.str_sensitive_info_scene_auto_det_permission);
        return data;
    }

}
