/*
 * Plain container for dialog settings, shared by reference between DialogManager.Builder and the
 * dialog it creates; every field is public and mutable, so a later write is seen by anyone holding
 * the same object.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 封装所有Dialog的参数,相关的控件
 *
 */
public class DialogParams {

    /**
     * context
     */
    public Context                   context;

    /**
     * icon
     */
    public Drawable                  icon;

    /**
     * title
     */
    public CharSequence              title;

    /**
     * rightTitle
     */
    public CharSequence              rightTitle;

    /**
     * icon resid
     */
    public int                       iconId       = 0;

    /**
     * right icon resid
     */
    public int                       rightIconId;

    /**
     * message
     */
    public CharSequence              message;

    /**
     * subMessage
     */
    public CharSequence              subMessage;

    /**
     * customTitleView
     */
    public View                      customTitleView;

    /**
     * view
     */
    public View                      view;

    /**
     * cancelable
     */
    public boolean                   cancelable;

    /**
     * positiveButtonText
     */
    public CharSequence              positiveButtonText;

    /**
     * negativeButtonText
     */
    public CharSequence              negativeButtonText;

    /**
     * onClickListener
     */
    public DialogInterface.OnClickListener onClickListener;

    /**
     * onCancelListener
     */
    public DialogInterface.OnCancelListener onCancelListener;

    /**
     * messageOnClickListener
     */
    public View.OnClickListener      messageOnClickListener;

    /**
     * onKeyListener
     */
    public DialogInterface.OnKeyListener onKeyListener;

    /**
     * positiveButtonListener
     */
    public DialogInterface.OnClickListener positiveButtonListener;

    /**
     * OnDismissListener
     */
    public DialogInterface.OnDismissListener onDismissListener;

    /**
     * negativeButtonListener
     */
    public DialogInterface.OnClickListener negativeButtonListener;

    /**
     * hideNegativeButton
     */
    public boolean                   hideNegativeButton;

    /**
     * backgroundResource
     */
    public int                       backgroundResource;

    /**
     * backgrDrawable
     */
    public Drawable                  backgrDrawable;

    /**
     * set context
     * @param c
     */
    public DialogParams(Context c) {
        // The context is kept for as long as this object lives.
        this.context = c;
        // cancelable is the only field given a non-default value. Until a setter writes them, ints
        // stay 0, hideNegativeButton stays false and references stay null.
        cancelable = true;
    }
}
