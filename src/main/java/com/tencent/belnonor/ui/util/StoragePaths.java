/*
 * Picks the base directory for app files: the external storage root plus the app folder when
 * external storage is mounted and has room, otherwise the internal files directory plus the same
 * folder. Room means at least writeData.length free bytes, or 1 MiB when writeData is null. The
 * check runs on every call, so the result can change between calls; the directory itself is never
 * created here.
 */
package com.tencent.belnonor.ui.util;

import android.os.Environment;

import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.wscl.wslib.platform.FileUtils;

/**
 * 存储路径定义类
 *
 */
public class StoragePaths
{
    /**
     * 获取QQPIM专用文件夹路径。
     *
     * @param writeData 真实要写入的数据，计算外置SD卡剩余空间是否足够。如果为null，按1M来计算剩余空间是否足够。
     */
    public static String getAppDir( byte[] writeData )
    {
        final String BELNONOR_FOLDER = "/.belnonor/"; //QQPIM文件目录名称

        // 先判断外置SD卡是否存在，在判断剩余空间是否够用
        boolean useExternalSD = StorageUtil.isExternalStorageMounted() ? true : false;
        boolean available;
        if ( writeData == null )
        {
            // Example: with writeData null and 800 KB free, 1048576 exceeds the free space, so the
            // internal directory is used.
            available = ( 1048576L <= StorageUtil.getAvailableExternalStorage() );
        }
        else
        {
            // 要检查外置SD卡空间够不够写入writeData
            available = ( (long) writeData.length <= StorageUtil.getAvailableExternalStorage() );
        }
        useExternalSD = useExternalSD && available;

        String dir;
        if ( useExternalSD )
        {
            dir = Environment.getExternalStorageDirectory().getPath() + BELNONOR_FOLDER;
        }
        else
        {
            dir = FileUtils.getInternalFilesDir() + BELNONOR_FOLDER; // 放到内部路径下
        }

        return dir;
    }

    /**
     * 获取QQPIM专用文件夹路径
     */
    public static String getAppDir( )
    {
        return getAppDir( null ); // 传null，按1M来检查外置SD卡剩余空间
    }

    /**
     * 获取市场软件信息缓存的文件夹
     */
    public static String getMarketSoftDir( )
    {
        // The base path ends with a slash, so the subfolder name is appended directly.
        return getAppDir( ) + "marketSoft/";
    }
}
