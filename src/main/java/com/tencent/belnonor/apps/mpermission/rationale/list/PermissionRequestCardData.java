/*
 * Holds the values for one permission card; the list adapter shows mTitle and mDesc and uses
 * mHasAuthored to choose the row's button state.
 */
package com.tencent.belnonor.apps.mpermission.rationale.list;

public class PermissionRequestCardData {

    public boolean mHasAutoGuided;
    public String mPermissions;
    public String mTitle;
    public String mDesc;
    public boolean mHasAuthored;

    /**
     * The autoOpen argument is stored as mHasAutoGuided, and authored is stored as mHasAuthored.
     */
    public PermissionRequestCardData(final String permissions, final String title,
                                     final String desc, final boolean authored, final boolean autoOpen) {
        mPermissions = permissions;
        mTitle = title;
        mDesc = desc;
        mHasAuthored = authored;
        mHasAutoGuided = autoOpen;
    }
}
