/*
 * Finds cached local files whose DownloadNotifier unique id matches that of a given file, or of
 * the files at given paths. Each call reloads the full list from FileListCache and scans it in
 * order.
 */
package com.tencent.belnonor.file.ui.local;

import com.tencent.belnonor.filescanner.LocalFileInfo;

import uniqueid.DownloadNotifier;
import filecache.FileListCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileFilter {
    public static List<LocalFileInfo> findSameFiles(LocalFileInfo origin) {
        List<LocalFileInfo> allFiles = FileListCache.reloadAllFiles();
        List<LocalFileInfo> files = new ArrayList<>();

        for (int i = 0; i < allFiles.size(); i++) {
            LocalFileInfo info = allFiles.get(i);
            // The origin itself is returned as well when it is in the cache, since it matches its
            // own id.
            if (DownloadNotifier.getInstance().getUniqueId(info).equals(DownloadNotifier.getInstance().getUniqueId(origin))) {
                files.add(info);
            }
        }
        return files;
    }

    public static List<LocalFileInfo> findFilesByPaths(ArrayList<String> paths) {

        List<LocalFileInfo> allFiles = FileListCache.reloadAllFiles();
        List<LocalFileInfo> files = new ArrayList<>();

        // Results follow the order of the paths, then the cache order, and a path listed twice
        // adds its matches twice.
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            File pathFile = new File(path);
            for (int ii = 0; ii < allFiles.size(); ii++) {
                LocalFileInfo info = allFiles.get(ii);
                File file = new File(info.path);

                if (DownloadNotifier.getInstance().getUniqueId(file).equals(DownloadNotifier.getInstance().getUniqueId(pathFile))) {
                    files.add(info);
                }
            }

        }

        return files;
    }
}
