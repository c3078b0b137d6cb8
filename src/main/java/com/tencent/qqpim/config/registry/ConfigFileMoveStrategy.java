package com.tencent.qqpim.config.registry;

import android.content.Context;

import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileFactory;
import com.tencent.belnonor.config.store.SmsConfigFile;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;

/**
 * 迁移老的配置文件
 */
public class ConfigFileMoveStrategy implements ConfigStrategy {
    private static final String TAG = ConfigFileMoveStrategy.class.getSimpleName();

    // 配置文件存储
    ConfigFileBase storage = null;
    
    public ConfigFileMoveStrategy() {
		
        storage = ConfigFileFactory.createConfigFile(100012);
	}

    /**
     * 配置文件策略入口，这里只打印日志
     */
	@Override
	public void execute() {
		Logger.i(TAG, "execConfigFileStrategy()");
	}
	
    /**
     * 获取配置文件的目标路径
     * @param mContext 上下文
     * @return 配置文件的目标路径，没有存储时为null
     */
    public String getConfigFilePath(final Context mContext) {

        if (storage == null) {

            return null;
        }
    
        // No separator is inserted, so the directory string must already end with one.
        return storage.getConfigDir(mContext)  + "60003.dat";
    }


    /**
     * 将配置文件迁移到目标路径
     * @param mContext 上下文
     * @return 是否完成替换 true 是 false否
     */
    public boolean replaceConfigFile(final Context mContext) {

        boolean flag = false;

        // With no storage or no context, nothing is touched and false is returned.
        if (storage == null || mContext == null) {

            return flag;
        }

        // Holds the SmsConfigFile class lock so the delete, copy and delete below run as one step
        // against any code that synchronizes on the same class.
        synchronized (SmsConfigFile.class) {


            String destPropFileName = getConfigFilePath(mContext);
            String srcPropFileName = storage.getFilePath(mContext);


            File sourcePropFile = new File(srcPropFileName);

            // A missing source, or one that is a directory, leaves both paths untouched and
            // returns false.
            if (sourcePropFile == null || !sourcePropFile.exists() || !sourcePropFile.isFile()) {

                return flag;
            }

            File destPropFile = new File(destPropFileName);
            if (destPropFile != null && destPropFile.exists() && destPropFile.isFile()) {

                // An existing target is removed first so the copy writes a fresh file.
                FileUtils.deleteFile(destPropFileName);
            }

            FileUtils.copyFile(srcPropFileName, destPropFileName);
            // The source is deleted only after the target is found as a file of the same length
            // as the source; otherwise the source is kept and false is returned.
            if (!destPropFile.isFile() || destPropFile.length() != sourcePropFile.length()) {

                return flag;
            }
            FileUtils.deleteFile(srcPropFileName);
            flag = true;

        }

        return flag;
    }

}
