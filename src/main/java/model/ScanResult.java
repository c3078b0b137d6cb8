/*
 * Holds a TipType together with two LocalFileInfo lists, one for local files and one for cloud
 * files. The constructor creates both lists as new empty ArrayLists, so neither is null right
 * after construction. Only the callback comes from the caller.
 */
package model;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import storage.TipType;

import java.util.ArrayList;
import java.util.List;

public class ScanResult {
    public List<LocalFileInfo> localFiles;
    public List<LocalFileInfo> cloudFiles;
    public TipType callback;

    public ScanResult(TipType callback) {
        this.localFiles = new ArrayList<>();
        this.cloudFiles = new ArrayList<>();
        this.callback = callback;
    }
}
