/*
 * Creates a new config file object for a numeric file id: each of the seven ids from 100012 to
 * 100018 maps to one ConfigFileBase subclass, two of them taken from another store package. Every
 * call builds a fresh instance, and ConfigFileManager calls it once per requested id, storing
 * whatever comes back, null included.
 */
package com.tencent.belnonor.config.store;

import com.tencent.qqpim.config.store.ObterelConfigStore;
import com.tencent.qqpim.config.store.SyncRecommendConfigStore;

/**
 * 云设置配置文件工厂
 */
public class ConfigFileFactory
{
    public static ConfigFileBase createConfigFile(int fileId)
    {
        ConfigFileBase configFile = null;
        // 按配置文件Id创建对应的配置文件，未知Id返回null
        switch (fileId)
        {
            case 100012:
                configFile = new SmsConfigFile();
                break;
            case 100013:
                configFile = new DoctorConfigFile();
                break;
            case 100014:
                configFile = new ObterelConfigStore();
                break;
            case 100015:
                configFile = new DesktopAnimConfigFile();
                break;
            case 100016:
                configFile = new SyncRecommendConfigStore();
                break;
            case 100017:
                configFile = new GlobalConfigFile();
                break;
            case 100018:
                configFile = new PhotoParamsConfigFile();
                break;
        }
        return configFile;
    }
}
