/*
 * Sets up the file-selection page for the pending file set. Title and folder name come from the
 * same string resource, the files come from FileListCache.getPendingFiles, and the adapter gets
 * page code 101 and action code -3. Because title and folder name are equal, an upload confirmed
 * for that folder removes the uploaded rows and, with the folder box checked, can also close the
 * page. Counters are reported only for page display, the backup click and some dialog and status
 * callbacks.
 */
package com.tencent.belnonor.file.ui.arrangement.fileselectpage;

import android.content.Context;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.ArrayList;

import app.filesearch.BackupEvents.DialogAction;
import app.filesearch.BackupEvents.StatusType;
import app.report2.SoftUseUploadController;
import filecache.FileListCache;

public class WechatImportPresenter implements ArrangeFileSelectPresenter {

    private Context context;

    public WechatImportPresenter(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.arrangement_file_title_wx_impotr);
    }

    @Override
    public String getSubtitle() {
        return context.getString(R.string.arrangement_file_subtitle_wx_import);
    }

    @Override
    public String getFolderName() {
        return context.getString(R.string.arrangement_file_title_wx_impotr);
    }

    @Override
    public ArrayList<LocalFileInfo> getFiles() {
        return FileListCache.getPendingFiles();
    }

    @Override
    public FileGroupType getFileSource() {
        return FileGroupType.WECHAT_IMPORT_FILE;
    }

    @Override
    public int getPageCode() {
        return 101;
    }

    @Override
    public int getActionCode() {
        return -3;
    }

    @Override
    public void onPageShow() {
        SoftUseUploadController.reportCount(37464, false);
    }

    @Override
    public void onBackupClick() {
        SoftUseUploadController.reportCount(37465, false);
    }

    /**
     * Select-all, item, batch and folder-box changes are not reported for this file set.
     */
    @Override
    public void onAllSelectChanged(boolean isAllSelect) {

    }

    @Override
    public void onItemOpenChanged(boolean isOpen) {

    }

    @Override
    public void onFolderChecked(boolean isChecked) {

    }

    @Override
    public void onConfirmChanged(boolean isConfirmed) {

    }

    @Override
    public void onDialogAction(DialogAction dialogAction) {
        // Only these three dialog actions report a counter; the flow-warning choices the fragment
        // reacts to report nothing here.
        if (dialogAction == DialogAction.NOT_VIP_STORAGE_NOT_ENOUGH_DIALOG_OPENVIP_ACTION) {
            SoftUseUploadController.reportCount(37470, false);
        } else if (dialogAction == DialogAction.IGNORE_BIGFILE_DIALOG_IGN_BACKUP_ACTION) {
            SoftUseUploadController.reportCount(37468, false);
        } else if (dialogAction == DialogAction.IGNORE_BIGFILE_DIALOG_BACKUP_ACTION) {
            SoftUseUploadController.reportCount(37467, false);
        }
    }

    @Override
    public void onBackupTypeAction(StatusType statusType) {
        // Only these two status types report a counter; ACCOUNT_TYPE, which the fragment treats as
        // a started backup, reports nothing.
        if (statusType == StatusType.IGNORE_BIGFILE_BACKUP_TYPE) {
            SoftUseUploadController.reportCount(37466, false);
        } else if (statusType == StatusType.NOT_VIP_STORAGE_NOT_ENOUGH_TYPE) {
            SoftUseUploadController.reportCount(37469, false);
        }
    }
}
