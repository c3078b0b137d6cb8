package app.entry;

/**
 * 记录APP的入口来源
 */
public enum EntrySource {

    /**
     * Reordering constants changes their ordinal values, so add new sources at the end.
     */
    FROM_DEFAULT_CLOUD_FRAGMENT, // 默认的入口（默认云页面）
    FROM_ARRANGE_FILE, // 整理文件
    FROM_IMPORTAINT_FILE, // 重点文件
    FROM_ARRANGE_FILE_SELSET, // 整理文件选择
    FROM_FILE_DETAIL, // 从文件详情进入
    FROM_FILE_TBSX5, // 从tbs进入
    FROM_SEARCH_SELECT, // 从搜索进入
    FROM_SOFTWARE, // 软件管理
    FROM_TENCENT_FILE, // 腾讯文件进入
    FROM_IMAGE_TO_DOC // 图片转文档
}
