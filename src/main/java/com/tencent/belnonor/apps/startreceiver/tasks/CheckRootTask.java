/*
 * Background task whose run body is empty; it returns true from canDiscardIfHaveTaskWaitingForRun.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

public class CheckRootTask extends BgTaskBase {
    
    public CheckRootTask( int statId, Object extra ) {
        super( statId, extra );
    }
    
    @Override
    public void run() {
    }
    
    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
