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
        switch (viewType) {
            default:
                break;
        }
        return result;
    }

}
