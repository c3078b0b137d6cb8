/*
 * Turns a parsed config file into a PermissionTipsConfig, or falls back to a built-in default.
 * getConfig gets a map from section name to rows of key/value strings from the base parser. An
 * empty result, or any exception thrown while parseMap runs, yields defaultConfig instead.
 * parseMap reads four sections: "item" for the counters, "item0" for the permission center tips,
 * "item1" rows into itemsByType, and "item2" rows into paramsByScene. defaultProtectTips supplies
 * the header tips on both paths.
 */
package com.tencent.belnonor.common.configfile.parse.permissiontips;

import com.tencent.wscl.wslib.platform.FileLog;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParserV2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionTipsParser extends AbsConfigFileParserV2 {
    private static final String TAG = "e";

    /**
     * Every path returns a PermissionTipsConfig. Because the catch covers the
     * NumberFormatException from a missing or non-numeric value, one bad value anywhere discards
     * the whole file. For example, scene "abc" in an "item2" row makes this return defaultConfig
     * with all defaults.
     */
    @Override
    public ConfigResult getConfig(int fileID) {
        FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileID);
        Map<String, List<Map<String, String>>> result = this.parseConfigFile2(fileID);
        // A map with no sections is treated the same as a null result.
        if (result == null || result.size() <= 0) {
            return defaultConfig();
        }
        try {
            return parseMap(result);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultConfig();
        }
    }

    /**
     * Starts from a fresh config, so the counters keep their field defaults unless "item" is
     * present. A missing "item0" gets the default tips. A missing "item1" or "item2" leaves that
     * map null, unlike defaultConfig, which fills both maps. A present but empty list gives an
     * empty map.
     */
    private PermissionTipsConfig parseMap(Map<String, List<Map<String, String>>> map) {

        PermissionTipsConfig tipsConfig = new PermissionTipsConfig();

        // region config
        List<Map<String, String>> itemList = map.get("item");
        if (itemList != null && itemList.size() > 0) {
            // Only the first row of the section is read, and any further rows are ignored.
            Map<String, String> item = itemList.get(0);
            String tempStr = item.get("singlescenecount");
            // An absent key yields null, and Integer.valueOf(null) throws NumberFormatException,
            // which sends getConfig to the default. For example, "7" gives 7.
            tipsConfig.singleSceneCount = Integer.valueOf(tempStr);
            tempStr = item.get("singlescenedays");
            tipsConfig.singleSceneDays = Integer.valueOf(tempStr);
            tempStr = item.get("singlescenedayscount");
            tipsConfig.singleSceneDayCount = Integer.valueOf(tempStr);
            tempStr = item.get("allscenedaycount");
            tipsConfig.allSceneDayCount = Integer.valueOf(tempStr);
        }
        // endregion

        // region protectTips
        List<Map<String, String>> protectTipsList = map.get("item0");
        // Tips come only from the first row. A key missing from that row leaves its field null
        // rather than defaulted.
        if (protectTipsList != null && protectTipsList.size() > 0) {
            tipsConfig.protectTips = new PermissionCenterTips();
            Map<String, String> item = protectTipsList.get(0);
            tipsConfig.protectTips.noOpenTitle = item.get("noopentitle");
            tipsConfig.protectTips.noOpenDesc = item.get("noopendesc");
            tipsConfig.protectTips.noOpenImage = item.get("noopenimg");
            tipsConfig.protectTips.yesOpenTitle = item.get("yesopentitle");
            tipsConfig.protectTips.yesOpenDesc = item.get("yesopendesc");
            tipsConfig.protectTips.yesOpenImage = item.get("yesopenimg");
        } else {
            tipsConfig.protectTips = defaultProtectTips();
        }
        // endregion

        // region item
        List<Map<String, String>> permissionTipsList = map.get("item1");
        // Only a null list is skipped. An empty list still creates an empty map.
        if (permissionTipsList != null) {
            tipsConfig.itemsByType = new HashMap<>();
            for (Map<String, String> permissionItem : permissionTipsList) {
                PermissionItem item = new PermissionItem();
                // The value must be a number. "2" or "-1" map to THIS_VERSION_NO_HANDLE, so that
                // row is skipped below.
                int type = Integer.valueOf(permissionItem.get("permissiontype"));
                // 仅允许设置已定义的类型
                PermissionType permissionType = PermissionType.fromInt(type);
                // Skipping here keeps unknown types out of itemsByType, so the map only ever holds
                // AUTO_BOOT or SURVIVE keys.
                if (permissionType == PermissionType.THIS_VERSION_NO_HANDLE) {
                    continue;
                }
                item.type = permissionType;
                item.title = permissionItem.get("permissiontitle");
                item.desc = permissionItem.get("permissiondesc");
                item.icon = permissionItem.get("permissionicon");
                item.button = permissionItem.get("permissionbtn");
                item.openTitle = permissionItem.get("opentitle");
                item.openDesc = permissionItem.get("opendesc");
                item.openIcon = permissionItem.get("openicon");
                String temp = permissionItem.get("openautobackup");
                // Boolean.valueOf is true only for "true" in any letter case. An absent key or any
                // other text gives false.
                item.openAutoBackup = Boolean.valueOf(temp);
                item.confirmTitle = permissionItem.get("confirmtitle");
                item.confirmDesc = permissionItem.get("confirmdesc");
                item.confirmOk = permissionItem.get("confirmok");
                item.confirmContinue = permissionItem.get("confirmcontinue");
                item.confirmCancel = permissionItem.get("confirmcancel");

                // If two rows share a type, the later row replaces the earlier one.
                tipsConfig.itemsByType.put(permissionType, item);
            }
        }
        // endregion

        // region param
        List<Map<String, String>> permissionTipsParamList = map.get("item2");
        if (permissionTipsParamList != null) {
            tipsConfig.paramsByScene = new HashMap<>();
            for (Map<String, String> paramItem : permissionTipsParamList) {
                PermissionBackParam param = new PermissionBackParam();
                // As with permissiontype, a missing or non-numeric scene throws and the whole file
                // falls back to defaults.
                int scene = Integer.valueOf(paramItem.get("scene"));
                // 仅允许设置已定义的类型
                PermissionScene permissionScene = PermissionScene.fromInt(scene);
                if (permissionScene == PermissionScene.THIS_VERSION_NO_HANDLE) {
                    continue;
                }
                // The type is derived from the scene instead of being read from the row. For
                // example, scene 4 becomes EXIT_APP_AUTO_BOOT with AUTO_BOOT, and scene 7 becomes
                // TIMEMACHINE_RECYCLE_SURVIVE with SURVIVE. THIS_VERSION_NO_HANDLE never reaches
                // this switch because of the continue above, so every scene that does has a case.
                switch (permissionScene) {
                    case EXIT_APP_AUTO_BOOT:
                    case TIMEMACHINE_RECYCLE_AUTO_BOOT:
                    case MAIN_SYNC_SUCCESS_AUTO_BOOT:
                    case PERMISSION_CENTER_AUTO_BOOT:
                        param.type = PermissionType.AUTO_BOOT;
                        break;
                    case PERMISSION_CENTER_SURVIVE:
                    case MAIN_SYNC_SUCCESS_SURVIVE:
                    case TIMEMACHINE_RECYCLE_SURVIVE:
                    case EXIT_APP_SURVIVE:
                        param.type = PermissionType.SURVIVE;
                        break;
                }
                param.title = paramItem.get("permissiontitle");
                param.desc = paramItem.get("permissiondesc");
                param.button = paramItem.get("permissionbtn");
                param.image = paramItem.get("permissionimg");
                String temp = paramItem.get("openautobackup");
                param.openAutoBackup = Boolean.valueOf(temp);
                temp = paramItem.get("isshow");
                // Same parsing rule as openautobackup: an absent isshow leaves show false.
                param.show = Boolean.valueOf(temp);
                param.confirmTitle = paramItem.get("confirmtitle");
                param.confirmDesc = paramItem.get("confirmdesc");
                param.confirmOk = paramItem.get("confirmok");
                param.confirmContinue = paramItem.get("confirmcontinue");
                param.confirmCancel = paramItem.get("confirmcancel");

                // If two rows share a scene, the later row replaces the earlier one.
                tipsConfig.paramsByScene.put(permissionScene, param);
            }
        }
        // endregion


        return tipsConfig;
    }

    /**
     * Fallback used when the file is empty or fails to parse. The counters keep their field
     * initial values of 1, 14, 1 and 4. It builds one item for each of AUTO_BOOT and SURVIVE, and
     * one param for each of the eight handled scenes. Every param has show set to false.
     * openAutoBackup is true for auto-boot entries and false for survive entries.
     */
    private PermissionTipsConfig defaultConfig() {
        PermissionTipsConfig tipsConfig = new PermissionTipsConfig();
        tipsConfig.protectTips = defaultProtectTips();
        // region item
        tipsConfig.itemsByType = new HashMap<>();
        // The auto-boot item is the only default item with openAutoBackup set to true.
        PermissionItem autoBoot = new PermissionItem();
        autoBoot.type = PermissionType.AUTO_BOOT;
        autoBoot.title = "闲时备份受限";
        autoBoot.desc = "请授权自启权限，可自动同步资料";
        autoBoot.button = "开启";
        autoBoot.openTitle = "闲时备份已开启";
        autoBoot.openDesc = "同步频率为每周/次";
        autoBoot.openAutoBackup = true;
        autoBoot.openIcon = "http://cdn.example/images/autobackupopening.png";
        autoBoot.icon = "http://cdn.example/images/autobackupnoopen.png";
        autoBoot.confirmTitle = "温馨提示";
        autoBoot.confirmDesc = "请确认权限是否开启成功";
        autoBoot.confirmOk = "我已开启";
        autoBoot.confirmContinue = "继续开启";
        autoBoot.confirmCancel = "暂不开启";
        tipsConfig.itemsByType.put(PermissionType.AUTO_BOOT, autoBoot);

        PermissionItem survive = new PermissionItem();
        // The type is assigned twice. The later SURVIVE assignment is the value that remains.
        survive.type = PermissionType.AUTO_BOOT;
        survive.title = "资料安全有风险";
        survive.desc = "请授权存活权限，保护资料不丢失";
        survive.type = PermissionType.SURVIVE;
        survive.button = "开启";
        survive.openTitle = "资料安全保护中";
        survive.openDesc = "保护资料不丢失";
        survive.openIcon = "http://cdn.example/images/surviceopening.png";
        survive.icon = "http://cdn.example/images/survicenoopen.png";
        survive.openAutoBackup = false;
        survive.confirmTitle = "温馨提示";
        survive.confirmDesc = "请确认权限是否开启成功";
        survive.confirmOk = "我已开启";
        survive.confirmContinue = "继续开启";
        survive.confirmCancel = "暂不开启";
        tipsConfig.itemsByType.put(PermissionType.SURVIVE, survive);
        // endregion

        // region param
        tipsConfig.paramsByScene = new HashMap<>();
        PermissionBackParam permissionCenterAutoBoot = new PermissionBackParam();
        permissionCenterAutoBoot.title = "温馨提示";
        permissionCenterAutoBoot.desc = "发现自启权限尚未开启，资料安全存在风险，建议马上开启";
        permissionCenterAutoBoot.button = "去开启";
        permissionCenterAutoBoot.type = PermissionType.AUTO_BOOT;
        permissionCenterAutoBoot.image = "http://cdn.example/images/permissionupdate.png";
        permissionCenterAutoBoot.openAutoBackup = true;
        permissionCenterAutoBoot.show = false;
        permissionCenterAutoBoot.confirmTitle = "温馨提示";
        permissionCenterAutoBoot.confirmDesc = "请确认权限是否开启成功";
        permissionCenterAutoBoot.confirmOk = "我已开启";
        permissionCenterAutoBoot.confirmContinue = "继续开启";
        permissionCenterAutoBoot.confirmCancel = "暂不开启";
        tipsConfig.paramsByScene.put(PermissionScene.PERMISSION_CENTER_AUTO_BOOT, permissionCenterAutoBoot);

        PermissionBackParam permissionCenterSurvive = new PermissionBackParam();
        permissionCenterSurvive.title = "温馨提示";
        permissionCenterSurvive.desc = "发现存活权限尚未开启，资料安全存在风险，建议马上开启";
        permissionCenterSurvive.button = "去开启";
        permissionCenterSurvive.type = PermissionType.SURVIVE;
        permissionCenterSurvive.image = "http://cdn.example/images/permissionprotect.png";
        permissionCenterSurvive.openAutoBackup = false;
        permissionCenterSurvive.show = false;
        permissionCenterSurvive.confirmTitle = "温馨提示";
        permissionCenterSurvive.confirmDesc = "请确认权限是否开启成功";
        permissionCenterSurvive.confirmOk = "我已开启";
        permissionCenterSurvive.confirmContinue = "继续开启";
        permissionCenterSurvive.confirmCancel = "暂不开启";
        tipsConfig.paramsByScene.put(PermissionScene.PERMISSION_CENTER_SURVIVE, permissionCenterSurvive);


        // Default for MAIN_SYNC_SUCCESS_AUTO_BOOT. It shares its image with the permission
        // center's auto-boot default and uses its own title, description and button text.
        PermissionBackParam sceneAutoUpdate = new PermissionBackParam();
        sceneAutoUpdate.title = "发现资料防丢能力未升级";
        sceneAutoUpdate.desc = "请提升同步助手自启能力，本地资料丢失可随时找回";
        sceneAutoUpdate.button = "提升能力";
        sceneAutoUpdate.type = PermissionType.AUTO_BOOT;
        sceneAutoUpdate.image = "http://cdn.example/images/permissionupdate.png";
        sceneAutoUpdate.openAutoBackup = true;
        sceneAutoUpdate.show = false;
        sceneAutoUpdate.confirmTitle = "温馨提示";
        sceneAutoUpdate.confirmDesc = "请确认权限是否开启成功";
        sceneAutoUpdate.confirmOk = "我已开启";
        sceneAutoUpdate.confirmContinue = "继续开启";
        sceneAutoUpdate.confirmCancel = "暂不开启";
        tipsConfig.paramsByScene.put(PermissionScene.MAIN_SYNC_SUCCESS_AUTO_BOOT, sceneAutoUpdate);

        PermissionBackParam sceneProtectUp = new PermissionBackParam();
        sceneProtectUp.title = "资料安全保护能力弱";
        sceneProtectUp.desc = "请提升同步助手存活能力，随时随地保护你的资料";
        sceneProtectUp.button = "提升能力";
        sceneProtectUp.type = PermissionType.SURVIVE;
        sceneProtectUp.image = "http://cdn.example/images/permissionprotect.png";
        sceneProtectUp.openAutoBackup = false;
        sceneProtectUp.show = false;
        sceneProtectUp.confirmTitle = "温馨提示";
        sceneProtectUp.confirmDesc = "请确认权限是否开启成功";
        sceneProtectUp.confirmOk = "我已开启";
        sceneProtectUp.confirmContinue = "继续开启";
        sceneProtectUp.confirmCancel = "暂不开启";
        tipsConfig.paramsByScene.put(PermissionScene.MAIN_SYNC_SUCCESS_SURVIVE, sceneProtectUp);


        // The exit-app params follow the same pattern. The auto-boot one sets openAutoBackup to
        // true and the survive one sets it to false.
        PermissionBackParam sceneExitAutoUpdate = new PermissionBackParam();
        sceneExitAutoUpdate.title = "发现资料防丢能力未升级";
        sceneExitAutoUpdate.desc = "开启自动备份，资料变更可随时同步";
        sceneExitAutoUpdate.button = "提升能力";
        sceneExitAutoUpdate.type = PermissionType.AUTO_BOOT;
        sceneExitAutoUpdate.image = "http://cdn.example/images/permissionupdate.png";
        sceneExitAutoUpdate.openAutoBackup = true;
        sceneExitAutoUpdate.show = false;
        sceneExitAutoUpdate.confirmTitle = "温馨提示";
        sceneExitAutoUpdate.confirmDesc = "请确认权限是否开启成功";
        sceneExitAutoUpdate.confirmOk = "我已开启";
        sceneExitAutoUpdate.confirmContinue = "继续开启";
        sceneExitAutoUpdate.confirmCancel = "暂不开启";
        tipsConfig.paramsByScene.put(PermissionScene.EXIT_APP_AUTO_BOOT, sceneExitAutoUpdate);

        PermissionBackParam sceneExitProtectUp = new PermissionBackParam();
        sceneExitProtectUp.title = "资料安全当前保护弱";
        sceneExitProtectUp.desc = "请提升同步助手存活能力，提高你资料的安全性";
        sceneExitProtectUp.type = PermissionType.SURVIVE;
        sceneExitProtectUp.button = "提升能力";
        sceneExitProtectUp.image = "http://cdn.example/images/permissionprotect.png";
        sceneExitProtectUp.openAutoBackup = false;
        sceneExitProtectUp.show = false;
        sceneExitProtectUp.confirmTitle = "温馨提示";
        sceneExitProtectUp.confirmDesc = "请确认权限是否开启成功";
        sceneExitProtectUp.confirmOk = "我已开启";
        sceneExitProtectUp.confirmContinue = "继续开启";
        sceneExitProtectUp.confirmCancel = "暂不开启";
        tipsConfig.paramsByScene.put(PermissionScene.EXIT_APP_SURVIVE, sceneExitProtectUp);

        // The recycle-page params complete the eight scenes, so paramsByScene from this method has
        // an entry for every scene fromInt can return except THIS_VERSION_NO_HANDLE.
        PermissionBackParam sceneRecycleAutoUpdate = new PermissionBackParam();
        sceneRecycleAutoUpdate.title = "发现资料防丢能力未升级";
        sceneRecycleAutoUpdate.desc = "请提升同步助手自启能力，丢失本地资料可随时找回";
        sceneRecycleAutoUpdate.button = "提升能力";
        sceneRecycleAutoUpdate.type = PermissionType.AUTO_BOOT;
        sceneRecycleAutoUpdate.image = "http://cdn.example/images/permissionupdate.png";
        sceneRecycleAutoUpdate.openAutoBackup = true;
        sceneRecycleAutoUpdate.show = false;
        sceneRecycleAutoUpdate.confirmTitle = "温馨提示";
        sceneRecycleAutoUpdate.confirmDesc = "请确认权限是否开启成功";
        sceneRecycleAutoUpdate.confirmOk = "我已开启";
        sceneRecycleAutoUpdate.confirmContinue = "继续开启";
        sceneRecycleAutoUpdate.confirmCancel = "暂不开启";
        tipsConfig.paramsByScene.put(PermissionScene.TIMEMACHINE_RECYCLE_AUTO_BOOT, sceneRecycleAutoUpdate);

        PermissionBackParam sceneRecycleProtectUp = new PermissionBackParam();
        sceneRecycleProtectUp.title = "发现资料防丢能力未升级";
        sceneRecycleProtectUp.desc = "请提升同步助手存活能力，丢失本地资料可随时找回";
        sceneRecycleProtectUp.type = PermissionType.SURVIVE;
        sceneRecycleProtectUp.button = "提升能力";
        sceneRecycleProtectUp.image = "http://cdn.example/images/permissionprotect.png";
        sceneRecycleProtectUp.openAutoBackup = false;
        sceneRecycleProtectUp.show = false;
        sceneRecycleProtectUp.confirmTitle = "温馨提示";
        sceneRecycleProtectUp.confirmDesc = "请确认权限是否开启成功";
        sceneRecycleProtectUp.confirmOk = "我已开启";
        sceneRecycleProtectUp.confirmContinue = "继续开启";
        sceneRecycleProtectUp.confirmCancel = "暂不开启";
        tipsConfig.paramsByScene.put(PermissionScene.TIMEMACHINE_RECYCLE_SURVIVE, sceneRecycleProtectUp);
        // endregion

        return tipsConfig;
    }

    /**
     * Builds a new instance on each call, so the parsed and default configs never share one tips
     * object. parseMap also uses it when "item0" is missing.
     */
    private PermissionCenterTips defaultProtectTips() {
        PermissionCenterTips protectTips = new PermissionCenterTips();
        protectTips.noOpenTitle = "资料同步能力受限";
        protectTips.noOpenDesc = "解锁能力，随时随地保护资料";
        protectTips.noOpenImage = "http://cdn.example/images/permissioncenternoprotect.png";
        protectTips.yesOpenTitle = "已全面提升资料同步能力";
        protectTips.yesOpenDesc = "正在保护你的资料安全";
        protectTips.yesOpenImage = "http://cdn.example/images/permissioncenterprotecting.png";
        return protectTips;
    }
}
