/*
 * Plain holder for one bottom-dialog row: its text, an optional drawable icon, and the callback
 * for the row.
 */
package com.tencent.belnonor.ui.dialog;

import androidx.annotation.DrawableRes;

public class DialogItem {

    public CharSequence text;

    @DrawableRes
    public int iconRes;

    public BottomDialog.ButtonCallback callback;

}
