package com.tencent.transfer.ui.util;

import java.util.ArrayList;
import java.util.List;

public class ObterelUiSizeUtil
{
    /**
     * Each unit that fits adds a pair: the scaled second value and the first
     * value with its unit. The kilobyte pair is always added last.
     */
    public static final List convertSizeKiloByteToString(long sizeUsed, long sizeFree) 
    {
        // A used value in the gigabyte range also passes the megabyte check, so the list grows to
        // six entries in GB, MB, KB order.
        List ret = new ArrayList(2);
        if (Math.round((sizeUsed) >> 20) > 0)
        {
            // The free value is scaled to the unit chosen by the used value, even when it is below
            // one unit.
            ret.add(String.valueOf(Math.round((sizeFree * 10) >> 20) / 10.0f));
            ret.add(String.valueOf(Math.round((sizeUsed * 10) >> 20) / 10.0f) + "GB");
        }
        
        if (Math.round((sizeUsed) >> 10) > 0)
        {
            ret.add(String.valueOf(Math.round((sizeFree * 10) >> 10) / 10.0f));
            ret.add(String.valueOf(Math.round((sizeUsed * 10) >> 10) / 10.0f) + "MB");
        }
        ret.add("" + sizeFree);
        ret.add(sizeUsed + "KB");
        
        return ret;
    }
    
}
