/*
 * Holds fixed storage paths, separators, service addresses and numeric code enums for the transfer
 * tool. The SD card paths all derive from SDCARD_DIR, which is resolved once when the class is
 * first loaded. Each enum pairs its constants with an explicit integer that getIndex returns.
 */
package com.tencent.transfer.tool;

import android.os.Environment;

import java.io.File;

/**
 * 该类主要记录一些手机SD卡中的目录、日志文件路径以及URL地址等常量。
 * 
 * @class Constant
 */
public class Constant
{

    public Constant()
    {

    }

    //-------------------------------------------------------------------------------------
    // 手机系统里面异常信息文件，在手机的SD卡中的目录
    // 注意：字符串后面必需加"File.separator"!!!
    //-------------------------------------------------------------------------------------

    // config文件名
    public static final String CONFIG_FILE_NAME = "SettingInfo";
    /**
     * Computed once at class initialization from the external storage root. Each directory
     * constant ends with File.separator, so callers can append a file name directly, e.g.
     * SDCARD_LOGCAT_DIR + "a.txt".
     */
    public static final String SDCARD_DIR = Environment.getExternalStorageDirectory()
            + File.separator + "vendor" + File.separator + "transfer" + File.separator;

    // logcat
    public static final String SDCARD_LOGCAT_DIR = SDCARD_DIR + "log" + File.separator;

    //软件缓存目录
    public static final String SDCARD_SOFTWARE_DIR = SDCARD_DIR + "software" + File.separator;

    //音乐文件存储目录
    public static final String SDCARD_MUSIC_DIR = SDCARD_DIR + "music" + File.separator;

    // 本地数据备份文件目录
    public static final String SDCARD_LOCAL_DATA_DIR = SDCARD_DIR + "localdata" + File.separator;

    // 缩略图存储目录
    public static final String SDCARD_THUMBNAIL_DIR = SDCARD_DIR + "thumbnail" + File.separator;
    
    
    // 加密后的日志路径
    public static final String ENCRYPTION_LOGCAT_FILE = "/data/data/com.tencent.transfer/files/log/a/";
    
    // 加密后将要上传的日志路径
    public static final String ENCRYPTION_LOGCAT_FILE_UPLOAD = "/data/data/com.tencent.transfer/files/log/b/";

    // 分隔符
    public static final String SEPARATOR = "|";

    // 链接符“:”
    public static final String LINK = ":";
    
    // 帮助与反馈URL
    public static final String SUPPORT_URL = "http://support.example/g/s?aid=wapsupport&fid=989";

    public static final String DOWNLOAD_URL = "http://download.example/j/h";
    

    // 来源平台
    public enum PLATFORM_VALUE {

        /**
         * The code is passed to the constructor and stored in index rather than taken from the
         * ordinal, so the numbers getIndex returns do not depend on declaration order.
         */
        PLATFORM_ANDROID(0), PLATFORM_IOS(1), PLATFORM_WINDOWPHONE(2);

        private int index;

        private PLATFORM_VALUE(int index) {

            this.index = index;
        }

        public int getIndex() {

            return index;
        }
    }

    // 1 wifi; 2 2g; 3 3g; 4 pc; 5 4g
    public enum NET_TYPE_VALUE {

        /**
         * Zero stands for an unknown network and is not in the list above; the other codes match
         * that list, with pc at 4 and 4g at 5.
         */
        NET_TYPE_UNKNOW(0),
        NET_TYPE_WIFI(1),
        NET_TYPE_2G(2),
        NET_TYPE_3G(3),
        NET_TYPE_PC(4),
        NET_TYPE_4G(5);

        private int index;

        private NET_TYPE_VALUE(int index) {

            this.index = index;
        }

        public int getIndex() {

            return index;
        }
    }
  
    // wifi的加密方式值
    public enum ENCRYPTION_VALUE {

    	/**
    	 * The codes run 0 to 3 from open system to WPA2, and getIndex returns them.
    	 */
    	WIFI_OPEN_SYSTEM(0), WIFI_WEP(1), WIFI_WPA(2), WIFI_WPA2(3);

        private int index;

        private ENCRYPTION_VALUE(int index) {

            this.index = index;
        }

        public int getIndex() {

            return index;
        }
    }
}
