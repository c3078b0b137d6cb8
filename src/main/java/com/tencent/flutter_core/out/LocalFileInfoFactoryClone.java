/*
 * Builds a LocalFileInfo for a file from a FileInfo record, taking path, modification time and
 * size from the file at localPrefix and the name from filename.
 */
package com.tencent.flutter_core.out;

import BelnoNorFile.FileInfo;

import fileinfo.LocalFileInfoRegistry;

import com.tencent.belnonor.file_transfer.data.local.LocalFileInfo;

import java.io.File;

public class LocalFileInfoFactoryClone {

    public static LocalFileInfo getWithFileInfo(FileInfo fileInfo) {
        File file = new File(fileInfo.localPrefix);
        String path = file.getAbsolutePath();

        LocalFileInfo localFileInfo = new LocalFileInfo();
        localFileInfo.from = 4;
        localFileInfo.path = path;
        localFileInfo.name = fileInfo.filename;
        // java.io.File gives 0 for both lastModified and length when the path does not exist.
        localFileInfo.time = file.lastModified();
        localFileInfo.size = file.length();
        // Called last, so generateUniqueId receives the object with path, name, time and size
        // already set.
        localFileInfo.uniqueID = LocalFileInfoRegistry.getInstance().generateUniqueId(localFileInfo);

        return localFileInfo;
    }
}
