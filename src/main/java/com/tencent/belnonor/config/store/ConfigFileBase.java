package com.tencent.belnonor.config.store;

import android.content.Context;

import java.io.File;

/**
 * 配置文件基类
 */
public abstract class ConfigFileBase {

	/**
	 * 获取云设置配置文件目录
	 * @param context 上下文
	 */
	public String getConfigDir(Context context)
	{
		// The path always ends in a separator, so subclasses append bare file names. For example,
		// a files dir of /data/x/files gives /data/x/files/belnonor/config_file/.
		return context.getFilesDir().getAbsolutePath() + File.separator + "belnonor/config_file/";
	}
	
	/**
	 * 确保文件目录存在
	 * @param context 上下文
	 */
	public void ensureConfigDir( Context context )
	{
		String dir = getConfigDir( context );
		File f = new File(dir);
		// This also covers the path existing as a plain file. In that case mkdirs returns false
		// and no directory is created.
		if (!(f.exists() && f.isDirectory()))
		{
			f.mkdirs();
		}
	}
	
	/**
	 * 获取云设置配置文件临时文件路径
	 * @param context 上下文
	 * @return 云设置配置文件临时文件路径
	 */
	public abstract String getTempFilePath( Context context );
	
	/**
	 * 获取云设置配置文件路径
	 * @param context 上下文
	 * @return 云设置配置文件路径
	 */
	public abstract String getFilePath( Context context );
	
	/**
	 * 获取云设置配置文件临时文件名
	 * @return 云设置配置文件临时文件名
	 */
	public abstract String getTempFileName();
	
	/**
	 * 替换配置文件成新的文件
	 * @param newFile 新下载的配置文件
	 * @param destFile 老的配置文件
	 */
	public abstract void replaceFile( String newFile, String destFile );
	
	/**
	 * 设置临时版本号
	 * @param version 临时版本号
	 */
	public abstract void setTempVersion(int version);
	
	/**
	 * 获取临时版本号
	 * @return 临时版本号
	 */
	public abstract int getTempVersion();
	
	/**
	 * 获取配置文件版本号
	 * @return 配置文件版本号
	 */
	public abstract int getVersion();
	
	/**
	 * 设置配置文件Md5值
	 * @param md5 配置文件Md5值
	 */
	public abstract void setMd5(byte[] md5);
	
	/**
	 * 获取配置文件Md5值
	 * @return 配置文件Md5值
	 */
	public abstract byte[] getMd5();
}
