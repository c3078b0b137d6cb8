/*
 * One callback reporting whether opening the sender's hotspot succeeded or failed.
 */
package com.tencent.transfer.apps.matching;

public interface ISenderMatchListener {

    void openApResult(boolean success);
    
}
