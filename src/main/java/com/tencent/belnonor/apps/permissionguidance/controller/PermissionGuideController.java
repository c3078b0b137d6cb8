/*
 * Builds and launches permission guide pages through a lazily created singleton.
 * requestPermissionGuide forwards to doJumpToPermissionGuidePage. That method picks a title, a
 * subtitle, a list of permission type ids and a matching list of description strings from the page
 * type, then starts PermissionGuideActivityV2 with the page type, satisfy id and callback. The
 * constructor also fills a map from page type to permission type lists that mirrors the lists
 * built for pages 0 and 1. Whether type 9 is included depends on ProcessProtectUtil at the moment
 * each list is built.
 */
package com.tencent.belnonor.apps.permissionguidance.controller;

import android.content.Context;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionGuideActivityV2;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;

import app.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PermissionGuideController {
    /**
     * The field is volatile so that the double-checked locking in getInstance never exposes a
     * partly constructed controller to another thread.
     */
    private static volatile PermissionGuideController instance;
    private Map<Integer, List<Integer>> permissionsByType;
    static PermissionGuideController getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (PermissionGuideController.class) {
                if (instance == null) {
                    instance = new PermissionGuideController();
                }
            }
        }
        return instance;
    }
    private PermissionGuideController() {
        initPermissionMap();
    }

    private void initPermissionMap() {
        permissionsByType = new HashMap<>();
        // Page 0 gets type 6, then type 9 only when a process-protect solution exists, then type
        // 11, giving either [6, 9, 11] or [6, 11].
        ArrayList<Integer> list = new ArrayList<>(3);
        list.add(6);
        if (ProcessProtectUtil.hasProcessProtectGuideSolution()) {
            list.add(9);
        }

        list.add(11);
        permissionsByType.put(0, list);

        // Page 1 follows the same pattern but ends with type 7, giving [6, 9, 7] or [6, 7].
        List<Integer> list2 = new ArrayList<>(3);
        list2.add(6);
        if (ProcessProtectUtil.hasProcessProtectGuideSolution()) {
            list2.add(9);
        }

        list2.add(7);
        permissionsByType.put(1, list2);
    }


    /**
     * @param context             the context used to start the guide page
     * @param guidePageType       selects which permissions and descriptions are shown at the guide page
     * @param satisfyPermissionId passed on to the guide page
     * @param resultCallback      {@link PermissionResultCallback} callback after checking permissions
     */
    void requestPermissionGuide(Context context, int guidePageType, int satisfyPermissionId, PermissionResultCallback resultCallback) {
        doJumpToPermissionGuidePage(context, guidePageType, satisfyPermissionId, resultCallback);
    }

    private void doJumpToPermissionGuidePage(Context context, int guidePageType, int satisfyPermissionId, PermissionResultCallback resultCallback) {
        // A null context fails fast here, before any resources are read or any page is started.
        if (context == null) {
            throw new NullPointerException(
                    "PermissionGuideV2Controller doJumpToCyteTroPage context == null");
        }
        switch (guidePageType) {
            case 0: {

                // typeList and descriptions are parallel lists, so entry i of one pairs with entry
                // i of the other. Both must use the same hasProcessProtectGuideSolution condition.
                // For example, with a solution the lists are [6, 9, 11] and [autorun, autorun,
                // contact]; without one they are [6, 11] and [autorun, contact].
                ArrayList<Integer> typeList = new ArrayList<>(3);
                typeList.add(6);
                if (ProcessProtectUtil.hasProcessProtectGuideSolution()) {
                    typeList.add(9);
                }
                typeList.add(11);

                ArrayList<String> descriptions = new ArrayList<>(3);
                descriptions.add(AppContext.context.getString(R.string.perm_autorun_desc_for_autobackup));
                if (ProcessProtectUtil.hasProcessProtectGuideSolution()) {
                    // The entry for type 9 reuses the auto-run description string; it has no text
                    // of its own.
                    descriptions.add(AppContext.context.getString(R.string.perm_autorun_desc_for_autobackup));
                }
                descriptions.add(AppContext.context.getString(R.string.perm_contact_desc_for_autobackup));
                // The page type passed here (0) equals the case value, so the guide page receives
                // the same type the caller asked for.
                PermissionGuideActivityV2.jumpToMe(context, AppContext.context.getString(R.string.str_sync_auto_backup),
                        AppContext.context.getString(
                                R.string.permission_guide_v2_desc_auto_backup),
                        typeList,
                        descriptions, 0,
                        satisfyPermissionId, resultCallback);
            }
            break;
            case 1: {
                // These are the soft-lock lists, [6, 9, 7] or [6, 7], built with the same parallel
                // rule as case 0.
                ArrayList<Integer> typeList = new ArrayList<>(3);
                typeList.add(6);
                if (ProcessProtectUtil.hasProcessProtectGuideSolution()) {
                    typeList.add(9);
                }
                typeList.add(7);

                ArrayList<String> descriptions = new ArrayList<>(3);
                descriptions.add(AppContext.context.getString(R.string.perm_autorun_desc_for_softlock));
                if (ProcessProtectUtil.hasProcessProtectGuideSolution()) {
                    // As in case 0, type 9 shows the auto-run description for soft lock.
                    descriptions.add(AppContext.context.getString(R.string.perm_autorun_desc_for_softlock));
                }
                descriptions.add(AppContext.context.getString(R.string.perm_softusage_desc_for_softlock));
                PermissionGuideActivityV2.jumpToMe(context, AppContext.context
                                .getString(R.string.str_data_protection_privacy_protection),
                        AppContext.context.getString(
                                R.string.permission_guide_v2_desc_soft_lock),
                        typeList,
                        descriptions, 1,
                        satisfyPermissionId, resultCallback
                );
            }
            break;
            case 3:
            {
                // Page 3 asks only for type 11 and uses the SD-card import/export title, subtitle
                // and description.
                ArrayList<Integer> list = new ArrayList<>(1);
                list.add(11);
                ArrayList<String> desc = new ArrayList<>(1);
                desc.add(AppContext.context.getString(R.string.perm_sd_card_import_export_contact_desc));
                PermissionGuideActivityV2.jumpToMe(context, AppContext.context.getString(R.string.perm_sd_card_import_export_title),
                        AppContext.context.getString(R.string.perm_sd_card_import_export_subtitle), list, desc, 3, satisfyPermissionId, resultCallback);
            }
            break;
            case 4:
            {
                // Page 4 asks only for type 8. Its title, subtitle and description are hard-coded
                // literals rather than string resources.
                ArrayList<Integer> list = new ArrayList<>(1);
                list.add(8);
                ArrayList<String> desc = new ArrayList<>(1);
                desc.add("未开启无法扫描二维码");
                PermissionGuideActivityV2.jumpToMe(context, "扫描二维码", "权限缺失无法扫描二维码", list, desc, 4, satisfyPermissionId, resultCallback);
            }
            break;
            // Page type 2 and any other unlisted value start no page, so the callback passed in is
            // never invoked by this method.
            default:
                break;
        }
    }

}
