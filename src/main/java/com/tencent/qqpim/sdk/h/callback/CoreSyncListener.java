/*
 * Callback contract implemented by CoreSyncCollector, which turns sync results, progress messages,
 * a session tag and a base time into one performance report.
 */
package com.tencent.qqpim.sdk.h.callback;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.defines.DataSyncResult;

import java.util.List;

public interface CoreSyncListener {
   void recordItems(List<DataSyncResult> results);


    void setBaseTime(long time);



    void onProcessChange(PMessage message);

    void setSessionTag(String sessionTag);

    void reportElapsed(long currentTime);
}
