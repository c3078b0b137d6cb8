package com.tencent.transfer.apps.softboxrecommend.ui;

/**
 * view type of list item
 */
public interface ViewTypeUtils$ViewType {
    /** list header */
    public static final int TYPE_HEADER = 2;

    /** list */
    public static final int TYPE_LIST = 4;

    /** grid */
    public static final int TYPE_GRID = 8;

    /** card */
    public static final int TYPE_CARD = 16;
}
