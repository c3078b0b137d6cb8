/*
 * Result of PermissionTipsParser. The four counters keep these initial values unless the "item"
 * section supplies them, and the two maps are keyed by the enums' parsed constants.
 */
package com.tencent.belnonor.common.configfile.parse.permissiontips;

import app.config2.ConfigResult;

import java.util.Map;

public class PermissionTipsConfig extends ConfigResult {
    /**
     * 单场景次数
     */
    public int singleSceneCount = 1;
    /**
     * 单场景间隔天
     */
    public int singleSceneDays = 14;
    /**
     * 单场景间隔天次数
     */
    public int singleSceneDayCount = 1;
    /**
     * 总天数次数
     */
    public int allSceneDayCount = 4;
    /**
     * 权限中心顶部tips
     */
    public PermissionCenterTips protectTips;
    /**
     * 弹窗item
     */
    public Map<PermissionType, PermissionItem> itemsByType;
    /**
     * 对应场景的弹窗
     */
    public Map<PermissionScene, PermissionBackParam> paramsByScene;
}
