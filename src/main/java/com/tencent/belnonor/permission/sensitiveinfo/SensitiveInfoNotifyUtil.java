/*
 * Gates features behind a per-scene notice dialog and remembers which scenes the user has
 * confirmed as boolean flags in SharedPrefsSettings. showDialog asks haveConfirmedSensitiveInfo
 * first. If the scene is unconfirmed, or the caller forces it, showDialog builds a
 * SensitiveInfoNotifyDialog from the scene's data, shows it and bumps a usage counter chosen by
 * the scene's group. Otherwise it calls the listener's onConfirm(true, null) at once.
 * setSensitiveInfoConfirmedState writes the same keys that haveConfirmedSensitiveInfo reads.
 * Several scenes share or combine keys, so confirming one scene can make others read as confirmed.
 */
package com.tencent.belnonor.permission.sensitiveinfo;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import android.app.Activity;

/**
 * 敏感信息告知工具类
 */
public class SensitiveInfoNotifyUtil {
    /**
     * 展示敏感信息告知，当已确认过敏感信息时，直接返回确认。
     *
     * @param activity 必须
     * @param scene    场景参考{@link SensitiveInfoScene}，必须
     * @param listener 回调
     */
    public static void showDialog(Activity activity, @SensitiveInfoScene int scene, ISensitiveInfoNotifyDialogListener listener) {
        // Passes ignoreConfirmed as false, so an already confirmed scene skips the dialog and the
        // listener gets onConfirm(true, null) immediately.
        showDialog(activity, scene, listener, false);
    }

    /**
     * 展示敏感信息告知，可选择不管是否已确认过敏感信息都展示弹窗。
     *
     * @param activity        必须
     * @param scene           场景参考{@link SensitiveInfoScene}，必须
     * @param listener        回调
     * @param ignoreConfirmed 是否忽略已确认过，true忽略，false不忽略。
     */
    public static void showDialog(Activity activity, @SensitiveInfoScene int scene, ISensitiveInfoNotifyDialogListener listener, boolean ignoreConfirmed) {
        // A null or finishing activity returns before anything else, so the listener is never
        // called on this path and the caller gets no callback at all.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Because of the short-circuit, ignoreConfirmed true shows the dialog without reading the
        // stored flag.
        if (ignoreConfirmed || !haveConfirmedSensitiveInfo(scene)) {
            // The listener goes to the dialog, so in this branch any callback comes from the
            // dialog rather than from this method.
            new SensitiveInfoNotifyDialog(activity, SensitiveInfoData.getSceneData(activity, scene), listener).show();
            // The counter is reported on every display, including repeated ones forced by
            // ignoreConfirmed. It is reported after show() has been called.
            switch (scene) {
                case SensitiveInfoScene.INIT_SYNC:
                case SensitiveInfoScene.THE_BIG_BTN_OF_SYNC:
                case SensitiveInfoScene.THE_CONTACT_OF_BELNONOR_HOME:
                case SensitiveInfoScene.CONTACT_MERGE:
                case SensitiveInfoScene.INVALID_CONTACT_CLEAN:
                case SensitiveInfoScene.CONTACT_IMPORT_EXPORT:
                case SensitiveInfoScene.ADVANCE_SYNC:
                case SensitiveInfoScene.FIND_LOST_CONTACT:
                    // Scenes 1, 2, 3, 7, 8, 11, 14 and 15 share this counter id.
                    SoftUseUploadController.reportCount(38555, false);
                    break;
                case SensitiveInfoScene.CALLLOG_BACKUP_RESTORE:
                case SensitiveInfoScene.CALLLOG_SDCARD_IMPORT_EXPORT:
                case SensitiveInfoScene.THE_CALLLOG_OFOFFICE_CONTACT:
                case SensitiveInfoScene.THE_TAB_OFOFFICE_CONTACT:
                case SensitiveInfoScene.CALL_IDENT:
                    // Scenes 4, 10, 12, 13 and 16 share this counter id.
                    SoftUseUploadController.reportCount(38561, false);
                    break;
                case SensitiveInfoScene.SMS_BACKUP_RESTORE:
                case SensitiveInfoScene.RUBBISH_SMS_CLEAN:
                case SensitiveInfoScene.SMS_SDCARD_IMPORT_EXPORT:
                    // Scenes 5, 6 and 9 share this counter id.
                    SoftUseUploadController.reportCount(38558, false);
                    break;
                case SensitiveInfoScene.DOCTOR:
                case SensitiveInfoScene.THE_ANNOUNCEVIEW_OF_BELNONOR_HOME:
                    // These two scenes bump two counters, so one display counts once under 38555
                    // and once under 38558.
                    SoftUseUploadController.reportCount(38555, false);
                    SoftUseUploadController.reportCount(38558, false);
                    break;
                // CONTACT_MANAGE, AUTO_DET, AUTO_DET_S, AUTO_DET_C, ALL_FILE_MANAGER and unknown
                // ints still show the dialog but report nothing.
                default:
                    break;
            }
        } else {
            // With a null listener, the already-confirmed path does nothing visible.
            if (listener != null) {
                listener.onConfirm(true, null);
            }
        }
    }

    /**
     * 检查敏感信息是否已确认
     *
     * @param scene 场景参考{@link SensitiveInfoScene}
     * @return true：已确认
     */
    public static boolean haveConfirmedSensitiveInfo(int scene) {
        // Every key is read with a default of false, so a scene counts as unconfirmed until its
        // flag has been written true.
        switch (scene) {
            case SensitiveInfoScene.INIT_SYNC:
            case SensitiveInfoScene.THE_BIG_BTN_OF_SYNC:
            // The three sync scenes share one key, so confirming any one of them confirms all
            // three.
            case SensitiveInfoScene.ADVANCE_SYNC: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_SYNC_ENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.THE_CONTACT_OF_BELNONOR_HOME: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_BELNONOR_HOME_CONTACT_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.CALLLOG_BACKUP_RESTORE: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_CALLLOG_BACKUP_RESTORE_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.SMS_BACKUP_RESTORE: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_SMS_BACKUP_RESTORE_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.RUBBISH_SMS_CLEAN: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_RUBBISH_SMS_CLEAN_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.CONTACT_MERGE:
            case SensitiveInfoScene.INVALID_CONTACT_CLEAN:
            // These read true if either the merge key or the invalid-clean key is set. For
            // example, after setSensitiveInfoConfirmedState(INVALID_CONTACT_CLEAN, true), a call
            // to haveConfirmedSensitiveInfo(CONTACT_MERGE) returns true.
            case SensitiveInfoScene.CONTACT_MANAGE: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_CONTACT_MERGE_SENSITIVE_INFO_SCENE", false)
                        || SharedPrefsSettings.getInstance().getBoolean("SWITCH_INVALID_CONTACT_CLEAN_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.SMS_SDCARD_IMPORT_EXPORT: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_SMS_SDCARD_IMPORT_EXPORT_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.CALLLOG_SDCARD_IMPORT_EXPORT: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_CALLLOG_SDCARD_IMPORT_EXPORT_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.CONTACT_IMPORT_EXPORT: {
                // The recursion goes into the CONTACT_MANAGE case, which does not recurse, so it
                // stops after one level. Import/export therefore reads confirmed if the merge key,
                // the invalid-clean key or its own key is set.
                return haveConfirmedSensitiveInfo(SensitiveInfoScene.CONTACT_MANAGE)
                        || SharedPrefsSettings.getInstance().getBoolean("SWITCH_CONTACT_IMPORT_EXPORT_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.THE_CALLLOG_OFOFFICE_CONTACT: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_THE_CALLLOG_OFOFFICE_CONTACT_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.THE_TAB_OFOFFICE_CONTACT: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_THE_TAB_OFOFFICE_CONTACT_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.FIND_LOST_CONTACT: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_FIND_LOST_CONTACT_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.CALL_IDENT: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_CALL_IDENT_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.DOCTOR: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_DOCTOR_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.THE_ANNOUNCEVIEW_OF_BELNONOR_HOME: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_BELNONOR_HOME_ANNOUNCEVIEW_SENSITIVE_INFO_SCENE", false);
            }
            case SensitiveInfoScene.AUTO_DET: {
                // Unlike the contact group, this needs both flags (AND). If only AUTO_DET_S was
                // confirmed, AUTO_DET still returns false and its dialog shows again.
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_S", false)
                        && SharedPrefsSettings.getInstance().getBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_C", false);
            }
            case SensitiveInfoScene.AUTO_DET_S: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_S", false);
            }
            case SensitiveInfoScene.AUTO_DET_C: {
                return SharedPrefsSettings.getInstance().getBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_C", false);
            }
        }
        // Scenes with no case, such as ALL_FILE_MANAGER or an unknown int, always read
        // unconfirmed, so showDialog shows the dialog for them every time.
        return false;
    }

    /**
     * 设置敏感信息已确认状态
     *
     * @param scene 场景参考{@link SensitiveInfoScene}
     * @param state true：已确认
     */
    public static void setSensitiveInfoConfirmedState(int scene, boolean state) {
        // Passing state false clears the flag, so the scene's dialog shows again on the next
        // showDialog. Scenes with no case, such as ALL_FILE_MANAGER, write nothing.
        switch (scene) {
            case SensitiveInfoScene.INIT_SYNC:
            case SensitiveInfoScene.THE_BIG_BTN_OF_SYNC:
            // Any of the three sync scenes writes the shared key that all three read.
            case SensitiveInfoScene.ADVANCE_SYNC:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_SYNC_ENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.THE_CONTACT_OF_BELNONOR_HOME:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_BELNONOR_HOME_CONTACT_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.CALLLOG_BACKUP_RESTORE:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_CALLLOG_BACKUP_RESTORE_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.SMS_BACKUP_RESTORE:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_SMS_BACKUP_RESTORE_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.RUBBISH_SMS_CLEAN:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_RUBBISH_SMS_CLEAN_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.CONTACT_MERGE:
                // This writes only the merge key. Because reads OR the keys together, it also
                // makes INVALID_CONTACT_CLEAN, CONTACT_MANAGE and CONTACT_IMPORT_EXPORT read as
                // confirmed.
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_CONTACT_MERGE_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.INVALID_CONTACT_CLEAN:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_INVALID_CONTACT_CLEAN_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.SMS_SDCARD_IMPORT_EXPORT:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_SMS_SDCARD_IMPORT_EXPORT_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.CALLLOG_SDCARD_IMPORT_EXPORT:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_CALLLOG_SDCARD_IMPORT_EXPORT_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.CONTACT_IMPORT_EXPORT:
                // This writes only the import/export key, so merge, invalid-clean and manage still
                // read unconfirmed afterwards.
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_CONTACT_IMPORT_EXPORT_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.THE_CALLLOG_OFOFFICE_CONTACT:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_THE_CALLLOG_OFOFFICE_CONTACT_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.THE_TAB_OFOFFICE_CONTACT:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_THE_TAB_OFOFFICE_CONTACT_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.FIND_LOST_CONTACT:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_FIND_LOST_CONTACT_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.CALL_IDENT:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_CALL_IDENT_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.DOCTOR:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_DOCTOR_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.THE_ANNOUNCEVIEW_OF_BELNONOR_HOME:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_BELNONOR_HOME_ANNOUNCEVIEW_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.CONTACT_MANAGE:
                // This writes all three contact keys. With false it clears every key that merge,
                // invalid-clean, manage and import/export read, so all four read unconfirmed
                // again.
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_CONTACT_MERGE_SENSITIVE_INFO_SCENE", state);
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_INVALID_CONTACT_CLEAN_SENSITIVE_INFO_SCENE", state);
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_CONTACT_IMPORT_EXPORT_SENSITIVE_INFO_SCENE", state);
                break;
            case SensitiveInfoScene.AUTO_DET:
                // Both keys are written so that the AND read in haveConfirmedSensitiveInfo returns
                // exactly state. AUTO_DET_S or AUTO_DET_C alone touches only one key.
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_S", state);
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_C", state);
                break;
            case SensitiveInfoScene.AUTO_DET_S:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_S", state);
                break;
            case SensitiveInfoScene.AUTO_DET_C:
                SharedPrefsSettings.getInstance().putBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_C", state);
                break;
        }
    }
}
