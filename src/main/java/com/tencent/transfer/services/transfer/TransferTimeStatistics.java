/*
 * Records how long each data type's transfer phase takes, in static state that all callers share.
 * countState is fed engine state changes: it clears the map when a whole transfer begins, stamps
 * the time when data begins, and stores the elapsed milliseconds for the data type when data ends.
 * generalTime later copies those durations into result objects.
 */
package com.tencent.transfer.services.transfer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransferTimeStatistics
{
    private static long dataBegin = 0;
    private static Map map = new HashMap();
    
    public static int countState(ITransferEngineObsrv.TransEngineStateMsg.ETransEngineState state,
                 ITransferDef.ETransDataType dataType)
    {
        switch(state)
        {
        case ETState_ALL_BEGIN:
            map.clear();
            break;

        case ETSTATE_DATA_BEGIN:
            dataBegin = System.currentTimeMillis();
            break;
            
        case ETSTATE_DATA_END:
            // Elapsed time is measured from the latest data-begin stamp, so a begin must come
            // before each end; for example, begin at 1000 and end at 1350 stores 350. A zero or
            // negative span stores nothing.
            long time = System.currentTimeMillis() - dataBegin;
            if(time > 0)
                map.put(dataType, time);
            break;
        }
        
        return 0;
    }
    
    public static void generalTime(List results)
    {
        if(results == null)
            return;
        
        Iterator it = results.iterator();
        while(it.hasNext())
        {
            ITransferEngineObsrv.TransEngineStateResult result = 
                    (ITransferEngineObsrv.TransEngineStateResult)it.next();
            // A data type with no recorded span gets a time of 0.
            Long time = (Long) map.get(result.dataType);
            if(time == null)
                result.time = 0;
            else
                result.time = time;
        }
    }
}
