package com.tencent.transfer.apps.softboxrecommend.ui;

/**
 * style of list displaying
 */
public interface ViewTypeUtils$STYLE {
    /** list */
    public static final int LIST = 2;

    /** grid */
    public static final int GRID = 4;

    /** card */
    public static final int CARD = 8;
}
