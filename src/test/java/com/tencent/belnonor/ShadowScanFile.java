package com.tencent.belnonor;

import com.tencent.transfer.tool.ScanFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in for the transfer's native media scan (library "du", not in the tree): the class
 * loads without it, and its native scan walks the given folders in Java. Each folder is walked with
 * its subfolders (hidden ones only with FLAG_CHECK_HIDE_DIR); a file whose extension is one of the
 * given types (any case) is found. The scan stops when the observer cancels it; otherwise, before it
 * returns, it hands all it found to ScanFile's own callback (the message's what is the scan's id,
 * its obj the array of paths). The second array and the trailing flag, null and false at every
 * call, are not read.
 */
@Implements(ScanFile.class)
public class ShadowScanFile {

    @RealObject
    private ScanFile scanFile;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void nativeScanPaths(long flags, String[] unused, String[] types, String[] paths, boolean last) {
        List<String> found = new ArrayList<>();
        for (String path : paths) {
            if (!walk(new File(path), (flags & ScanFile.FLAG_CHECK_HIDE_DIR) != 0, types, found)) {
                return;
            }
        }
        ReflectionHelpers.callInstanceMethod(scanFile, "onFoundFiles",
                ClassParameter.from(String[].class, found.toArray(new String[0])));
    }

    /** Adds the matching files under dir to found; false when the observer cancelled the scan. */
    private boolean walk(File dir, boolean hidden, String[] types, List<String> found) {
        if (ReflectionHelpers.<Boolean>callInstanceMethod(scanFile, "isCancel")) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if ((hidden || !file.getName().startsWith(".")) && !walk(file, hidden, types, found)) {
                    return false;
                }
                continue;
            }
            String name = file.getName().toLowerCase();
            for (String type : types) {
                if (name.endsWith("." + type.toLowerCase())) {
                    found.add(file.getPath());
                    break;
                }
            }
        }
        return true;
    }
}
