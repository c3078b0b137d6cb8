/*
 * Loads the photo feature config file for a given type into a PhotoConfig. The file is found
 * through ConfigFileFactory, then checked for existence and parsed with the inherited parseFile
 * while locking PhotoConfigLoader.class. After the lock is released, checkHeader must accept the
 * header before the body is decoded into six settings. Each failed step returns null.
 */
package com.tencent.qqpim.a.d.e.photo;

import android.content.Context;

import com.tencent.qqpim.config.model.ConfigFileContent;
import com.tencent.qqpim.config.parse.ConfigParser;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileFactory;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.Map;

/**
* 检查照片功能相关的config文件, 读取config文件将数据加载到PhotoConfig中
**/
public class PhotoConfigLoader extends ConfigParser{
    private final static String TAG = PhotoConfigLoader.class.getSimpleName();
    
	@Override
	public ConfigFileContent parse(Context context, int configFileType) {
	    ConfigFileBase configFile = null;
        ConfigFileContent photoConfig = null;
	    Logger.i(TAG, "parseConfigFile()");
        configFile = ConfigFileFactory.createConfigFile(configFileType);
        if (configFile == null)
        {
            return photoConfig;
        }
        String filePath = configFile.getFilePath(context);
        ConfigFileContent ret = null;
        synchronized (PhotoConfigLoader.class)
        {
            if (!fileExists(filePath))
            {
                return photoConfig;
            }
            File configFileToParse = new File(filePath);
            ret = parseFile(configFileToParse);
            if (ret == null)
            {
                return photoConfig;
            }
        }
        // The header is checked outside the lock, using the content already parsed.
        if (!checkHeader(configFile, ret.header))
        {
            return photoConfig;
        }
        photoConfig = decompress(ret.body);
        return photoConfig;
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
     * The body is read as UTF-8 key/value pairs and all six keys are read. Boolean.parseBoolean
     * returns false for a missing key or any text other than "true" (case ignored), so a missing
     * canUsePhotoModel gives false, not the field default true. A missing or non-numeric integer
     * key throws NumberFormatException, which is caught, so for example "photoSimilarLevel=abc"
     * makes the whole result null.
     */
    private ConfigFileContent decompress(byte[] compressedBody)
    {
        PhotoConfig photoConfig = null;
        if (compressedBody == null)
        {
            return photoConfig;
        }
        photoConfig = new PhotoConfig();
        try {
            String configParamsStr = new String(compressedBody, "UTF-8");
            Map<String, String> keyValues = parseKeyValues(configParamsStr);
            if (keyValues != null && keyValues.size() > 0)
            {
                photoConfig.reportPhotoTest = Boolean.parseBoolean(keyValues.get("reportphototest"));
                photoConfig.canUsePhotoModel = Boolean.parseBoolean(keyValues.get("canUsePhotoModel"));
                photoConfig.moveSpeedInitValue = Integer.parseInt(keyValues.get("moveSpeedInitValue"));
                photoConfig.photoLoadInitViewSpeed = Integer.parseInt(keyValues.get("photoLoadInitViewSpeed"));
                photoConfig.photoSimilarLevel = Integer.parseInt(keyValues.get("photoSimilarLevel"));
                photoConfig.isPhotoDyncSlice = Boolean.parseBoolean(keyValues.get("isPhotoDyncSlice"));
            }
            else
            {
                photoConfig = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            photoConfig = null;
        }
        return photoConfig;
    }
}
