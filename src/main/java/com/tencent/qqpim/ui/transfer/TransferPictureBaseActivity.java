/*
 * Provides shared plumbing for the picture transfer screens. Each instance creates a transfer
 * listener and a progress listener bound to itself, and subclasses supply the state and progress
 * handlers, the request starter and component setup. It also offers helpers to show and dismiss a
 * blocking waiting dialog, to ask the media scanner to index a received file, and to take the last
 * segment of a path. Dialogs are registered under this base class, and onDestroy releases that
 * key.
 */
package com.tencent.qqpim.ui.transfer;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.tencent.qqpim.transfer.sdk.data.FileProgress;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.qqpim.ui.controller.TransferListener;
import com.tencent.qqpim.ui.controller.TransferProgressListener;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.qqpim.ui.dialog.common.DialogRegistry;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

/**
 * 作用:  界面的抽象基类, 封装了一些公用的方法
 */
public abstract class TransferPictureBaseActivity extends PimBaseActivity {

    /** 界面上显示的标题 */
    protected TextView titleView = null;
    /** 已选择图片 */
    protected List pictureList;
    protected List albumList;
    protected Dialog waitingDialog = null;

    //******************************************************************************************************************************************
    //************************************************** 初始化模块 ********************************************************************************
    //******************************************************************************************************************************************

    /**
     * 初始化监听器
     */
    protected final TransferListener transferListener = new PictureTransferListener(this);

    /**
     * 初始化回调
     */
    protected final TransferProgressListener transferCallback = new PictureProgressListener(this);

    
    //******************************************************************************************************************************************
    //************************************************** 回调模块 ********************************************************************************
    //******************************************************************************************************************************************

    /**
     * 接受来自Transfer_SDK的回调
     * @param state Transfer_SDK的状态码
     */
    protected abstract void onTransferStateChanged(final TransferStatusMsg state);

    /**
     * 单个文件的传输回调
     */
    protected abstract void onFileProgress(final FileProgress progress);

    //******************************************************************************************************************************************
    //************************************************** 辅助模块 ********************************************************************************
    //******************************************************************************************************************************************

    /**
     * 提供外部使用方来发起的一些请求
     */
    protected abstract boolean startRequest();
    
    /**
     * 扫描新接收的图片文件
     */
    protected void scanMediaFile(String path) {
        Uri data = Uri.parse("file://" + path);
        Logger.i("TransferPictureBaseActivity", "fileScan()" + "file://" + path);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    /**
     * 展示等待进度
     */
    protected void showWaitingDialog(final String resId) {
        Logger.i("TransferPictureBaseActivity", "createWaitingDialog()");
        // A dialog that is already showing is kept, even if resId asks for a different title.
        if (this.waitingDialog != null && this.waitingDialog.isShowing()) {
            Logger.e("TransferPictureBaseActivity", "createWaitingDialog() dialog is showing return");
            return;
        }
        // A dialog that is not showing is built again, so each call shows it with its own title.
        if (this.waitingDialog == null || !this.waitingDialog.isShowing()) {
            final DialogBuilder b = new DialogBuilder(this, TransferPictureBaseActivity.class);
            b.setTitle(resId).setCancelable(false);
            waitingDialog = b.create(3);
            this.waitingDialog.show();
        }

        // Only the newly built dialog reaches here; touching outside it or pressing back cannot
        // close it.
        this.waitingDialog.setCanceledOnTouchOutside(false);
        this.waitingDialog.setCancelable(false);
    }

    /**
     * 取消等待进度
     */
    protected void dismissWaitingDialog() {
        // Does nothing while finishing or when no dialog is showing, so it may be called more than
        // once.
        if (!this.isFinishing() && this.waitingDialog != null
                && this.waitingDialog.isShowing()) {
            this.waitingDialog.dismiss();
        }
    }

    /**
     * 得到文件名
     */
    protected String getFileName(final String path) {
        // Returns the segment after the last slash: "a/b/c.jpg" gives "c.jpg", a path without a
        // slash comes back whole, a trailing slash is dropped by split ("a/b/" gives "b"), and
        // null gives null.
        String ret = null;
        if (path != null) {
            final String[] arr = path.split("/");
            if (arr != null) {
                return arr[arr.length - 1];
            }
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the dialogs registered under the base class key that showWaitingDialog uses.
        DialogRegistry.release(TransferPictureBaseActivity.class);
    }

    //******************************************************************************************************************************************
    //************************************************** 抽象模块 ********************************************************************************
    //******************************************************************************************************************************************

    /**
     * 初始化一些基本的组件
     */
    protected abstract void initComponents();
}
