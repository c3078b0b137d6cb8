/*
 * Delivers the listed files and folders, both annotated non-null, with total and used size, or a
 * failure message.
 */
package com.tencent.protocol;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public interface ListFilesCallback {
    void onSuccess(@NonNull ArrayList<CloudFileInfo> files, @NonNull ArrayList<CloudFolderInfo> folders, long totalSize, long usedSize);

    void onFail(String msg);
}
