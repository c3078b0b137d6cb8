/*
 * Sorts a URL into one of four codes by host and path, failing closed: anything empty, unparseable
 * or without a host counts as 2.
 */
package app.ui.util;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlType
{
    /**
     * 检查Url类型
     * 
     * @param url url
     * @return 1代表正常外援，2代表违法外链，3代表刷客地址，4代表活动分享（单独处理）
     */
    public static final int checkUrlType(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return 2;
        }
        
        try
        {
            URI miUri = new URI(url);
            String host = miUri.getHost();
            if (TextUtils.isEmpty(host))
            {
                return 2;
            }
            
            // Only these two hosts are checked further; any other valid host is 1. Here an empty
            // path gives 1, a /y/g/ prefix 3 and exactly /t 4, e.g. web.example/t is 4 but
            // web.example/t/x is 2.
            if (host.equals("link.example") || host.equals("web.example"))
            {
                String path = miUri.getPath();
                if (TextUtils.isEmpty(path))
                {
                    return 1;
                }
                
                if (path.startsWith("/y/g/"))// 处理特殊情况
                {
                    return 3;
                }
                
                if (path.equals("/t"))
                {
                    return 4;
                }
                
                return 2;
            }
            
            return 1;
        }
        catch (URISyntaxException ex)
        {
            // A syntax error is only logged and falls through to 2.
            FileLog.logError("UrlType", "isUriValid():" + ex.toString());
        }
        return 2;
    }
}
