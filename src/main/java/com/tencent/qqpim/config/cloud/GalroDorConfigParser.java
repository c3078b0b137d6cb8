/*
 * Reads the cloud config file for a given type and turns its body into a GalroDorConfig. parse
 * gets the file descriptor from ConfigFileFactory, confirms that its path names an existing
 * regular file, and reads it with parseFile while holding a lock on this class. It validates the
 * header with checkHeader only after the lock is released. decompress reads the body as UTF-8
 * key-value text and fills the two fields, and any failed step yields null rather than a partial
 * object.
 */
package com.tencent.qqpim.config.cloud;

import android.content.Context;

import com.tencent.qqpim.config.parse.ConfigParser;
import com.tencent.qqpim.config.model.ConfigEnvelope;
import com.tencent.qqpim.config.model.ConfigFileContent;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileFactory;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.Map;

public class GalroDorConfigParser extends ConfigParser
{
    /**
     * 输出日志时用到的TAG
     */
    private static final String TAG = GalroDorConfigParser.class.getSimpleName();
    
    public GalroDorConfigParser()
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
        ConfigFileContent result = null;
        ConfigFileBase cmdConfigFile = ConfigFileFactory.createConfigFile( fileType );
        
        if (null != cmdConfigFile) 
        {
            String filename = cmdConfigFile.getFilePath( context );
            ConfigFileContent fileContent = null;
            // The class lock covers only the existence check and the read, so two parses through
            // this class never read the file at once. Header checking and decoding run after
            // release.
            synchronized ( GalroDorConfigParser.class ) 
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
            // A failed header check leaves result null, so the body is never decoded.
            if ( checkHeader( cmdConfigFile, header ) ) 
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
    private ConfigFileContent decompress( byte[] data ) 
    {
        GalroDorConfig result = null;
        if (null == data) 
        {
            return result;
        } 
        else 
        {
            result = new GalroDorConfig();
        }
        
        String dataString = null;
        try 
        {
            dataString = new String( data, "UTF-8" );
            Map<String, String> kvs = parseKeyValues( dataString );
            // An empty or unparsable body gives null instead of a config holding default values.
            if (null != kvs && kvs.size() > 0)
            {
                // This replaces the default unconditionally, so an absent galroDorVersion key
                // leaves cmdVersion null.
                result.cmdVersion = kvs.get("galroDorVersion");
                // Boolean.valueOf is true only for "true" in any letter case, and a missing key
                // passes null and yields false.
                result.isHalfLongConnectionOpen = Boolean.valueOf(kvs.get("openSharkNetworkHalfLongConnection" ));
            } 
            else 
            {
                return null;
            }
        } catch ( Exception e ) 
        {
            // Any failure while decoding or parsing reaches the caller as null.
            e.printStackTrace();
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
        boolean result = false;
        File opened = null;
        // A null path returns false, and so does a path naming a directory, because isFile must
        // also hold.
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
