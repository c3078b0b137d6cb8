/*
 * Fixed download, open-file and conversion directories under the "belnonor" folder, all on
 * external storage except OPEN_CACHE_DIR. They are computed when the class first initializes, so
 * AppContext.context must already be set; only CONVERSION_DIR ends with a separator.
 */
package download;

import android.os.Environment;

import app.AppContext;

import java.io.File;

public class DownloadPaths {
    /**文件下载存储目录*/
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "belnonor" + File.separator + "download_file";
    /**文件打开缓存路径*/
    public static final String OPEN_CACHE_DIR = AppContext.context.getCacheDir().getPath() + File.separator + "belnonor" + File.separator + "download_open_file";
    /**文件打开存储目录*/
    public static final String OPEN_FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "belnonor" + File.separator + "download_open_file";
    /**格式转换后，文件的下载存储目录*/
    public static final String CONVERSION_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "belnonor" + File.separator + "conversion_download_file" + File.separator;
}
