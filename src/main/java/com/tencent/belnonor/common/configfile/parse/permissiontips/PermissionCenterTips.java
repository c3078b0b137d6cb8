/*
 * Holds the permission center header's title, description and image for the not-opened and opened
 * states.
 */
package com.tencent.belnonor.common.configfile.parse.permissiontips;

/**
 * Description: 权限中心顶部样式
 */
public class PermissionCenterTips {

    public String noOpenTitle;
    public String noOpenDesc;
    public String noOpenImage;
    public String yesOpenTitle;
    public String yesOpenDesc;
    public String yesOpenImage;
}
