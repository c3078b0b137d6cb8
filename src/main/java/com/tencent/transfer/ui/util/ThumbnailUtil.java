/*
 * Caches bitmaps on storage under a name made from the MD5 hex of their URL, so saveThumbnail and
 * getThumbnail reach the same file for the same string. Saving creates the directory and file as
 * needed, writes the bitmap as PNG and deletes the file when the write fails. Reading returns null
 * when no file exists for that URL.
 */
package com.tencent.transfer.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.transfer.tool.Constant;
import app.util.Md5Utils;
import com.tencent.wscl.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ThumbnailUtil
{    
    private final static String TAG = "ThumbnailUtil";
    
    /**
     * File names are this value with the hash appended directly and no separator added, so it must
     * end with one for the files to sit inside the directory that saveThumbnail creates.
     */
    private static String thumbnailPath=Constant.SDCARD_THUMBNAIL_DIR;
    
    public static Bitmap getThumbnail(String uri)
    {
        Bitmap bitmap = null;
        String fileName = thumbnailPath;
        fileName += Md5Utils.md5Hex(uri);
        File file = new File(fileName);
        if(!file.exists())
        {
            return bitmap;
        }
        // A file that exists but can't be decoded also gives null.
        bitmap = BitmapFactory.decodeFile(fileName);
        return bitmap;
    }
    
    public static void saveThumbnail(String url,Bitmap thumbnail)
    { 
        File file = new File(thumbnailPath);
        if(!file.exists())
        {
            // If the directory can't be made, the method logs and returns without writing
            // anything.
            boolean isDirCreateSuccess = file.mkdirs();  
            if(!isDirCreateSuccess)
            {
                LogUtil.e(TAG, "isDirCreateSuccess fail");
                return;
            }
        }
        String fileName = thumbnailPath;
        fileName += Md5Utils.md5Hex(url);
        file = new File(fileName);
        if(!file.exists())
        {
            try
            {
                boolean isFileCreateSuccess = file.createNewFile();
                // False means the name already exists by the time of this call, and the method
                // then returns and leaves that file as it is.
                if(!isFileCreateSuccess)
                {
                    return;
                }
            }
            catch (IOException e)
            {
                LogUtil.e(TAG, "isFileCreateSuccess fail");
                return;
            }
        }
        OutputStream outputStream = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            // PNG is lossless, so the quality argument has no effect; a null thumbnail throws at
            // this call, and that exception is not caught here.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 0,baos);
            byte[] buffer = baos.toByteArray();
            // Overwrite mode: if a file for this url already exists, the new bytes replace
            // its current content.
            outputStream = new FileOutputStream(file,false);
            outputStream.write(buffer,0,buffer.length);
        }
        catch (FileNotFoundException e)
        {
            LogUtil.e(TAG, "saveThumbnail transfer_error" + e.getMessage());
            // Removing the partly written file keeps getThumbnail from finding a broken image
            // under this name.
            file.delete();
        }
        catch (IOException e)
        {
            LogUtil.e(TAG, "saveThumbnail transfer_error" + e.getMessage());
            file.delete();
        }
        finally
        {
            try
            {
                if(outputStream!=null)
                {
                    outputStream.close();
                    outputStream=null;
                }
            }
            catch (IOException e)
            {
                LogUtil.e(TAG, "outputStream close transfer_error" + e.getMessage());
            }
        }
    }
}
