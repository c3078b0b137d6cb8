// Stand-in for the secure-download SDK's in-memory DownloadStateStore: the per-download statistics
// (start time, progress samples, peak, outcome) of one download run, kept by key.
package com.tencent.securedownload.sdk.download2;

import com.tencent.securedownload.sdk.api.DownloadStateStore;
import com.tencent.securedownload.sdk.model.DownloadState;

import java.util.HashMap;
import java.util.Map;

public class MemoryStateStore implements DownloadStateStore {

    private final Map<String, DownloadState> states = new HashMap<String, DownloadState>();

    private synchronized DownloadState stateOf(String key) {
        DownloadState state = states.get(key);
        if (state == null) {
            state = new DownloadState();
            states.put(key, state);
        }
        return state;
    }

    @Override
    public synchronized void recordSpeed(String key, int percent) {
        DownloadState state = stateOf(key);
        state.speedSamples.add(percent);
        if (percent > state.peakSpeed) {
            state.peakSpeed = percent;
        }
    }

    @Override
    public synchronized void updateProgress(String key, boolean success) {
        stateOf(key).progress = success;
    }

    @Override
    public synchronized void setTotalBytes(String key, long startTime) {
        stateOf(key).totalBytes = startTime;
    }

    @Override
    public synchronized DownloadState getState(String key) {
        return states.get(key);
    }

    @Override
    public synchronized void clearStates() {
        states.clear();
    }
}
