/*
 * Holds two fixed directory paths under the external storage root, each computed once when the
 * class is loaded.
 */
package com.tencent.belnonor.file.ui.photos;

import android.os.Environment;

public class StoragePaths {

    public static final String PATH_RECV = Environment.getExternalStorageDirectory().getPath() + "/tencent/QQfile_recv";
    public static final String PATH_DOWNLOAD = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/Download";
}
