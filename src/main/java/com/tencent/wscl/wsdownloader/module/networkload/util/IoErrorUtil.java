package com.tencent.wscl.wsdownloader.module.networkload.util;

import android.os.Environment;
import android.system.ErrnoException;
import android.system.OsConstants;

/**
 * Tells storage faults apart in an IOException thrown while writing a download file: a full
 * storage (ENOSPC) or a storage that cannot be written (not mounted, read-only, no permission).
 */
public class IoErrorUtil {

    /**
     * The storage has no space left.
     */
    public static boolean isSdCardFull(Exception e) {
        Integer errno = findErrno(e);
        if (errno != null) {
            return errno == OsConstants.ENOSPC;
        }
        return messageContains(e, "ENOSPC") || messageContains(e, "No space left");
    }

    /**
     * The storage cannot be written: it is not mounted, read-only, or access is denied.
     */
    public static boolean isSdCardError(Exception e) {
        Integer errno = findErrno(e);
        if (errno != null) {
            return errno == OsConstants.EACCES || errno == OsConstants.EROFS
                    || errno == OsConstants.EPERM;
        }
        if (messageContains(e, "EACCES") || messageContains(e, "EROFS")
                || messageContains(e, "Permission denied") || messageContains(e, "Read-only file system")) {
            return true;
        }
        if (isSdCardFull(e)) {
            return false;
        }
        try {
            String state = Environment.getExternalStorageState();
            return !Environment.MEDIA_MOUNTED.equals(state);
        } catch (Exception ignore) {
            return false;
        }
    }

    private static Integer findErrno(Throwable e) {
        Throwable t = e;
        while (t != null) {
            if (t instanceof ErrnoException) {
                return ((ErrnoException) t).errno;
            }
            if (t.getCause() == t) {
                break;
            }
            t = t.getCause();
        }
        return null;
    }

    private static boolean messageContains(Throwable e, String text) {
        Throwable t = e;
        while (t != null) {
            String msg = t.getMessage();
            if (msg != null && msg.contains(text)) {
                return true;
            }
            if (t.getCause() == t) {
                break;
            }
            t = t.getCause();
        }
        return false;
    }
}
