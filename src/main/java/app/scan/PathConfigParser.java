/*
 * Builds a ScanConfig of directories and file-name patterns to scan. The source is either a config
 * file, read by the inherited parseConfigFile2 as element names mapped to lists of attribute maps,
 * or the built-in static lists. getConfig falls back to defaultScanConfig when the file yields
 * nothing or building throws. buildScanConfig maps the item groups onto ScanConfig fields, and
 * defaultScanConfig turns the static lists into fresh ScanDir objects.
 */
package app.scan;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParserV2;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PathConfigParser extends AbsConfigFileParserV2
{
    private static final String TAG = "c";
    
    /**
     * defaultScanConfig marks every entry in the download, apk and system log lists as recursive
     * and, unless it is an absolute path, sdcard-relative.
     */
    private static List<String> downloadDirs = new ArrayList<String>(Arrays.asList("BaiduNetdisk","kgmusic/download","KuwoMusic/music",
	        "qqmusic/song","netease/cloudmusic/Music","shoujiduoduo/Ring/download","Download","belnonor/download_file",
	    	"belnonor/conversion_download_file","belnonor/apks","QQBrowser/安装包","QQBrowser/其他","QQBrowser/视频","QQBrowser/文档",
	    	"QQBrowser/音乐","UCDownloads","bluetooth","Documents","Music","Android/data/com.xunlei.downloadprovider/files/Download",
	    	"Android/data/com.tencent.karoke/files/localsong","DingTalk","belnonor/pack","/data/data/com.tencent.belnonor/files/contactexport"));
    
    //应用市场apk缓存路径
    private static List<String> apkDirs = new ArrayList<String>(Arrays.asList("baodownload","tencent/tassistant/wifi/apk",
	        "tencent/tassistant/apk","tencent/tassistant/file","Android/data/com.tencent.android.qqdownloader/files/tassistant/apk",
	        "mimarket/files","Android/data/com.xiaomi.market/files/download/apks","hispace/app","Android/data/com.huawei.appmarket/appcache",
	        "Android/data/com.huawei.appmarket/downloadapk","nearmemarket/application","coloros/market/application"));
	        
    //系统日志路径
    private static List<String> systemLogDirs = new ArrayList<String>(Arrays.asList("tbs/file_locks","Android/data","tbslog",
    		"MIUI","com.tencent.wifimanager/WiFiEventLog","TrafficMonitor","sogou","statistic","ColorOS","yymobile",
    		"tencent/tbs_live_log","tencent/TMAssistantSDK","tencent/TPush","tencent/transfer","tencent/voipLog","tencent/WeixinWork",
    		"tencent/wns","tencent/wtlogin","tencent/XG","tencent/QQGallery","tencent/qqimsecure","tencent/QQLiteClean","tencent/QQSec",
    		"tencent/QQSecure","tencent/tassistant","tencent/tbs","tencent/tbs_ audio_ data","tencent/mini","tencent/moa",
    		"tencent/MobileQQ","tencent/msflogs","tencent/mta","tencent/Pangolin","tencent/qalsdklogs","tencent/QQ_ Collection",
    		"tencent/QQ_ Favorite","tencent/alliance_ sdk","tencent/beacon","tencent/blob","tencent/com.tencent.mtt","tencent/com.tencent.qt.qtl",
    		"tencent/imsdkfilecache","tencent/imsdklogs","tencent/imsdkpiccache","tencent/imsdkvideocache","tencent/QQ_Collection","tencent/QQ_Favorite",
    		"tencent/alliance_sdk","tencent/tbs_ live _log","tencent/tbs_audio_data"));
	        
    /**
     * Java regular expressions: the first describes names ending in .log.txt, the second names
     * starting with com. and ending in .zip.
     */
    private static List<String> logFileRegexes = new ArrayList<String>(Arrays.asList(".*\\.log\\.txt","com\\..*\\.zip"));
    
    /**
     * A single pattern whose extensions all sit inside one alternation group, so a new extension
     * goes inside the parentheses.
     */
    private static List<String> documentRegexes = new ArrayList<String>(Arrays.asList(".*\\.(pdf|doc|docx|docm|dotx|dotm|xls|xlsx|xlsm|ppt|pptx|ppsx|potx|txt|csv|key|mp3|wav|wma|aac|ogg|flac|ape|zip|7z|rar|apk|xmind|xmap|dot|rtf|pages|pot|odp|pps|pptm|potm|ppsm|xltx|xlt|xlsb|numbers|tar|gzip|7zip|alac|wv|sketch|psd|dwg|rp|aep|mov|sql|raw|c4d|mmap|qmcflac|bz|vcf)"));

	@Override
	public ConfigResult getConfig(int fileId)
	{
		FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileId);
		
		Map<String, List<Map<String, String>>> cfgMap = parseConfigFile2(fileId);
		// A null or empty map means the file gave nothing, so the defaults are used instead of an
		// empty ScanConfig.
		if(cfgMap == null || cfgMap.size() <= 0)
		{
			return defaultScanConfig();
		}
		
		// Any exception while reading the groups also falls back to the full defaults, never to a
		// partial result.
		try
		{
			return buildScanConfig(cfgMap);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return defaultScanConfig();
		}
	}
	
	private ScanConfig buildScanConfig(Map<String, List<Map<String, String>>> cfgMap)
	{
		ScanConfig scanCfg = new ScanConfig();
		
		List<Map<String, String>> itemList = null;
		// Each group is optional: an absent group leaves its ScanConfig field null with no default
		// filled in, so a file with only item gives null secondaryDirs and null name lists.
		itemList = cfgMap.get("item");
		if(itemList != null)
		{
			scanCfg.primaryDirs = new ArrayList<ScanDir>();
			for(Map<String, String> itemMap : itemList)
			{
				ScanDir scanDir = new ScanDir();
				scanDir.dir = itemMap.get("dir");
				// A missing value, or any value other than "true", gives false for either flag; a
				// missing dir is stored as null.
				scanDir.recursive = Boolean.valueOf(itemMap.get("recursive"));
				scanDir.issdcardRelativePath = Boolean.valueOf(itemMap.get("issdcardrelativelypath"));
				scanCfg.primaryDirs.add(scanDir);
			}
		}
		
		// itemList is reused for each group; item1 fills secondaryDirs with the same per-entry
		// rules as item.
		itemList = cfgMap.get("item1");
		if(itemList != null)
		{
			scanCfg.secondaryDirs = new ArrayList<ScanDir>();
			for(Map<String, String> itemMap : itemList)
			{
				ScanDir scanDir = new ScanDir();
				scanDir.dir = itemMap.get("dir");
				scanDir.recursive = Boolean.valueOf(itemMap.get("recursive"));
				scanDir.issdcardRelativePath = Boolean.valueOf(itemMap.get("issdcardrelativelypath"));
				scanCfg.secondaryDirs.add(scanDir);
			}
		}
		
		itemList = cfgMap.get("item2");
		if(itemList != null)
		{
			scanCfg.primaryNames = new ArrayList<String>();
			for(Map<String, String> itemMap : itemList)
			{
				// Name groups also take their pattern text from the dir attribute, and add null
				// when it is absent.
				scanCfg.primaryNames.add(itemMap.get("dir"));
			}
		}
		
		itemList = cfgMap.get("item3");
		if(itemList != null)
		{
			scanCfg.secondaryNames = new ArrayList<String>();
			for(Map<String, String> itemMap : itemList)
			{
				scanCfg.secondaryNames.add(itemMap.get("dir"));
			}
		}
		
		return scanCfg;
	}
	
	/**
	 * Returns fresh lists and ScanDir objects on each call, copying the static lists so that edits
	 * to the result do not reach them.
	 */
	public static ScanConfig defaultScanConfig()
	{
		ScanConfig scanConfig = new ScanConfig();
		scanConfig.primaryDirs = new ArrayList<ScanDir>();
		for(String dir : downloadDirs)
		{
			ScanDir scanDir = new ScanDir();
			scanDir.dir = dir;
			scanDir.recursive = true;
			// Only entries starting with / count as absolute, so "Download" becomes
			// sdcard-relative while the last downloadDirs entry does not.
			scanDir.issdcardRelativePath = !dir.startsWith("/");
			scanConfig.primaryDirs.add(scanDir);
		}
		
		for(String dir : apkDirs)
		{
			ScanDir scanDir = new ScanDir();
			scanDir.dir = dir;
			scanDir.recursive = true;
			// Apk and log entries skip the / check and are always sdcard-relative, so these lists
			// should hold relative paths only.
			scanDir.issdcardRelativePath = true;
			scanConfig.primaryDirs.add(scanDir);
		}
		
		scanConfig.secondaryDirs = new ArrayList<ScanDir>();
		for(String dir : systemLogDirs)
		{
			ScanDir scanDir = new ScanDir();
			scanDir.dir = dir;
			scanDir.recursive = true;
			scanDir.issdcardRelativePath = true;
			scanConfig.secondaryDirs.add(scanDir);
		}
		
		// primaryDirs holds the download entries first and then the apk entries; the name lists
		// are copies of the two pattern lists.
		scanConfig.primaryNames = new ArrayList<String>(logFileRegexes);
		scanConfig.secondaryNames = new ArrayList<String>(documentRegexes);
		return scanConfig;
	}
}
