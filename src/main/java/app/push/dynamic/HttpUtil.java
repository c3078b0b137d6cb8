/*
 * Copies the body of a URL to a local file in 4 KB chunks and returns whether the whole copy
 * finished, reporting any failure through PushDynaManuMgr.
 */
package app.push.dynamic;

import com.tencent.wscl.wslib.platform.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtil
{
    public static boolean downloadFile(String url, String targetPath, int readTimeout, int connectTimeout) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            // Timeouts of zero or less leave the connection's defaults in place.
            if (readTimeout > 0) {
                connection.setReadTimeout(readTimeout);
            }
            if (connectTimeout > 0) {
                connection.setConnectTimeout(connectTimeout);
            }
            inputStream = connection.getInputStream();
            byte[] mByte = new byte[4096];
            // The target is only opened after the connection yields a stream, so a failed
            // connection leaves an existing file untouched. A failure mid-copy leaves a partial
            // file for the caller to delete.
            outputStream = new FileOutputStream(targetPath);
            while (true) {
                int readLength = inputStream.read(mByte);
                if (readLength == -1) {
                    break;
                }
                outputStream.write(mByte, 0, readLength);
            }
            return true;
        } catch (Throwable th) {
            PushDynaManuMgr.getInstance().reportException(th);
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.e("HttpUtil", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    Logger.e("HttpUtil", e2);
                }
            }
        }
    }

}
