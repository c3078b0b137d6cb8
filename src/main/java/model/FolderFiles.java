/*
 * Pairs a folder string with a list of LocalFileInfo entries. The constructor stores the given
 * list reference itself.
 */
package model;

import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.List;

public class FolderFiles {
    public List<LocalFileInfo> files;
    public String folder;

    public FolderFiles(List<LocalFileInfo> files, String folder) {
        this.files = files;
        this.folder = folder;
    }
}
