package app.scan;

import app.config2.ConfigResult;

import java.util.List;

/**
 * Any list stays null when its item key is absent from the parsed file.
 */
public class ScanConfig extends ConfigResult
{
	/** 配置项 item，默认为下载目录及应用市场 apk 目录 */
	public List<ScanDir> primaryDirs;
	
	/** 配置项 item2，默认为日志文件名正则 */
	public List<String> primaryNames;
	
	/** 配置项 item1，默认为日志目录 */
	public List<ScanDir> secondaryDirs;
	
	/** 配置项 item3，默认为文档类文件名正则 */
	public List<String> secondaryNames;
}
