/*
 * Promotes a temporary config file for type 100012 to its regular path under a class-wide lock,
 * and exposes the parsed file config through getConfigData; execute only writes a log line.
 */
package app.config.strategy;

import android.content.Context;

import java.io.File;

import app.config.ConfigFileStorage;
import app.configfile.parse.ConfigParserManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;

public class CacheFileStrategy implements ConfigFileStrategy {

    private final static String TAG = "t";

    /**
     * Package-private, so instances can only be created by code in this package.
     */
    CacheFileStrategy() {

    }

    @Override
    public void execute() {
        FileLog.logInfo(TAG, "execConfigFileStrategy()");
    }

    @Override
    public Object getConfigData() {
        return ConfigParserManager.getFileConfig();
    }

    public String getFilePath(int type){
        return ConfigFileStorage.getConfigFilePath(type);
    }

    /**
     * 用临时配置文件替换正式配置文件，成功替换时返回 true
     */
    public boolean migrateCacheFile(Context context){
        if (context == null){
            return false;
        }
        // Locking on the class object serializes migrations across all instances, so two callers
        // cannot interleave the delete, copy and temp removal on the same pair of paths.
        synchronized (CacheFileStrategy.class) {
            String filePath = getFilePath(100012);
            String tempConfigFilePath = ConfigFileStorage.getTempConfigFilePath(100012);
            File tempFile = new File(tempConfigFilePath);
            // Nothing changes unless the temp path is an existing regular file. The target is
            // removed first, then replaced by a copy, and the temp is deleted, so an immediate
            // second call finds no temp and returns false.
            if (tempFile.exists() && tempFile.isFile()) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    FileUtils.deleteFile(filePath);
                }
                FileUtils.copyFile(tempConfigFilePath, filePath);
                FileUtils.deleteFile(tempConfigFilePath);
                return true;
            }
        }
        return false;
    }

}
