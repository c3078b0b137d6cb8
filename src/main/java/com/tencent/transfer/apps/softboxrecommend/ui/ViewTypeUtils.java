/*
 * Declares list display-style and list-item view-type constants, plus a view factory whose switch
 * has no cases.
 */
package com.tencent.transfer.apps.softboxrecommend.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewTypeUtils {

    /**
     * create view
     */
    public static View createView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View result = null;
        // The switch has only a default branch, so every viewType leaves result unset and the
        // method returns null.
        switch (viewType) {
            default:
                break;
        }
        return result;
    }

    /**
     * style of list displaying
     */
    public interface STYLE {
        /** list */
        public static final int LIST = 2;

        /** grid */
        public static final int GRID = 4;

        /** card */
        public static final int CARD = 8;
    }

    /**
     * view type of list item
     */
    public interface ViewType {
        /** list header */
        public static final int TYPE_HEADER = 2;

        /** list */
        public static final int TYPE_LIST = 4;

        /** grid */
        public static final int TYPE_GRID = 8;

        /** card */
        public static final int TYPE_CARD = 16;
    }
}
