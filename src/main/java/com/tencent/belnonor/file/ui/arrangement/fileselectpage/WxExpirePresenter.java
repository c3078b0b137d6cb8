/*
 * Sets up the file-selection page for the expiring file set: it shows FileListCache.getRecentFiles
 * under its own title, backs up into a separately named folder, and gives the adapter page code
 * 101 and action code -6. It reports a counter for each page interaction, with a different counter
 * for each side of every toggle, and ignores the dialog and status callbacks. Title and folder
 * name come from different string resources, so a confirmation for the folder name does not remove
 * rows through the title match.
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

public class WxExpirePresenter implements ArrangeFileSelectPresenter {

    private Context context;

    public WxExpirePresenter(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.arrangement_file_title_wx_expire);
    }

    @Override
    public String getSubtitle() {
        return context.getString(R.string.arrangement_file_subtitle_wx_expire);
    }

    @Override
    public String getFolderName() {
        return context.getString(R.string.arrangement_file_folder_name_wx_expire);
    }

    @Override
    public ArrayList<LocalFileInfo> getFiles() {
        return FileListCache.getRecentFiles();
    }

    @Override
    public FileGroupType getFileSource() {
        return FileGroupType.WXEXPIRE_FILE;
    }

    @Override
    public int getPageCode() {
        return 101;
    }

    @Override
    public int getActionCode() {
        return -6;
    }

    @Override
    public void onPageShow() {
        SoftUseUploadController.reportCount(38281, false);
    }

    @Override
    public void onBackupClick() {
        SoftUseUploadController.reportCount(38288, false);
    }

    @Override
    public void onAllSelectChanged(boolean isAllSelect) {
        if (isAllSelect) {
            SoftUseUploadController.reportCount(38282, false);
        } else {
            SoftUseUploadController.reportCount(38283, false);
        }
    }

    @Override
    public void onItemOpenChanged(boolean isOpen) {
        if (isOpen) {
            SoftUseUploadController.reportCount(38284, false);
        } else {
            SoftUseUploadController.reportCount(38285, false);
        }
    }

    @Override
    public void onFolderChecked(boolean isChecked) {
        // Called from the adapter's batch select, where true means the batch was selected and
        // false means it was cleared.
        if (isChecked) {
            SoftUseUploadController.reportCount(38286, false);
        } else {
            SoftUseUploadController.reportCount(38287, false);
        }
    }

    @Override
    public void onConfirmChanged(boolean isConfirmed) {
        // The fragment passes the inverse of the folder checkbox, so checking the box arrives here
        // as false and reports the second counter.
        if (isConfirmed) {
            SoftUseUploadController.reportCount(38290, false);
        } else {
            SoftUseUploadController.reportCount(38289, false);
        }
    }

    @Override
    public void onDialogAction(DialogAction dialogAction) {

    }

    @Override
    public void onBackupTypeAction(StatusType statusType) {

    }
}
