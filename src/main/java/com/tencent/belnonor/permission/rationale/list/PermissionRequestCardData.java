/*
 * Mutable data for one list card: its permission string, title, description and flags for granted
 * and auto-guided. PermissionRequestActivity changes these flags and then redraws the list.
 */
package com.tencent.belnonor.permission.rationale.list;

/**
 * 列表页面的卡片数据封装
 *
 */
public class PermissionRequestCardData {

    public String mPermissions;
    public String mTitle;
    public String mDesc;

    public boolean mHasAuthored;
    public boolean mHasAutoGuided;

    public PermissionRequestCardData(String permissions, String title, String desc, boolean authored, boolean guided) {
        this.mPermissions = permissions;
        this.mTitle = title;
        this.mDesc = desc;
        this.mHasAuthored = authored;
        this.mHasAutoGuided = guided;
    }
}
