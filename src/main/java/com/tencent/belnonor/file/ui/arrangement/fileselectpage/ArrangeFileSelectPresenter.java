/*
 * Gives ArrangeFileSelectFragment its page text, file list, folder name, file source and adapter
 * codes, and receives its UI and backup events. getFiles should return a mutable list, because
 * handleConfirmUpload removes uploaded entries from it through its iterator.
 */
package com.tencent.belnonor.file.ui.arrangement.fileselectpage;

import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.ArrayList;

import app.filesearch.BackupEvents.DialogAction;
import app.filesearch.BackupEvents.StatusType;

public interface ArrangeFileSelectPresenter {

    void onPageShow();

    void onBackupClick();

    void onAllSelectChanged(boolean isAllSelect);

    void onItemOpenChanged(boolean isOpen);

    void onFolderChecked(boolean isChecked);

    void onConfirmChanged(boolean isConfirmed);

    void onDialogAction(DialogAction dialogAction);

    void onBackupTypeAction(StatusType statusType);

    String getTitle();

    String getSubtitle();

    String getFolderName();

    ArrayList<LocalFileInfo> getFiles();

    FileGroupType getFileSource();

    int getPageCode();

    int getActionCode();
}
