/*
 * Mutable record for one row of the software_use_info table, with one field per column that
 * SoftwareUseInfoDao reads and writes. Fields start at zero or an empty string, so an entity
 * filled only partly still inserts without null values.
 */
package com.tencent.securedownload.sdk.task.usage;

/**
 * 收集软件使用信息实体类
 */
public class SoftUseInfoEntity {
    /**
     * 唯一标识码
     */
    private int rowId = 0;
    /**
     * 功能ID
     */
    private int featureId = 0;
    /**
     * Stored in the lc column; cursorToList can set it to null when that column holds null.
     */
    private String localeCode = "";
    /**
     * 网络类型
     */
    private int netType = 0;
    /**
     * 是否成功
     */
    private int success = 0;
    /**
     * 耗时
     */
    private int costTime = 0;
    /**
     * 当前时间(ms)
     */
    private long currentTime = 0;
    /**
     * 自定义字段
     */
    private String paramValues = "";

    private int[] featureIds = null;

    /**
     * @param featureId
     *            功能ID
     */
    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    /**
     * 功能ID
     */
    public int getFeatureId() {
        return featureId;
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    /**
     * 设置网络类型
     */
    public void setNetType(int netType) {
        this.netType = netType;
    }

    /**
     * 获取网络类型
     */
    public int getNetType() {
        return netType;
    }

    /**
     * @param success
     *            是否成功
     */
    public void setSuccess(int success) {
        this.success = success;
    }

    /**
     * @return 是否成功
     */
    public int getSuccess() {
        return success;
    }

    /**
     * @param costTime
     *            耗时
     */
    public void setCostTime(int costTime) {
        // Stored in the time column; SoftwareUseInfoUploadHelp.report always records 1 here.
        this.costTime = costTime;
    }

    /**
     * 耗时
     */
    public int getCostTime() {
        return costTime;
    }

    /**
     * @param rowId
     *            自增id
     */
    public void setRowId(int rowId) {
        // Holds the table's _id. updateLog picks its row by this value, and among the DAO's
        // readers only getLogByFeature fills it, so entities from getAllLogs carry 0.
        this.rowId = rowId;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Wall-clock milliseconds taken from System.currentTimeMillis when the entity is built, stored
     * in current_time.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getRowId() {
        return rowId;
    }

    /**
     * A null argument replaces the empty-string default, and the DAO then writes null to
     * paramvalues.
     */
    public void setParamValues(String paramValues) {
        this.paramValues = paramValues;
    }

    /**
     * 自定义字段
     */
    public String getParamValues() {
        return paramValues;
    }

    /**
     * 获取功能Id
     */
    public int[] getFeatureIds() {
        return featureIds;
    }
}
