package com.tencent.belnonor.ui.components.bottomview;

/**
 * Screen order follows the list passed to setTabs, not this declaration order.
 */
public enum TabType {
    TENCENT_FILE_EDIT, // 腾讯文档编辑
    DELETE, // 删除
    DOWNLOAD, // 下载
    BACKUP, // 备份
    SHARE, // 分享
    CONVERSION, // 转格式
    MORE, // 更多
    TENCENT_FILE_RESET; // 重置为初始文件
}
