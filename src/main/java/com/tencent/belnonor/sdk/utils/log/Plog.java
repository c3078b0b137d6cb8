/*
 * Adapts the Logger base class to the LoggerAdapter interface. Flushing, colour level and diagnose
 * printing do nothing here; only getLogFiles has behaviour, listing the plain files in the base
 * logger's log folder.
 */
package com.tencent.belnonor.sdk.utils.log;

import android.os.Build;

import com.tencent.tddiag.protocol.LoggerAdapter;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class Plog extends Logger implements LoggerAdapter {
    public Plog() {
    }

    @Override
    public void flushLog(){}

    @Override
    public void setColorLevel(int mAppLevel) {
    }

    @Override
    public void printDiagnoseLog(String tag, String message, Throwable throwable) {
    }

    @Override
    public List<File> getLogFiles(long startTime, long endTime) {
        File file = this.getsLogFileFolder();
        if(file != null) {
            // Arrays.stream and Collectors need API 24, so older devices get null, as does a
            // missing folder.
            if(Build.VERSION.SDK_INT >= 24) {
                final List[] fileList = new List[1];
                if(file.listFiles() != null) {
                    // Only regular files at the top level are kept, with subdirectories dropped,
                    // and startTime and endTime are not used by the filter.
                    fileList[0] = Arrays.stream(file.listFiles())
                            .filter(File::isFile).collect(Collectors.toList());
                }

                // Stays null when listFiles returned null, for example when the path is not a
                // readable directory.
                return fileList[0];
            }
        }

        return null;
    }
}
