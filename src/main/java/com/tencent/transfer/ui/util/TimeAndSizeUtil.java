/*
 * Estimates transfer times from sizes and counts, and formats times, byte sizes and dates for
 * display. The estimates use fixed rates with integer division. timeToString shows only the
 * largest whole unit, with its word taken from a string resource looked up by name.
 */
package com.tencent.transfer.ui.util;

import android.content.Context;

import com.tencent.transfer.tool.ResourceIdUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeAndSizeUtil
{
    
    private final static int SIZE_1024 = 1024;
    private final static int SIZE_1024_1024 = 1024 * 1024;
    /**
     * Number of items counted per second of estimated time in convertEntitySizeToTime.
     */
    private final static int ONE_SECOND_PER_ENTITY = 200;
    
    private final static int HOUR = 3600;
    private final static int MINUTE = 60;
    private final static int SECOND = 1;
    
    /**
     * One unit per whole MiB, cut down: 5,242,880 bytes gives 5, and anything under 1,048,576
     * gives 0.
     */
    public static long convertMediaSizeToTime(long size)
    {
        return size / SIZE_1024_1024;
    }
    
    public static long convertMediaKSizeToTime(long size)
    {
        return size / SIZE_1024;
    }
    
    public static int convertEntitySizeToTime(int entityNum)
    {
        // The added 1 keeps the estimate at least 1 for non-negative counts: 0 and 199 give 1, and
        // 200 gives 2.
        return entityNum / ONE_SECOND_PER_ENTITY + 1;
    }
    
    public static int convertContactPhotoNumToTime(int phoneContactPhotoNum)
    {
        return phoneContactPhotoNum;
    }
    
    /**
     * Remainders are dropped: 3,700 gives 1 hour and 125 gives 2 minutes, while values under 60
     * print as that many seconds.
     */
    public static String timeToString(Context context, int time)
    {
        if((time / HOUR)>0)
        {
            int transfer_pack_hour = ResourceIdUtils.getStringResIDByName(context, "transfer_pack_hour");
            return (time / HOUR) + DialogUtil.getString(context, transfer_pack_hour);
        }
        else if((time / MINUTE)>0)
        {
            int transfer_pack_minute = ResourceIdUtils.getStringResIDByName(context, "transfer_pack_minute");
            return (time / MINUTE) + DialogUtil.getString(context, transfer_pack_minute);
        }
        else
        {
            int transfer_pack_second = ResourceIdUtils.getStringResIDByName(context, "transfer_pack_second");
            return (time/SECOND) + DialogUtil.getString(context, transfer_pack_second);            
        }
    }
    
    public static String convertMediaByteSizeToString(long size)
    {
        if (Math.round((size) >> 30) > 0)
        {
            return String.valueOf(Math.round((size * 10) >> 30) / 10.0f ) + "GB";
        }
        else if (Math.round((size) >> 20) > 0)
        {
            return String.valueOf(Math.round((size * 10) >> 20) / 10.0f ) + "MB";
        }
        else if (Math.round((size) >> 10) > 0)
        {
            return String.valueOf(Math.round((size * 10) >> 10) / 10.0f ) + "KB";
        }
        else
        {
            return String.valueOf(size) + "B";
        }
    }
    
    public static String convertToDate(long time)
    {
        // Formats milliseconds since the epoch as a calendar day in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        return format.format(date);
    }
    
}
