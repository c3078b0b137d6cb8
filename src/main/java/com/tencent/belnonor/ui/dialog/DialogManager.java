/*
 * Builds and tracks the app's dialogs. A DialogBuilder collects settings into one DialogParams and
 * then, from a numeric type, creates the matching dialog class, which reads those params. Every
 * dialog it creates gets two builder listeners. The show listener records the dialog in a static
 * registry keyed by the caller-supplied class, and the dismiss listener takes it out again.
 * dismissAll then uses that registry to close every showing dialog that was opened for one class.
 * Setters may be chained in any order, but only settings made before create are passed to the
 * dialog's constructor.
 */
package com.tencent.belnonor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DialogManager {
    /**
     * Maps each caller class to the dialogs created for it that have been shown and not yet
     * dismissed. It is a plain static HashMap that the dismissAll method and the builder listeners
     * read and change directly.
     */
    static HashMap<Class<? extends Object>, ArrayList<Dialog>> dialogsByClass = new HashMap<>();

    /**
     * Dismisses every dialog recorded for dialogClass and then drops its entry. If no dialog for
     * that class has been shown, there is no entry and nothing happens. A recorded dialog that is
     * no longer showing is only removed from the list, not dismissed again.
     */
    public static void dismissAll(Class<? extends Object> dialogClass) {
        ArrayList<Dialog> dialogList = dialogsByClass.get(dialogClass);
        if (dialogList == null) {
            return;
        }
        for (Iterator<Dialog> iter = dialogList.iterator(); iter.hasNext(); ) {
            Dialog d = iter.next();
            if (d != null) {
                if (d.isShowing()) {
                    // Clearing the listener first means the builder's dismissListener does not run
                    // for this dialog. The list is then changed only through the iterator here,
                    // and the dismissed dialog gets no dismiss callback at all.
                    d.setOnDismissListener(null);
                    d.dismiss();
                }
                iter.remove();
            }
        }
        // Removes the whole entry, so any null entries the loop left in the list go with it.
        dialogsByClass.remove(dialogClass);
    }

    public static class DialogBuilder {

        private Dialog dialog;
        private final Context context;
        private final Class<? extends Object> dialogClass;
        private final DialogParams params;

        /**
         * Runs each time a built dialog is shown. It creates the list for dialogClass lazily, with
         * room for two, and appends the shown dialog to it.
         */
        private final DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ArrayList<Dialog> dialogList = dialogsByClass.get(dialogClass);
                if (dialogList == null) {
                    dialogList = new ArrayList<>(2);
                    // This adds the dialog that is being shown.
                    dialogList.add((Dialog) dialog);
                    dialogsByClass.put(dialogClass, dialogList);
                } else {
                    dialogList.add((Dialog) dialog);
                }
            }
        };
        /**
         * Removes the dismissed dialog from its class list by equals. An emptied list stays in the
         * map until dismissAll removes the entry.
         */
        private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog_) {
                ArrayList<Dialog> dialogList = dialogsByClass.get(dialogClass);
                if (dialogList != null) {
                    dialogList.remove(dialog_);
                }
            }
        };

        /**
         * dialogClass only serves as the registry key, so any class object works. The params
         * object is shared by every create call on this builder.
         */
        public DialogBuilder(Context context_, Class<? extends Object> dialogClass_) {
            this.context = context_;
            this.dialogClass = dialogClass_;
            params = new DialogParams();
        }

        /**
         * Chooses the dialog class from type. For example, 2 gives a ButtonDialog, while 1 and 18
         * also give a ButtonDialog after setting the outlined or plainStyle flag. Any value
         * without a case, such as 4, 12 to 16, or 19, gives a bare Dialog that ignores params.
         * Each call builds a new dialog, and that dialog replaces the builder's dialog field.
         */
        public Dialog create(int type) {
            switch (type) {
                case 1:
                    newOutlinedButtonDialog();
                    break;
                case 2:
                    newButtonDialog();
                    break;
                case 3:
                    newLoadingDialog();
                    break;
                case 5:
                    newPasswordDialog();
                    break;
                case 6:
                    newCaptchaDialog();
                    break;
                case 7:
                    newTimemachineDialog();
                    break;
                case 8:
                    newImageDialog();
                    break;
                case 9:
                    newSmsDetailsDialog();
                    break;
                case 10:
                    newOwnViewDialog();
                    break;
                case 11:
                    newObterelGameDialog();
                    break;
                case 17:
                    newUpdateDialog();
                    break;
                case 18:
                    newPlainButtonDialog();
                    break;
                case 20:
                    newBottomDialog();
                    break;
                default:
                    dialog = new Dialog(context);
                    break;
            }

            // These calls come after construction, so they replace any show or dismiss listener
            // the dialog class set for itself. These two listeners are what keep dialogsByClass in
            // step with the dialogs on screen.
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnShowListener(showListener);
            return dialog;
        }

        private void newUpdateDialog() {
            dialog = new UpdateDialog(context, params);
        }

        private void newImageDialog() {
            dialog = new ImageDialog(context, params);
        }

        private void newBottomDialog() {
            dialog = new BottomDialog(context, params);
        }

        private void newCaptchaDialog() {
            dialog = new CaptchaDialog(context, params);
        }

        private void newTimemachineDialog() {
            dialog = new TimemachineDialog(context, params);
        }

        private void newPasswordDialog() {
            dialog = new PasswordDialog(context, params);
        }

        private void newLoadingDialog() {
            dialog = new LoadingDialog(context, params);
        }

        private void newButtonDialog() {
            dialog = new ButtonDialog(context, params);
        }

        private void newPlainButtonDialog() {
            // This writes into the shared params and is never reset. A later create(2) on the same
            // builder therefore also builds a plain-style dialog; newOutlinedButtonDialog behaves
            // the same way.
            params.plainStyle = true;
            dialog = new ButtonDialog(context, params);
        }

        private void newOutlinedButtonDialog() {
            params.outlined = true;
            dialog = new ButtonDialog(context, params);
        }

        private void newSmsDetailsDialog() {
            dialog = new SmsDetailsDialog(context, params);
        }

        private void newOwnViewDialog() {
            dialog = new OwnViewDialog(context, params);
        }

        private void newObterelGameDialog() {
            dialog = new ObterelGameDialog(context, params);
        }

        public DialogBuilder setCentered(boolean centered) {
            params.centered = centered;
            return this;
        }

        /**
         * For the image dialog (type 8): true shows only the positive button.
         */
        public DialogBuilder setSingleButton(boolean singleButton) {
            params.singleButton = singleButton;
            return this;
        }

        public DialogBuilder setTag(int tag) {
            params.tag = tag;
            return this;
        }

        public DialogBuilder setCustomView(View view) {
            this.params.customView = view;
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public DialogBuilder setMessageRes(int mesageRes) {
            // The string is resolved from the resource at once, so the params only ever hold text.
            // The other Res setters do the same.
            params.message = context.getString(mesageRes);
            return this;
        }

        public DialogBuilder setIconRes(int iconRes) {
            this.params.iconRes = iconRes;
            return this;
        }

        public DialogBuilder setSubtitle(CharSequence subtitle) {
            this.params.subtitle = subtitle;
            return this;
        }

        public DialogBuilder setSecondaryMessage(CharSequence secondaryMessage) {
            this.params.secondaryMessage = secondaryMessage;
            return this;
        }

        public DialogBuilder setSecondaryMessageRes(int secondaryMessageRes) {
            this.params.secondaryMessage = context.getString(secondaryMessageRes);
            return this;
        }

        public DialogBuilder addItem(String title, BottomDialog.ButtonCallback callback) {
            // Adds a row with icon 0. The same rules as addItemWithIcon apply, so an empty title
            // or a null callback adds nothing.
            return addItemWithIcon(title, 0, callback);
        }

        public DialogBuilder addItemRes(@StringRes int titleRes, @DrawableRes int iconRes, BottomDialog.ButtonCallback callback) {
            // A title resource of 0 or a null callback is skipped silently and never reaches
            // getString.
            if (titleRes != 0 && callback != null) {
                addItemWithIcon(context.getString(titleRes), iconRes, callback);
            }
            return this;
        }

        /**
         * Appends a row to params.items. The list is created only when the first valid row
         * arrives, so it stays null if no row is ever added. Rows keep the order in which they
         * were added.
         */
        public DialogBuilder addItemWithIcon(String title, @DrawableRes int iconRes, BottomDialog.ButtonCallback callback) {
            // A null or empty title, or a null callback, drops the row without any error.
            if (!TextUtils.isEmpty(title) && callback != null) {

                DialogItem dialogItem = new DialogItem();
                dialogItem.text = title;
                dialogItem.callback = callback;
                if (this.params.items == null) {
                    this.params.items = new ArrayList<>();
                }
                // With iconRes 0 the field keeps its default of 0.
                if (iconRes != 0) {
                    dialogItem.iconRes = iconRes;
                }
                this.params.items.add(dialogItem);
            }
            return this;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.params.title = title;
            return this;
        }

        public DialogBuilder setTitleRes(int titleRes) {
            this.params.title = context.getString(titleRes);
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            // DialogParams starts with cancelable set to true, so this only matters when passing
            // false.
            this.params.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setOutlined(boolean outlined) {
            // This sets the same flag that create(1) sets, so it also has an effect on the dialog
            // types that read it.
            params.outlined = outlined;
            return this;
        }

        public DialogBuilder setPositiveButton(String buttonName, DialogInterface.OnClickListener listener) {
            this.params.positiveListener = listener;
            this.params.positiveText = buttonName;
            return this;
        }

        /**
         * Like setPositiveButton, but it also stores a text color, replacing the default
         * positiveColor of -1.
         */
        public DialogBuilder setPositiveButtonColor(String buttonName, int textColor, DialogInterface.OnClickListener listener) {
            this.params.positiveListener = listener;
            this.params.positiveText = buttonName;
            this.params.positiveColor = textColor;
            return this;
        }

        public DialogBuilder setPositiveButtonRes(int buttonRes, DialogInterface.OnClickListener listener) {
            this.params.positiveListener = listener;
            this.params.positiveText = context.getString(buttonRes);
            return this;
        }

        public DialogBuilder setNegativeButton(String buttonName, DialogInterface.OnClickListener listener) {
            this.params.negativeListener = listener;
            this.params.negativeText = buttonName;
            return this;
        }

        public DialogBuilder setNegativeButtonRes(int buttonRes, DialogInterface.OnClickListener listener) {
            this.params.negativeListener = listener;
            this.params.negativeText = context.getString(buttonRes);
            return this;
        }

        public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.params.cancelListener = listener;
            return this;
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            // This only stores the listener in params. The builder's own dismissListener is still
            // the one installed on the dialog by create.
            this.params.dismissListener = listener;
            return this;
        }


        public DialogBuilder setMaxHeight(int height) {
            this.params.maxHeight = height;
            return this;
        }
    }

}
