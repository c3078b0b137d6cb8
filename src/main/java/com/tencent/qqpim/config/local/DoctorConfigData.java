package com.tencent.qqpim.config.local;

import com.tencent.qqpim.config.model.ConfigFileContent;

/**
 * 体检/加速提示的配置（配置文件 100013 解析出的内容）：生效时间窗口、提示文案及间隔。
 * Times are in milliseconds; a window bound of 0 means no bound.
 */
public class DoctorConfigData extends ConfigFileContent {

    /** 生效开始时间 */
    public long startTime;

    /** 生效结束时间 */
    public long endTime;

    public int selmeVioStandTime;

    public String selmeVioWording;

    public String selmeVioBtnWording;

    public int noTidyTipsTimeInterval;

    public String noTidyTips1;

    public String noTidyTips2;

    public int noChangeSyncTimeInterval;

    /** 展示样式 */
    public int displayStyle;

    /** 快捷方式提示文案 */
    public String shortcutTips;

    /** 快捷方式按钮文案 */
    public String shortcutButton;

    /** 未整理数量阈值 */
    public int noTidyCount;

    /** 有效时长（秒） */
    public int validDuration;
}
