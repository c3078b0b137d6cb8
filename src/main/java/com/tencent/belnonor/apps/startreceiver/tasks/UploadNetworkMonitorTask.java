/*
 * Background task that fetches the NetworkMonitor samples and saves the first two values back
 * through saveSample.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import java.util.List;

import app.recommend2.NetworkMonitor;

public class UploadNetworkMonitorTask extends BgTaskBase {
    
    public UploadNetworkMonitorTask( int statId, Object extra ) {
        super( statId, extra );
    }
    
    @Override
    public void run() {
        List<Long> result = NetworkMonitor.getSamples();
        // Needs at least two samples; a null list or one with fewer entries skips saving entirely.
        if ( result != null && result.size() >= 2 ) {
            NetworkMonitor.saveSample( result.get( 0 ).longValue(), result.get( 1 ).longValue() );
        }
    }
    
    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
