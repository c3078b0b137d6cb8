/*
 * Shows one of two shortcut guide dialogs that differ only in button text and title but share the
 * message and other builder settings. Each sends its own usage report after the dialog is shown.
 * The shared builder makes the dialog cancelable only when a cancel listener is given.
 */
package app.shortcut.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogManager;

import app.report2.SoftUseUploadController;

public class ShortcutGuideDialog {
    
    /**
     * 显示首次引导对话框
     */
    static public void showFirstGuideDialog(Activity activity, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        // The report follows the show call, so it is sent only if building and showing the dialog
        // did not throw.
        showShortcutDialog(activity, R.string.shortcut_dialog_first_guide, R.string.shortcut_dialog_title_first, R.string.shortcut_dialog_msg, clickListener, cancelListener);
        SoftUseUploadController.reportCount(32028, false);
    }
    
    /**
     * 显示创建快捷方式的引导对话框
     */
    static public void showCreateGuideDialog(Activity activity, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        showShortcutDialog(activity, R.string.shortcut_dialog_create_guide, R.string.shortcut_dialog_title_create, R.string.shortcut_dialog_msg, clickListener, cancelListener);
        SoftUseUploadController.reportCount(32030, false);
    }
    
    /**
     * 显示指南对话框
     * @param activity
     * @param buttonStr
     * @param title
     * @param msg
     * @param listener
     * @param cancelListener 为null时对话框不可取消
     */
    static private void showShortcutDialog(Activity activity, int buttonStr, int title, int msg, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setPositiveButtonRes(buttonStr, listener);
        builder.setOutlined(true);
        // The title resource fills the main message slot and msg fills the secondary one.
        builder.setMessageRes(title);
        builder.setSecondaryMessageRes(msg);
        builder.setMaxHeight(R.drawable.shortcut_dialog);
        // A null cancel listener makes the dialog non-cancelable; otherwise cancelling is routed
        // to the given listener.
        if(cancelListener == null){
            builder.setCancelable(false);
        }else{
            builder.setCancelable(true);
            builder.setOnCancelListener(cancelListener);
        }
        Dialog dlg = builder.create(8);
        dlg.show();
    }
}
