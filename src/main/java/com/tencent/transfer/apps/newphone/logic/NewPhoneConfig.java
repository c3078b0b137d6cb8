/*
 * Constants for the new-phone check: the three tip-style codes, used both as the requested style
 * and as the callback result, plus product host name strings.
 */
package com.tencent.transfer.apps.newphone.logic;

/**
 * 
 * 新手机配置相关接口
 * 
 */
public class NewPhoneConfig {

    /**
     * 不显示提示； 场景业务自己去走
     */
    public final static int SHOW_NOTHING = -1;

    /**
     * 走通知栏提示
     */
    public final static int SHOW_NOTIFICATION = 0;

    /**
     * 走弹框提示
     */
    public final static int SHOW_DIALOG = 1;

    /**
     * 具体的给一个产品用
     */
    public static final String HOST_WESYNC = "wesync";

    public static final String HOST_WESECURITY = "wesecurity";

}
