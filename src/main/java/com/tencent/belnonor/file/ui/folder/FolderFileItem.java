package com.tencent.belnonor.file.ui.folder;

import java.io.File;

/**
 * One entry of a browsed folder: the file or folder, and for files whether the cloud file list
 * holds it (local) and whether that copy was uploaded to the Tencent file space.
 */
public class FolderFileItem {
    public final File file;
    private boolean local;
    private boolean uploaded;

    public FolderFileItem(File file) {
        this.file = file;
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
