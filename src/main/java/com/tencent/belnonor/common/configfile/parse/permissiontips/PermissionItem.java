package com.tencent.belnonor.common.configfile.parse.permissiontips;

/**
 * Description: 权限中心单个权限项的文案
 * One permission's texts and images, filled by PermissionTipsParser from an "item1" row (or its
 * built-in defaults). Any key missing from the row leaves its field null.
 */
public class PermissionItem {

    public PermissionType type;

    // 未开启时的样式
    public String title;
    public String desc;
    public String icon;
    public String button;

    // 已开启时的样式
    public String openTitle;
    public String openDesc;
    public String openIcon;

    // 开启后是否打开自动备份
    public boolean openAutoBackup;

    // 开启后的确认弹窗
    public String confirmTitle;
    public String confirmDesc;
    public String confirmOk;
    public String confirmContinue;
    public String confirmCancel;
}
