/*
 * Holds one scan-status row: a title, a CheckState of scanning, unhealthy or healthy, and
 * optionally the FileGroup it relates to, which is attached later through setGroup.
 */
package com.tencent.belnonor.file.checker;

/**
 * 扫描状态
 */
public class CheckItem {
    public String title; // 该项目的标题

    public CheckState state; // 该项目的状态，如扫描中、健康、不健康

    public FileGroup group; // 可选-该项目其关联的待整理分组数据

    public void setGroup(FileGroup group) {
        this.group = group;
    }

    public CheckItem(String title, CheckState state) {
        this.title = title;
        this.state = state;
    }

    public enum CheckState {

        // 正在扫描中
        SCANNING,

        // 不健康：需要整理
        UNHEALTHY,

        // 健康：已完成整理
        HEALTHY
    }
}
