/*
 * Loads the local config file for a given type and wraps it in a LocalConfig. parse simply
 * delegates to loadConfig. loadConfig finds the file through ConfigFileFactory, then checks that
 * it exists and parses it with the inherited parseFile while locking SmsConfigFile.class. No
 * header check is made before the body is turned into a LocalConfig. Each failed step returns
 * null.
 */
package com.tencent.qqpim.a.d.e.local;

import android.content.Context;

import com.tencent.qqpim.config.model.ConfigFileContent;
import com.tencent.qqpim.config.parse.ConfigParser;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileFactory;
import com.tencent.belnonor.config.store.SmsConfigFile;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;

public class LocalConfigLoader extends ConfigParser{
    private final static String TAG = LocalConfigLoader.class.getSimpleName();
    
	@Override
	public ConfigFileContent parse(Context context, int configFileType) {
        return loadConfig(context, configFileType);
	}

    public LocalConfig loadConfig(Context context, int configFileType)
    {
        ConfigFileBase configFile = null;
        LocalConfig localConfig = null;
        Logger.i(TAG, "parseConfigFile()");
        configFile = ConfigFileFactory.createConfigFile(configFileType);
        if (configFile == null)
        {
            return localConfig;
        }
        String filePath = configFile.getFilePath(context);
        ConfigFileContent ret = null;
        synchronized (SmsConfigFile.class)
        {
            // A null path, a missing file or a directory all end the load with null.
            if (!fileExists(filePath))
            {
                return localConfig;
            }
            File configFileToParse = new File(filePath);
            ret = parseFile(configFileToParse);
            if (ret == null)
            {
                return localConfig;
            }
        }
        localConfig = decompress(ret.body);
        return localConfig;
    }

    private boolean fileExists(String filePath)
    {
        boolean exists = false;
        if (filePath != null)
        {
            File file = new File(filePath);
            if (file.exists() && file.isFile())
            {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * The body's bytes are never read. Any non-null body yields a new, empty LocalConfig, and a
     * null body yields null.
     */
    private LocalConfig decompress(byte[] compressedBody)
    {
        LocalConfig smsConfig = null;
        if (compressedBody == null)
        {
            return smsConfig;
        }
        smsConfig = new LocalConfig();
        return smsConfig;
    }

}
