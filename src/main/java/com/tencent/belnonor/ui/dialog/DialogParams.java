package com.tencent.belnonor.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/**
 * Mutable bag shared by the builder and every dialog it creates. Dialogs such as UpdateDialog read
 * it only in their constructors, so setters called after create do not affect them.
 */
public class DialogParams {
    /**
     * Dialogs are cancelable unless a caller turns it off.
     */
    public boolean cancelable = true;

    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener positiveListener;

    public CharSequence negativeText;
    public CharSequence positiveText;

    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;

    public View.OnClickListener clickListener;

    /**
     * Create types 1 and 18 also set outlined and plainStyle.
     */
    public boolean outlined;
    public boolean plainStyle = false;
    /**
     * The image dialog (type 8) then shows only its positive button.
     */
    public boolean singleButton;

    public View customView;
    public CharSequence message;
    public CharSequence secondaryMessage;
    public boolean centered;

    public List<DialogItem> items;

    public Drawable drawable;

    public int iconRes = 0;
    public CharSequence subtitle;
    public int maxHeight;
    public int tag;

    public int extra;
    public int style;
    public CharSequence title;

    public int positiveColor = -1;

    public List<DialogItemWithIcons> iconItems;

    /** Clicks on the message text; a text shown below the message; an extra line under it. */
    public View.OnClickListener messageClickListener;
    public CharSequence customText;
    public CharSequence addInfo;

    /** Background resources of the two buttons; 0 keeps the layout's own. */
    public int positiveButtonBackground;
    public int negativeButtonBackground;

}
