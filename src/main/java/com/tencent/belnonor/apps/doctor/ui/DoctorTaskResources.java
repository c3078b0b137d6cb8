/*
 * Resolves string and drawable resource IDs for check-task cards from CardItem.code. The static
 * initializer fills the five SparseIntArray tables once when the class loads, and the four
 * resource getters read them. Code 1009 is the exception: it picks abnormal or invalid contact
 * resources from priority. Code 1016 is the other exception: it takes its title, description and
 * button from the first group returned by ProblemCollector.collectWechatProblems. Titles switch to
 * a no-number variant when the card's timestamp is 0. getCheckTypeIndex maps the same codes to
 * fixed type indices.
 */
package com.tencent.belnonor.apps.doctor.ui;

import android.util.SparseIntArray;

import app.util4.CollectionUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.file.checker.FileGroup;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.checker.ProblemCollector;

import java.util.List;

import recommend.model.CardItem;

/**
 * <br>类说明：体检任务描述提示语资源管理
 */
public class DoctorTaskResources {

    public static final String TAG = "b";
    /**
     * Each table is keyed by CardItem.code; get(int) on a missing code returns 0, which the
     * getters pass straight back.
     */
    private static SparseIntArray descResIds;
    private static SparseIntArray titleResIds;
    private static SparseIntArray buttonResIds;
    /**
     * Holds the alternative titles used when timestamp is 0; codes absent here fall back to
     * titleResIds.
     */
    private static SparseIntArray titleNoNumResIds;
    private static SparseIntArray iconResIds;

    static {
        // Order among these calls does not matter, since each method creates and fills only its
        // own tables.
        initTitles();
        initDescriptions();
        initButtons();
        initIcons();
    }

    /**
     * 1014 appears only in titleNoNumResIds, so getTitleRes returns 0 for it when timestamp is
     * nonzero; 1001, 1002, 1003, 1007, 1011 and 1012 appear only in titleResIds and get the same
     * title either way.
     */
    private static void initTitles() {
        titleNoNumResIds = new SparseIntArray();
        titleResIds = new SparseIntArray();
        titleResIds.put(1001, R.string.soft_lock_no_use);
        // auto sync
        titleResIds.put(1002, R.string.doctor_listview_auto_sync_problem_title);
        // 数据保护
        titleResIds.put(1003, R.string.doctor_bottom_function_dataprotection_title);
        // 应用快捷方式
        titleResIds.put(1012, R.string.doctor_bottom_task_shortcut_title);
        // 通知权限
        titleResIds.put(1011, R.string.doctor_bottom_task_notifitacion_permission_title);
        // 智能合并联系人
        titleResIds.put(1004, R.string.doctor_bottom_task_merge_contact_title);
        // Codes 1004, 1005, 1006, 1010, 1014, 1015 and 1016 have a no-number title; for example
        // code 1005 with timestamp 0 yields the clean_sms no-number title.
        titleNoNumResIds.put(1004, R.string.doctor_bottom_task_merge_contact_title_no_num);
        // 系统短信清理
        titleResIds.put(1005, R.string.doctor_bottom_task_clean_sms_title);
        titleNoNumResIds.put(1005, R.string.doctor_bottom_task_clean_sms_title_no_num);
        // 联系人同步
        titleResIds.put(1006, R.string.doctor_bottom_task_sync_title);
        titleNoNumResIds.put(1006, R.string.doctor_bottom_task_sync_title_no_num);
        // 联系人权限
        titleResIds.put(1007, R.string.doctor_bottom_task_contact_permission_title);
        // soft_restore
        titleResIds.put(1010, R.string.doctor_listview_soft_restore);
        titleNoNumResIds.put(1010, R.string.doctor_listview_soft_restore_full_mark);
        // 检测微信清理
        titleNoNumResIds.put(1014, R.string.doctor_bottom_task_wechat_clean_title);
        // 检测垃圾清理
        titleNoNumResIds.put(1015, R.string.doctor_bottom_task_rubbish_clean_title);
        // For 1015 the with-number string is the normal title and the plain title is the
        // timestamp-0 variant.
        titleResIds.put(1015, R.string.doctor_bottom_task_rubbish_clean_title_with_num);
        // 文件整理
        titleNoNumResIds.put(1016, R.string.str_arrange_type_wechat_important_file);
        titleResIds.put(1016, R.string.str_arrange_type_wechat_important_file);
    }

    /**
     * 1009 has no entry here or in any other table, because each getter answers it before reading
     * a table.
     */
    private static void initDescriptions() {
        descResIds = new SparseIntArray();
        descResIds.put(1001, R.string.permisson_need_open_to_use);
        descResIds.put(1002, R.string.permisson_need_open_to_backup);
        descResIds.put(1003, R.string.doctor_bottom_function_dataprotection_desc);
        // 应用快捷方式
        descResIds.put(1012, R.string.doctor_bottom_task_shortcut_desc);
        // 通知权限
        descResIds.put(1011, R.string.doctor_bottom_task_notifitacion_permission_desc);
        // 智能合并联系人
        descResIds.put(1004, R.string.doctor_bottom_task_merge_contact_desc);
        // 清理系统短信
        descResIds.put(1005, R.string.doctor_bottom_task_clean_sms_desc);
        descResIds.put(1006, R.string.doctor_bottom_task_sync_desc);
        // 联系人权限
        descResIds.put(1007, R.string.doctor_bottom_task_contact_permission_desc);
        // soft_restore
        descResIds.put(1010, R.string.doctor_listview_soft_restore_full_mark);
        // 检测微信清理
        descResIds.put(1014, R.string.doctor_bottom_task_wechat_clean_desc);
        // 检测垃圾清理
        descResIds.put(1015, R.string.doctor_bottom_task_rubbish_clean_desc);
        // 文件整理
        descResIds.put(1016, R.string.str_problem_wechat_important_subtitle);
    }

    private static void initButtons() {
        buttonResIds = new SparseIntArray();
        // Codes 1001 to 1003 share the data-protection button label.
        buttonResIds.put(1001, R.string.doctor_bottom_function_dataprotection_button);
        buttonResIds.put(1002, R.string.doctor_bottom_function_dataprotection_button);
        buttonResIds.put(1003, R.string.doctor_bottom_function_dataprotection_button);
        // 应用快捷方式
        buttonResIds.put(1012, R.string.doctor_bottom_task_shortcut_button);
        // 通知权限
        buttonResIds.put(1011, R.string.doctor_bottom_task_notifitacion_permission_button);
        // 智能合并联系人
        buttonResIds.put(1004, R.string.doctor_bottom_task_merge_contact_button);
        // 清理系统短信
        buttonResIds.put(1005, R.string.doctor_bottom_task_clean_sms_button);
        buttonResIds.put(1006, R.string.doctor_bottom_task_sync_button);
        // 联系人权限
        buttonResIds.put(1007, R.string.doctor_bottom_task_contact_permission_button);
        // soft_restore
        buttonResIds.put(1010, R.string.doctor_listview_soft_restore_button);
        // 检测微信清理
        buttonResIds.put(1014, R.string.doctor_bottom_task_wechat_clean_button);
        // 检测垃圾清理
        buttonResIds.put(1015, R.string.doctor_bottom_task_rubbish_clean_button);
        // 文件整理
        buttonResIds.put(1016, R.string.doctor_bottom_task_clean_sms_button);
    }

    private static void initIcons() {
        iconResIds = new SparseIntArray();
        // 1001, 1002, 1007 and 1011 share the notification-permission icon.
        iconResIds.put(1001, R.drawable.doctor_icon_notification_permission);
        iconResIds.put(1002, R.drawable.doctor_icon_notification_permission);
        iconResIds.put(1003, R.drawable.doctor_icon_data_protection);
        // 应用快捷方式
        iconResIds.put(1012, R.drawable.doctor_icon_shortcut);
        // 通知权限
        iconResIds.put(1011, R.drawable.doctor_icon_notification_permission);
        // 智能合并联系人
        iconResIds.put(1004, R.drawable.doctor_icon_repeat_or_abnormal_contact);
        // 清理系统短信
        iconResIds.put(1005, R.drawable.doctor_icon_sms);
        iconResIds.put(1006, R.drawable.doctor_icon_sync);
        // 联系人权限
        iconResIds.put(1007, R.drawable.doctor_icon_notification_permission);
        // soft_restore
        iconResIds.put(1010, R.drawable.doctor_icon_obterel);
        // 检测微信清理
        iconResIds.put(1014, R.drawable.wechat_clean);
        // 垃圾清理
        iconResIds.put(1015, R.drawable.rubbish_clean);
        // 文件整理
        iconResIds.put(1016, R.drawable.icon_doctor_file_arrange);
    }

    /**
     * Throws on null. Code 1009 is resolved by priority (the sub-kind) and timestamp (the count), and 1016 by the current wechat
     * problems. Other codes come from the tables, and codes with no entry give 0, the
     * SparseIntArray default.
     */
    public static int getTitleRes(CardItem object) {
        if (object == null) {
            throw new IllegalArgumentException("object may not be null!");
        }
        // Priority 1001 selects the abnormal-contact titles and any other priority the
        // invalid-contact ones; a zero timestamp then picks the no-number form.
        if (object.code == 1009) {
            if (object.priority == 1001) {
                if (object.timestamp == 0) {
                    return R.string.doctor_bottom_task_abnormal_contact_title_no_num;
                } else {
                    return R.string.doctor_bottom_task_abnormal_contact_title;
                }
            }
            if (object.timestamp == 0) {
                return R.string.doctor_bottom_task_invalid_contact_title_no_num;
            } else {
                return R.string.doctor_bottom_task_invalid_contact_title;
            }
        } else if (object.code == 1016) {
            //文件整理
            List<FileGroup> temp = ProblemCollector.collectWechatProblems();
            // Only the first group counts; its summary string becomes the title, while getDescRes
            // uses the same group's title string as the description.
            if (!CollectionUtils.isCollectionEmpty(temp)) {
                return temp.get(0).getSummaryResId();
            }
            return 0;
        }
        if (object.timestamp == 0) {
            // The -1 default tells a missing code apart from a stored ID, since plain get returns
            // 0 on a miss; for example code 1007 with timestamp 0 has no entry here and falls back
            // to its normal title.
            if (titleNoNumResIds.get(object.code, -1) != -1) {
                return titleNoNumResIds.get(object.code);
            } else {
                return titleResIds.get(object.code);
            }
        }
        // With a nonzero timestamp only titleResIds is read, so code 1005 gives the clean_sms
        // title with a number.
        return titleResIds.get(object.code);
    }

    public static int getDescRes(CardItem object) {
        // Unlike getTitleRes there is no null check, so a null item throws NullPointerException on
        // this field read.
        if (object.code == 1009) {
            if (object.priority == 1001) {
                return R.string.doctor_bottom_task_abnormal_contact_desc;
            } else {
                return R.string.doctor_bottom_task_invalid_contact_desc;
            }
        } else if (object.code == 1016) {
            //文件整理
            List<FileGroup> temp = ProblemCollector.collectWechatProblems();
            // Each call collects the wechat problems anew, so title, description and button come
            // from separate collectWechatProblems calls.
            if (!CollectionUtils.isCollectionEmpty(temp)) {
                return temp.get(0).getTitleResId();
            }
            // No problems gives 0; unlike getButtonRes, this branch never reaches the 1016 table
            // entry.
            return 0;
        }
        return descResIds.get(object.code);
    }

    public static int getButtonRes(CardItem object) {
        if (object.code == 1009) {
            if (object.priority == 1001) {
                return R.string.doctor_bottom_task_abnormal_contact_button;
            } else {
                return R.string.doctor_bottom_task_invalid_contact_button;
            }
        } else if (object.code == 1016) {
            //文件整理
            List<FileGroup> temp = ProblemCollector.collectWechatProblems();
            if (!CollectionUtils.isCollectionEmpty(temp)) {
                // Wechat important-file and expired-file groups get the wechat-file button, any
                // other group type the rubbish button.
                if (temp.get(0).type == FileGroupType.WECHAT_IMPORT_FILE || temp.get(0).type == FileGroupType.WXEXPIRE_FILE) {
                    return R.string.doctor_bottom_task_file_arrange_wechat_file_button;
                }
                return R.string.doctor_bottom_task_file_arrange_rubbish_button;
            }
        }
        // Code 1016 lands here only when the problem list is empty, returning the table's 1016
        // entry.
        return buttonResIds.get(object.code);
    }

    public static int getIconRes(CardItem object) {
        if (object.code == 1009) {
            if (object.priority == 1001) {
                return R.drawable.doctor_icon_repeat_or_abnormal_contact;
            } else {
                return R.drawable.data_management_ic;
            }
        } else if (object.code == 1016) {
            // Always a fixed drawable for 1016, without consulting ProblemCollector.
            return R.drawable.icon_doctor_file_arrange;
        }
        return iconResIds.get(object.code);
    }

    /**
     * 检测项对应的类型下标
     *
     * @return 检测项下标，object为空时返回-1
     */
    public static int getCheckTypeIndex(CardItem object) {
        if (object == null) {
            return -1;
        }
        // Each listed code maps to a fixed index from 1 to 12, with 1009 split into 9 for priority
        // 1001 and 8 otherwise; every other code, including 1010, 1014 and 1015, gets 13.
        switch (object.code) {
            case 1001:
                return 1;
            case 1002:
                return 2;
            case 1003:
                return 3;
            case 1012:
                return 4;
            case 1011:
                return 5;
            case 1004:
                return 7;
            case 1005:
                return 10;
            case 1006:
                return 11;
            case 1007:
                return 6;
            case 1009:
                return object.priority == 1001 ? 9 : 8;
            case 1016:
                return 12;
            default:
                return 13;
        }
    }
}
