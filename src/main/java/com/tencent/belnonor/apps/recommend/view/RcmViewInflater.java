/*
 * Inflates the recommendation item layout for an item type code, where 2, 4, 8 and 16 pick the
 * header, list, grid and card layouts, and any other code or a failed inflation returns null
 * instead of throwing.
 */
package com.tencent.belnonor.apps.recommend.view;

import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.belnonor.R;

public class RcmViewInflater {

    /**
     * 加载布局视图
     */
    public static View inflateItem(int itemType, LayoutInflater inflater, ViewGroup parent) {
        View view = null;
        switch (itemType) {
            case 2:
                try {
                    // attachToRoot is false, so parent only supplies layout params and the caller
                    // adds the view itself.
                    view = inflater.inflate(R.layout.layout_apprcmd_headeritem, parent, false);
                } catch (InflateException e) {
                    // An InflateException is printed and swallowed, leaving view null for this
                    // type.
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    view = inflater.inflate(R.layout.layout_apprcmd_listitem, parent, false);
                } catch (InflateException e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    view = inflater.inflate(R.layout.layout_apprcmd_griditem, parent, false);
                } catch (InflateException e) {
                    e.printStackTrace();
                }
                break;
            case 16:
                try {
                    view = inflater.inflate(R.layout.layout_apprcmd_carditem, parent, false);
                } catch (InflateException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return view;
    }

}
