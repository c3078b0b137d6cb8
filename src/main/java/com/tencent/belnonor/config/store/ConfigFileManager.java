/*
 * Holds one config file object per requested id, created through ConfigFileFactory in the
 * constructor, and hands them out by id to CloudConfigFetcher.
 */
package com.tencent.belnonor.config.store;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigFileManager {

	/**
	 * Stays null for a null or empty id list; unknown ids map to null values, and duplicate ids
	 * keep a single entry.
	 */
	private Map<Integer, ConfigFileBase> configFiles = null;
	
	/**
	 * 构造方法
	 */
	public ConfigFileManager( List<Integer> fileIds )
	{
	    if (fileIds != null && fileIds.size() > 0)
        {
	        configFiles = new HashMap<Integer, ConfigFileBase>();
            for (Integer fileId : fileIds)
            {
                ConfigFileBase configFile = ConfigFileFactory.createConfigFile(fileId.intValue());
                configFiles.put(Integer.valueOf(fileId), configFile);
            }
        }
	}
	
	/**
	 * 根据文件Id获取对应的配置文件中介者
	 * @param fileid 配置文件Id
	 * @return 对应的配置文件中介者
	 */
	public ConfigFileBase getConfigFile ( int fileid )
	{
		return configFiles == null ? null : configFiles.get(Integer.valueOf(fileid));
	}
}
