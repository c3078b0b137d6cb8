package com.tencent.qqpim.config.recommend;

import com.tencent.qqpim.config.model.ConfigFileContent;

/**
 * 首页推荐类的配置内容实体
 */
public class MainRecommendConfig extends ConfigFileContent
{
    /**
     * These times are set from the parsed date strings. parseMainRecommend rejects a config whose
     * startTime is not before its endTime.
     */
    public long startTime;// 开始时间
    public long endTime; // 结束时间
    public int position; // 入口位置
    public String entryWording; // 入口文字描述
    public String entryIcon; // 入口图标
    public boolean isRedDotNeeded; // 是否需要红点
    public String entryDownloadPage; // 入口下载页
    public boolean isValid; // 是否有效
    public String packageName; // 包名
}
