/*
 * Reads the local config file for a given type and decodes its body into a DoctorConfigData. parse
 * gets the file descriptor from ConfigFileFactory, confirms that the path names an existing
 * regular file, and reads it with parseFile while holding the DoctorConfigFile class lock. It then
 * checks the header and calls decompress only on success. decompress reads the body as UTF-8
 * key-value text, converts the two date keys to milliseconds when present and reads seven more
 * keys, and a missing or malformed integer key discards the whole result.
 */
package com.tencent.qqpim.config.local;

import android.content.Context;

import com.tencent.qqpim.config.parse.ConfigParser;
import com.tencent.qqpim.config.model.ConfigEnvelope;
import com.tencent.qqpim.config.model.ConfigFileContent;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileFactory;
import com.tencent.belnonor.config.store.DoctorConfigFile;
import configfile.util.ConfigFileUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 本地配置文件的解析类
 */
public class LocalConfigParser extends ConfigParser
{

    /**
     * 输出日志时用到的TAG
     */
    private static final String TAG = LocalConfigParser.class.getSimpleName();
    
    public LocalConfigParser()
    {
        
    }
    
    /**
     * 解析配置文件
     * 
     * @param context
     * @param fileType 配置文件类型
     * @return 解析出来的配置对象
     */
    @Override
    public ConfigFileContent parse( Context context, int fileType) 
    {
        Logger.i(TAG, "parseConfigFile()");
        DoctorConfigData result = null;
        ConfigFileBase doctorConfigFile = ConfigFileFactory.createConfigFile( fileType );
        
        if (null != doctorConfigFile) 
        {
            String filename = doctorConfigFile.getFilePath( context );
            ConfigFileContent fileContent;
            // The lock is held only for the existence check and the read, and header checking and
            // decoding run after release.
            synchronized ( DoctorConfigFile.class ) 
            {
                if ( !splitKeyValue( filename ) ) 
                {
                    return result;
                }
                fileContent = parseFile( new File( filename ) );
                if ( null == fileContent ) 
                {
                    return result;
                }
            }

            ConfigEnvelope header = fileContent.header;
            // If the header check fails, result stays null and the body is ignored.
            if ( checkHeader( doctorConfigFile, header ) ) 
            {
                result = decompress( fileContent.body);
            }
        }
        return result;
    }
    
    /**
     * 解析配置文件中的数据
     * @param data
     * @return
     */
    private DoctorConfigData decompress( byte[] data ) 
    {
        // A null body returns null before any object is built.
        DoctorConfigData result = null;
        if (null == data) 
        {
            return result;
        } 
        else 
        {
            result = new DoctorConfigData();
        }
        
        
        
        String dataString = null;
        try {
            dataString = new String( data, "UTF-8" );
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        Map<String, String> kvs = parseKeyValues( dataString );
        if (null != kvs && kvs.size() > 0)
        {
            String time = kvs.get( "startTime" );
            // An absent date key leaves its field untouched rather than failing the parse.
            if ( time != null )
            {
                // This call sits outside any try block, so anything it throws leaves decompress
                // and parse uncaught.
                result.startTime = ConfigFileUtil.parseDateToMillis( time );
            }
            
            time = kvs.get( "endTime" );
            if ( time != null )
            {
                result.endTime  = ConfigFileUtil.parseDateToMillis( time );
            }
            
            // Integer.parseInt throws NumberFormatException on null as well as on text such as
            // "12a". So a missing selmeVioStandTime, noTidyTipsTimeInterval or
            // noChangeSyncTimeInterval key ends here with null, while the string keys may come
            // back null without error.
            try
            {
            result.selmeVioStandTime = Integer.parseInt( kvs.get( "selmeVioStandTime" ) );
            result.selmeVioWording = kvs.get( "selmeVioWording" );
            result.selmeVioBtnWording = kvs.get( "selmeVioBtnWording" );
            result.noTidyTipsTimeInterval = Integer.parseInt( kvs.get( "noTidyTipsTimeInterval" ) );
            result.noTidyTips1 = kvs.get( "noTidyTips1" );
            result.noTidyTips2 = kvs.get( "noTidyTips2" );
            result.noChangeSyncTimeInterval = Integer.parseInt( kvs.get( "noChangeSyncTimeInterval" ) );
            }
            catch ( NumberFormatException e )
            {
                e.printStackTrace();
                return null;
            }
            
        } 
        else 
        {
            // An empty key-value map yields null, not an object with defaults.
            return null;
        }

        return result;
        
    }
    
    
    
    
    
    /**
     * 检查配置文件是否存在
     * 
     * @param filename 配置文件路径
     * @return 文件存在且是普通文件时返回true
     */
    private boolean splitKeyValue(String filename) 
    {
        // Returns false for a null path or for a path that does not name an existing regular file.
        boolean result = false;
        File opened = null;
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
    
}
