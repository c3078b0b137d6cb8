package com.tencent.belnonor.common.software;

import android.graphics.drawable.Drawable;

/**
 * 安装应用实体
 */
public class AppEntry {

    private String label = "";
    private Drawable icon;
    private String version = "";
    private String sourcePath = "";
    private boolean isSystem;
    private int flags;
    private boolean selected;
    //代表caches文件夹的大小
    public long cacheSize;
    //代表应用总的大小
    public long totalSize;

    /**
     * 是否被选择
     *
     * @return true：被选择
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * 设置是否被选择
     *
     * @param selected true：被选择
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 是否系统文件
     *
     * @return true:系统文件
     */
    public boolean isSystem() {
        return isSystem;
    }

    /**
     * 设置是否为系统文件
     *
     * @param isSystem true：系统文件
     */
    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    /**
     * 设置标记
     *
     * @param flags 包信息标记
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * 获取缓存的大小
     *
     * @return 缓存的大小
     */
    public long getCacheSize() {
        return cacheSize;
    }

    /**
     * 设置缓存
     *
     * @param cacheSize 设置应用的缓存大小
     */
    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * 获取图标
     *
     * @return 图标
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * 设置图标
     *
     * @param icon 图标
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * 应用标记
     *
     * @return 应用标记
     */
    public String getLabel() {
        return label;
    }

    /**
     * 设置标记
     *
     * @param label 应用标记
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 获取版本
     *
     * @return 获取版本信息
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置版本信息
     *
     * @param version 版本信息
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获取应用总的大小
     *
     * @return 应用总的大小
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * 设置总的大小
     *
     * @param totalSize 总的大小
     */
    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }
}
