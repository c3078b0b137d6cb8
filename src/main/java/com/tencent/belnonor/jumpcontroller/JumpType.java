/*
 * Jump command kinds as plain constants with no fields. Ordinals follow declaration order, so
 * inserting a constant shifts every ordinal after it.
 */
package com.tencent.belnonor.jumpcontroller;

/**
 * 跳转指令类型枚举
 */
public enum JumpType {
    share,
    weburl,
    activity,           // app模块
    doctor,
    urlShare,           // 只有url的分享
    url,                // 通用url链接
    downloadUrl,        // 下载链接
    url_secure,
    wxWap,
    gamereservate,
    pdf_conversion,
    wechat_card_miniapp, //微信小程序卡包
    copy_wecloud_url,   //复制微云链接
    jump_to_scanner_page,
    answerassistan,
    vipcenter,
    flutter_page,  //打开flutter module页面
    office_contact,
}
