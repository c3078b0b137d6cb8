/*
 * Opens a converted file after a permission prompt and picks the viewer from the conversion type.
 * On allow it only shows a toast. Deny and cancel both open the viewer, and cancel also posts a
 * CheckedFlag(true) event.
 */
package file.conversion;

import android.app.Activity;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.fileconversion.filedetail.LongPictureActivity;
import com.tencent.belnonor.file.ui.fileconversion.filedetail.ZipPictureActivity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;

import model.CheckedFlag;

import app.share.FileTypeHelper;
import app.share.PermissionGuide2;

import app.util4.ToastHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 打开转换后的文件
 */
public class FileOpener {

     public static void openFileDetail(Activity activity, int conversionType, final String path, boolean userTx) {
        PermissionGuide2.checkPermission(activity, new PermissionGuide2.GuideListener() {
            @Override
            public void onAllowed() {
                // Granting the permission does not open the file; the viewer opens only on deny or
                // cancel.
                ToastHelper.showToast(activity.getString(R.string.permission_granted_tip));
            }

            @Override
            public void onDenied() {
                //跳转查看器
                jumpToViewer(activity, conversionType, path, userTx);
            }

            @Override
            public void onCanceled() {
                //跳转查看器
                jumpToViewer(activity, conversionType, path, userTx);
                EventBus.getDefault().post(new CheckedFlag(true));

            }
        }, R.string.permission_guide_tip);
    }

    /**
     * Types 11 and 100 are the picture targets set in ConversionLauncher and open
     * ZipPictureActivity and LongPictureActivity. Other types open TBSX5Activity when
     * FileTypeHelper.isDocument(path) is true, and FileDetailActivity otherwise. userTx only picks
     * the mode: 1 or 2 for the picture viewers, 5 or 6 for the rest. Example: type 5, a document
     * path and userTx false give TBSX5Activity.show with mode 6.
     */
    private static void jumpToViewer(Activity activity, int conversionType, String path, boolean userTx) {
        if (conversionType == 11) {
            if (userTx) {
                ZipPictureActivity.jump(activity, path, 1);
            } else {
                ZipPictureActivity.jump(activity, path, 2);
            }
        } else if (conversionType == 100) {
            if (userTx) {
                LongPictureActivity.openLocalPicture(activity, path, 1);
            } else {
                LongPictureActivity.openLocalPicture(activity, path, 2);
            }
        } else {
            if (FileTypeHelper.isDocument(path)) {
                if (userTx) {
                    TBSX5Activity.show(activity, path, 5, "", conversionType);
                } else {
                    TBSX5Activity.show(activity, path, 6, "", conversionType);
                }
            } else {
                if (userTx) {
                    FileDetailActivity.start(activity, path, 5, "", conversionType);
                } else {
                    FileDetailActivity.start(activity, path, 6, "", conversionType);
                }
            }
        }
    }
}
