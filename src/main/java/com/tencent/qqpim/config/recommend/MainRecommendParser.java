/*
 * Loads the home-page recommendation config file and validates it into a MainRecommendConfig, and
 * can also write such a config back as text. parse finds the file through ConfigFileFactory,
 * checks that it exists and reads it under a lock on this class, then checks the header and
 * decodes the body. decompress reads the body as UTF-8 key-value pairs and passes the value of the
 * mainrecommend key to parseMainRecommend. That method splits the nested string on "@@" into
 * key=value items with splitKeyValue, fills the fields, and rejects the result unless the time
 * window, entry wording and package name pass their checks. convertToString2 produces the same
 * "@@"-joined format.
 */
package com.tencent.qqpim.config.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpim.config.parse.ConfigParser;
import com.tencent.qqpim.config.model.ConfigEnvelope;
import com.tencent.qqpim.config.model.ConfigFileContent;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileFactory;
import configfile.util.ConfigFileUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 首页推荐类的解析类
 */
public class MainRecommendParser extends ConfigParser
{
    
    /**
     * 输出日志时用到的TAG
     */
    private static final String TAG = MainRecommendParser.class.getSimpleName();
    
    /**
     * 构造函数
     */
    public MainRecommendParser()
    {
    }
    
    /**
     * 解析配置文件
     * 
     * @param context Context
     * @param fileType 配置文件类型
     * @return 解析出来的配置对象
     */
    @Override
    public ConfigFileContent parse( Context context, int fileType) 
    {
        Logger.i(TAG, "parseConfigFile()");
        MainRecommendConfig result = null;
        ConfigFileBase mainRecommendConfigFile = ConfigFileFactory.createConfigFile( fileType );
        // A missing file descriptor is logged before null is returned.
        if ( null == mainRecommendConfigFile ) {
            Logger.i(TAG, "null == fileStorage");
            return null;
        }
        String filename = mainRecommendConfigFile.getFilePath( context );
        ConfigFileContent fileContent;
        // 对头部信息和文件信息进行检查，若出现异常，则返回null
        synchronized ( MainRecommendParser.class )
        {
            // The lock covers only this existence check and the read below, and header checking
            // and decoding happen after release.
            if ( !isConfigFileExist( filename ) )
            {
                return result;
            }
            
            // 根据路径找到对应的文件，并进行解析
            fileContent = parseFile( new File( filename ) );
            if ( null == fileContent )
            {
                return result;
            }
            
        }
        ConfigEnvelope header = fileContent.header;
        // A failed header check leaves result null without decoding the body.
        if ( checkHeader(mainRecommendConfigFile, header) )
        {
            result = decompress( fileContent.body );
        }
        return result;
    }
    
    /**
     * 解析配置文件中的数据内容,若数据不符合格式，则返回null
     * 
     * @param data byte数组的数据
     * @return 解析出来的对象
     */
    private MainRecommendConfig decompress( byte[] data )
    {
        Logger.i(TAG, "parseData()");
        MainRecommendConfig result = null;
        if ( null == data )
        {
            return result;
        }
        
        String dataString;
        try
        {
            dataString = new String( data, "UTF-8" );
            Map<String, String> kvs = parseKeyValues( dataString );
            Logger.i(TAG, "after parseConfigFileBody()");
            // An empty map, or one that failed to parse, gives null.
            if ( null == kvs || kvs.size() <= 0 )
            {
                Logger.i(TAG, "null == bodyKeyValue || bodyKeyValue.size() <= 0");
                return result;
            } else
            {
                // A missing mainrecommend key passes null on, which splitKeyValue turns into a
                // null result, so parse returns null.
                String mainRecommendString = kvs.get( "mainrecommend" );
                Logger.i(TAG, mainRecommendString);
                result = parseMainRecommend( mainRecommendString );
            }
        } catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
        return result;
    }
    
    /**
     * 检查配置文件是否存在
     * 
     * @param filename 文件路径
     * @return 文件存在且是普通文件时返回true
     */
    private boolean isConfigFileExist( String filename )
    {
        boolean result = false;
        Logger.i(TAG, "isConfigFileExest()");
        File opened = null;
        // A null path, a missing path or a directory all give false.
        if ( filename != null )
        {
            opened = new File( filename );
            if ( opened.exists() && opened.isFile() )
            {
                result = true;
                return result;
            }
        }
        return result;
    }
    
    /**
     * 每次写入配置文件时都会将其先转换成String类型再写入文件中。
     * 
     * @param param 要转换的对象
     * @return 转换完成的字符串
     */
    public static String convertToString2( MainRecommendConfig param )
    {
        String result = null;
        Logger.i(TAG, "convertToString()");
        
        // Null input gives null, not an empty string.
        if ( param == null )
        {
            Logger.i(TAG, "null == param");
            return result;
        }
        
        try
        {
            // entryIcon and entryDownloadPage are left out entirely when null, so splitKeyValue
            // never meets an empty value for them. For example, position 3, isRedDotNeeded true
            // and entryIcon null produce
            // "...@@position=3@@entryWording=...@@isRedDotNeeded=true@@..." with no entryIcon
            // item. The last item has no trailing "@@", and other null strings are written as the
            // text null.
            result = "startTime=" + ConfigFileUtil.formatDateTime( param.startTime ) + "@@" + "endTime="
                    + ConfigFileUtil.formatDateTime( param.endTime ) + "@@" + "position=" + param.position + "@@"
                    + "entryWording=" + param.entryWording + "@@"
                    + ( param.entryIcon == null ? "" : "entryIcon=" + param.entryIcon + "@@" )
                    + "isRedDotNeeded=" + param.isRedDotNeeded + "@@"
                    + ( param.entryDownloadPage == null ? "" : "entryDownloadPage=" + param.entryDownloadPage + "@@" )
                    + "isValid=" + param.isValid + "@@" + "packageName=" + param.packageName;
        } catch ( Exception e )
        {
            // If formatting throws, result was never assigned, so null is returned.
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * 将字符串中的key和value类型分割开来存储到一个Map中
     * 
     * @param in
     * @return 根据@@取出key-value，对应存在一个Map里面，若结构不合法的话，返回null
     */
    public static Map<String, String> splitKeyValue( String in )
    {
        Logger.i(TAG, "parseKeyValuePairs()");
        // Null or "" input returns null.
        if ( TextUtils.isEmpty( in ) )
        {
            return null;
        }
        Map<String, String> result = new HashMap<String, String>();
        // trim strips only outer whitespace, so "a=1 @@ b=2" gives the key " b". String.split
        // drops trailing empty pieces, so a trailing "@@" is harmless, but a leading one yields an
        // empty first item that fails the separator check.
        String[] items = ( in.trim() ).split( "@@" );
        String key = null;
        String value = null;
        int seperator = -1;
        for ( int i = 0; i < items.length; i++ )
        {
            if ( null == items[i] )
            {
                // 配置文件的内容中，有其中一条的值为空
                return null;
            }
            seperator = items[i].indexOf( "=" );
            // One bad item rejects the whole input. "a=1@@b=" fails because the "=" in "b=" is its
            // last character, and "=1" fails because the key would be empty.
            if ( seperator == -1 || seperator == 0 || seperator == items[i].length() - 1 )
            {
                // 没有找到分隔符，或者键、值为空
                return null;
            }
            // Only the first "=" separates key from value, so "page=x=y" gives key "page" and
            // value "x=y".
            key = items[i].substring( 0, seperator );
            value = items[i].substring( seperator + 1 );
            if ( null == key || null == value )
            {
                return null;
            }
            // A repeated key keeps the value of its last occurrence.
            result.put( key, value );
        }
        return result;
    }
    
    /**
     * 解析主流广告资源配置文件，获得其中的内容
     * 
     * @param data String型的键值对
     * @return 解析完成的对象
     */
    public static MainRecommendConfig parseMainRecommend( String data )
    {
        Logger.i(TAG, "getMainRecommendConfigParamFromString()");
        MainRecommendConfig result = null;// 创建结果对象
        try
        {
            Map<String, String> kvs;
            // Null from splitKeyValue covers both empty input and any malformed item.
            kvs = splitKeyValue( data );
            if ( null == kvs )
            {
                Logger.i(TAG, "null == keyVal");
                return null;
            } else
                result = new MainRecommendConfig();
            
            Set<Entry<String, String>> entrys = kvs.entrySet();
            String key = null;
            String value = null;
            // Keys not matched below are ignored, and HashMap iteration order does not matter
            // because each key sets only its own field.
            for ( Entry<String, String> iter : entrys )
            {
                key = iter.getKey();
                value = iter.getValue();
                if ( TextUtils.isEmpty( key ) || TextUtils.isEmpty( value ) )
                {
                    continue;
                }
                if ( key.equals( "startTime" ) )
                {
                    Logger.i(TAG, "startTime:" + ConfigFileUtil.parseDateTimeToMillis( value ) );
                    result.startTime = ConfigFileUtil.parseDateTimeToMillis( value );
                } else if ( key.equals( "endTime" ) )
                {
                    Logger.i(TAG, "endTime:" + ConfigFileUtil.parseDateTimeToMillis( value ) );
                    result.endTime = ConfigFileUtil.parseDateTimeToMillis( value );
                } else if ( key.equals( "position" ) )
                {
                    // parseInt runs first in the log line, so a non-numeric position such as "2x"
                    // throws there and the whole parse returns null.
                    Logger.i(TAG, "position:" + Integer.parseInt( value ) );
                    result.position = Integer.parseInt( value );
                } else if ( key.equals( "entryWording" ) )
                {
                    Logger.i(TAG, "entryWording:" + value );
                    result.entryWording = value;
                } else if ( key.equals( "entryIcon" ) )
                {
                    Logger.i(TAG, "entryIcon:" + value );
                    result.entryIcon = value;
                } else if ( key.equals( "isRedDotNeeded" ) )
                {
                    Logger.i(TAG, "isRedDotNeeded:" + value );
                    // Only the exact lowercase "true" sets the flag, so "True" or "1" give false;
                    // isValid below follows the same rule.
                    if ( value.equals( "true" ) )
                    {
                        result.isRedDotNeeded = true;
                    } else
                    {
                        result.isRedDotNeeded = false;
                    }
                } else if ( key.equals( "entryDownloadPage" ) )
                {
                    Logger.i(TAG, "entryDownloadPage:" + value );
                    result.entryDownloadPage = value;
                } else if ( key.equals( "isValid" ) )
                {
                    Logger.i(TAG, "isValid:" + value );
                    if ( value.equals( "true" ) )
                    {
                        result.isValid = true;
                    } else
                    {
                        result.isValid = false;
                    }
                } else if ( key.equals( "packageName" ) )
                {
                    Logger.i(TAG, "packageName:" + value );
                    result.packageName = value;
                }
            }
            // 检查参数的合法性，目前主要检查开始时间，保证开始日期小于结束日期
            if ( result.startTime >= result.endTime )
            {
                Logger.i(TAG, "invalid startTime & endTime");
                Logger.i(TAG, "startTime is " + result.startTime );
                Logger.i(TAG, "endTime is " + result.endTime );
                return null;
            }
            
            // 检查entryWording
            if ( result.entryWording == null )
            {
                Logger.i(TAG, "invalid entryWording");
                return null;
            } // 检验entryWording的长度在1到8个字符之间
            else if ( result.entryWording.length() > 8 || result.entryWording.length() <= 0 )
            {
                Logger.i(TAG, "entryWording length is " + result.entryWording.length() );
                return null;
            }
            
            // 检验packageName
            if ( result.packageName == null || result.packageName.equals( "" ) )
            {
                Logger.i(TAG, "param.packageName is null!");
                return null;
            }
            
        } catch ( Exception e )
        {
            // Number format errors and any other exception end here and return null.
            e.printStackTrace();
            return null;
        }
        return result;
    }
    

}
