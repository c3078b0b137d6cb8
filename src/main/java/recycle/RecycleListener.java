/*
 * One-method callback through which recycle logic hands each outcome over as a PMessage.
 */
package recycle;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

public interface RecycleListener {

    void notifyRecycleLogicResult(PMessage result);

}
