/*
 * Builds dialogs and records each one under a Class key in the static sDialogMap, so that all
 * dialogs for that key can be closed at once. Builder collects settings into a DialogParams, and
 * create(idType) makes the dialog, attaches a dismiss listener and appends the dialog to the key's
 * list. When a dialog is dismissed on its own, that listener removes it from the list.
 * dismissDialogs instead clears the listener, closes every showing dialog and drops the whole key.
 */
package com.tencent.transfer.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 对话框管理器，可统一环境的dismissDialog
 *
 */
public class DialogManager {
    private static final String TAG  = "DialogManager";

    /**
     * Maps a Class to an ArrayList of the Dialog objects created for it; with raw types, entries
     * are cast on read. A list emptied by onDismiss stays in the map until dismissDialogs removes
     * its key.
     */
    static HashMap              sDialogMap = new HashMap();

    /**
     * 关闭对话框
     * @param className
     */
    public static void dismissDialogs(Class className) {
        LogUtil.i(TAG, "dismissDialog:" + className);
        // A key with no created dialogs, or one already cleared, returns here and nothing is done.
        ArrayList list = (ArrayList) sDialogMap.get(className);
        if (list == null) {
            LogUtil.i(TAG, "list null");
            return;
        }

        LogUtil.i(TAG, "list size = " + list.size());

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Dialog dialog = (Dialog) iter.next();
            if (dialog != null) {
                if (dialog.isShowing()) {
                    // Clearing the listener first stops onDismiss from also removing the dialog
                    // from the list this iterator is walking; removal goes through iter.remove
                    // instead.
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                }
                // Dialogs that are not showing are removed from the list as well; null entries are
                // skipped and left in place.
                iter.remove();
            }
        }

        // The key itself is dropped, so a later create starts a fresh list.
        sDialogMap.remove(className);
    }

    /**
     * 创建各种对话框
     *
     */
    public static class Builder {
        protected static final String TAG = "DialogManager.Builder";

        /**
         * Only the one-button, two-button and image-text types get a specific class in create;
         * every other value, these other constants included, yields a plain Dialog.
         */
        public static final int    TYPE_ONE_BUTTON = 1;
        public static final int    TYPE_TWO_BUTTON = 2;
        public static final int    TYPE_LOADING    = 3;
        public static final int    TYPE_PROGRESS   = 4;
        public static final int    TYPE_PASSWORD   = 5;

        public static final int    TYPE_CAPTCHA    = 6;
        public static final int    TYPE_TIMEMACHINE = 7;

        public static final int    TYPE_IMAGE_TEXT     = 8;
        public static final int    TYPE_SMS_DETAILS    = 9;

        final Class                mClassName;
        private final DialogParams mDialogParams;
        private final Context      mContext;
        private Dialog             mDialog;

        /**
         * Removes the dismissed dialog from its key's list; if dismissDialogs has already dropped
         * the key, the null check returns early.
         */
        private final DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
                                                               public void onDismiss(DialogInterface dialogInterface) {
                                                                   LogUtil.i(TAG, "onDismiss");
                                                                   ArrayList list = (ArrayList) sDialogMap
                                                                           .get(mClassName);
                                                                   if (list == null) {
                                                                       LogUtil.i(TAG,
                                                                               "onDismiss list null");
                                                                       return;
                                                                   }

                                                                   list.remove(dialogInterface);
                                                                   LogUtil.i(TAG, "onDismiss remove");
                                                               }
                                                           };

        /**
         * 创建对话框
         * @param context
         * @param className
         */
        public Builder(Context context, Class className) {
            mContext = context;
            mClassName = className;
            // Every setter writes into this one params object, which create hands to the dialog,
            // so settings should be made before create.
            mDialogParams = new DialogParams(context);
        }

        /**
         * 返回创建的Dialog
         * @param idType
         * @return
         */
        public Dialog create(int idType) {
            // Each call makes a new dialog, replaces mDialog and registers it, so calling create
            // twice on one builder leaves two dialogs in the list that share the same params.
            switch (idType) {
                case TYPE_ONE_BUTTON:
                    createOneButtonDialog();
                    break;
                case TYPE_TWO_BUTTON:
                    createTwoButtonDialog();
                    break;
                case TYPE_IMAGE_TEXT:
                    createImageTextDialog();
                    break;
                default:
                    mDialog = new Dialog(mContext);
                    break;
            }
            // Registration happens for every type, the plain default Dialog included.
            mDialog.setOnDismissListener(mOnDismissListener);
            ArrayList list = (ArrayList) sDialogMap.get(mClassName);
            if (list == null) {
                list = new ArrayList();
                sDialogMap.put(mClassName, list);
            }
            list.add(mDialog);
            return mDialog;
        }

        private void createImageTextDialog() {
            mDialog = new ImageDialog(mContext, mDialogParams);
        }

        private void createTwoButtonDialog() {
            mDialog = new ButtonDialog(mContext, mDialogParams);
        }

        private void createOneButtonDialog() {
            // The flag is set on the shared params and stays true for this builder. For example,
            // create(TYPE_ONE_BUTTON) followed by create(TYPE_TWO_BUTTON) also hides the negative
            // button on the second dialog.
            mDialogParams.hideNegativeButton = true;
            mDialog = new ButtonDialog(mContext, mDialogParams);
        }

        /**
         * 设置自定义视图
         * @param v
         * @return
         */
        public Builder setView(View v) {
            mDialogParams.view = v;

            return this;
        }

        /**
         * 设置标题
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            mDialogParams.title = title;
            return this;
        }

        /**
         * 设置标题
         * @param titleId 资源id
         * @return
         */
        public Builder setTitle(int titleId) {
            // The resource-id overloads resolve the string at once through the context, so an
            // unknown id throws Resources.NotFoundException here rather than in create.
            mDialogParams.title = mContext.getString(titleId);
            return this;
        }

        /**
         * 设置标题图标
         * @param iconId 资源id
         * @return
         */
        public Builder setTitleIcon(int iconId) {
            mDialogParams.iconId = iconId;
            return this;
        }

        /**
         * 设置右标题图标
         * @param layoutId 资源id
         * @return
         */
        public Builder setRightIcon(int layoutId) {
            mDialogParams.rightIconId = layoutId;
            return this;
        }

        /**
         * 设置右标题名
         * @param titleId 资源id
         * @return
         */
        public Builder setRightTitle(int titleId) {
            // Resolves the string and delegates to the CharSequence overload.
            setRightTitle(mContext.getString(titleId));
            return this;
        }

        /**
         * 设置右标题名
         * @param title
         * @return
         */
        public Builder setRightTitle(CharSequence title) {
            mDialogParams.rightTitle = title;
            return this;
        }

        /**
         * 设置显示信息
         * @param message
         * @return
         */
        public Builder setMessage(CharSequence message) {
            mDialogParams.message = message;
            return this;
        }

        /**
         * 设置显示信息
         * @param messageId 资源id
         * @return
         */
        public Builder setMessage(int messageId) {
            mDialogParams.message = mContext.getString(messageId);
            return this;
        }

        /**
         * 设置显示副信息
         * @param subMessage
         * @return
         */
        public Builder setSubMessage(CharSequence subMessage) {
            mDialogParams.subMessage = subMessage;
            return this;
        }

        /**
         * 设置显示副信息
         * @param subMessageId 资源id
         * @return
         */
        public Builder setSubMessage(int subMessageId) {
            mDialogParams.subMessage = mContext.getString(subMessageId);
            return this;
        }

        /**
         * 设置是否可取消
         * @param cancelable
         * @return
         */
        public Builder setCancelable(boolean cancelable) {
            // The value is only stored in the params; the builder never calls setCancelable on the
            // dialog. The default of true comes from the DialogParams constructor.
            mDialogParams.cancelable = cancelable;
            return this;
        }

        /**
         * 设置是否隐藏取消按钮 参见TYPE_ONE_BUTTON
         * @param isHide
         * @return
         */
        public Builder hideNegativeButton(boolean isHide) {
            mDialogParams.hideNegativeButton = isHide;
            return this;
        }

        /**
         * 设置确认按钮
         * @param text 按钮显示的文字
         * @param listener 相应事件监听器
         * @return
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            // The listener and the text are stored separately, and a null listener is stored as
            // given.
            mDialogParams.positiveButtonListener = listener;
            mDialogParams.positiveButtonText = text;
            return this;
        }

        /**
         * 设置确认按钮
         * @param textId 按钮显示的文字 资源Id
         * @param listener 相应事件监听器
         * @return
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mDialogParams.positiveButtonListener = listener;
            mDialogParams.positiveButtonText = mContext.getString(textId);
            return this;
        }

        /**
         * 设置否定按钮
         * @param text 按钮显示的文字
         * @param listener 相应事件监听器
         * @return
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mDialogParams.negativeButtonListener = listener;
            mDialogParams.negativeButtonText = text;
            return this;
        }

        /**
         * 设置否定按钮
         * @param textId 按钮显示的文字 资源Id
         * @param listener 相应事件监听器
         * @return
         */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mDialogParams.negativeButtonListener = listener;
            mDialogParams.negativeButtonText = mContext.getString(textId);
            return this;
        }

        /**
         * 设置取消Dialog时的监听器
         * @param cancelListener
         * @return
         */
        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            mDialogParams.onCancelListener = cancelListener;
            return this;
        }

        /**
         * 设置显示信息的点击监听器
         * @param messageOnClickListener
         * @return
         */
        public Builder setMessageClickListener(View.OnClickListener messageOnClickListener) {
            mDialogParams.messageOnClickListener = messageOnClickListener;
            return this;
        }

        /**
         * 设置图片背景
         * @param resId
         * @return
         */
        public Builder setImageBackground(int resId) {
            // The two background setters use separate fields, and setting one does not clear the
            // other.
            mDialogParams.backgroundResource = resId;
            return this;
        }

        /**
         * 设置图片背景
         * @param drawable
         * @return
         */
        public Builder setImageBackground(Drawable drawable) {
            mDialogParams.backgrDrawable = drawable;
            return this;
        }

    }
}
