/*
 * Defines the int ids of the scenes that need consent. It is a source-only typedef annotation for
 * int parameters and fields, and its values are the switch keys used in SensitiveInfoNotifyUtil.
 */
package com.tencent.belnonor.permission.sensitiveinfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 敏感信息场景
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface SensitiveInfoScene {
    // 第一次同步
    int INIT_SYNC = 1;

    // 同步大按钮
    int THE_BIG_BTN_OF_SYNC = 2;

    // 首页联系人
    int THE_CONTACT_OF_BELNONOR_HOME = 3;

    // 备份还原通话记录
    int CALLLOG_BACKUP_RESTORE = 4;

    // 备份还原短信
    int SMS_BACKUP_RESTORE = 5;

    // 垃圾短信清理
    int RUBBISH_SMS_CLEAN = 6;

    // 重复联系人
    int CONTACT_MERGE = 7;

    // 无效联系人清理
    int INVALID_CONTACT_CLEAN = 8;

    // 从sd卡导入导出短信
    int SMS_SDCARD_IMPORT_EXPORT = 9;

    // 从sd卡导入导出通话记录
    int CALLLOG_SDCARD_IMPORT_EXPORT = 10;

    // 导入导出联系人
    int CONTACT_IMPORT_EXPORT = 11;

    // 通话记录页 联系人icon
    int THE_CALLLOG_OFOFFICE_CONTACT = 12;

    // 联系人TAB页 联系人
    int THE_TAB_OFOFFICE_CONTACT = 13;

    // 高级备份
    int ADVANCE_SYNC = 14;

    // 找回丢失的联系人
    int FIND_LOST_CONTACT = 15;

    // 来电识别
    int CALL_IDENT = 16;

    // Has its own confirmation key, and showDialog reports it under both the 38555 and 38558
    // counters.
    int DOCTOR = 17;

    // 首页小喇叭内容
    int THE_ANNOUNCEVIEW_OF_BELNONOR_HOME = 18;

    // 联系人管理
    int CONTACT_MANAGE = 19;

    // Reads confirmed only when both the AUTO_DET_S and AUTO_DET_C flags are set, and writing it
    // sets both flags.
    int AUTO_DET = 20;
    int AUTO_DET_S = 21;
    int AUTO_DET_C = 22;

    // No case in SensitiveInfoNotifyUtil handles this value, so it always reads unconfirmed and
    // storing a state for it has no effect.
    int ALL_FILE_MANAGER = 23;
}
