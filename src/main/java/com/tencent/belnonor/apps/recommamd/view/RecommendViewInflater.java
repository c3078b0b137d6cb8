/*
 * Maps a numeric item type to a layout resource and inflates it: 4 is list, 8 grid, 16 card and 2
 * header, matching the codes the holders' create methods pass. The parent supplies the layout
 * params, but the view is not attached to it. An unknown code or an InflateException makes the
 * method return null.
 */
package com.tencent.belnonor.apps.recommamd.view;

import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.belnonor.R;

/**
 * 
 * <br>功能简述:应用推荐会使用到的视图布局
 */

public class RecommendViewInflater {
    
    public static View inflateItem(int itemType, LayoutInflater inflater, ViewGroup parent) {
        try {
            switch (itemType) {
            case 4: // list
                return inflater.inflate(R.layout.layout_apprcmd_listitem, parent, false);
            case 8: // grid
                return inflater.inflate(R.layout.layout_apprcmd_griditem, parent, false);
            case 16: // card
                return inflater.inflate(R.layout.layout_apprcmd_carditem, parent, false);
            case 2: // header
                return inflater.inflate(R.layout.layout_apprcmd_headeritem, parent, false);
            default:
                return null;
            }
        } catch (InflateException e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
