/*
 * Holder for one dialog row with text, two drawable icon resources, and a callback for the row.
 */
package com.tencent.belnonor.ui.dialog;

import androidx.annotation.DrawableRes;

public class DialogItemWithIcons {

    public CharSequence text;

    @DrawableRes
    public int iconRes;
    @DrawableRes
    public int secondIconRes;

    public BottomDialog.ButtonCallback callback;

}
