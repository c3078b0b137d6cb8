/*
 * Background task that fetches a fixed set of cloud config files. The constructor builds a
 * ConfigRequestEngine around the caller's callback and registers the file ids, so run2 only has to
 * check connectivity and start the request.
 */
package com.tencent.qqpim.cloudconfig;

import com.tencent.qqpim.cloudconfig.request.ConfigRequestEngine;
import com.tencent.qqpim.service.background.task.BackgroundTask;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConfigFileTask extends BackgroundTask {
    
    private static final String TAG = ConfigFileTask.class.getSimpleName();
    
    public ConfigFileTask(ConfigCallback listener) {
        this.listener3 = listener;
        engine = new ConfigRequestEngine(listener3);
        ArrayList<Integer> fileIds = new ArrayList<>();
        // The list is filled before registration because registerConfigFile2 ignores an empty
        // list, which would leave the engine without ids.
        fillFileIds(fileIds);
        engine.registerConfigFile2(fileIds);
    }
    
    /**
     * Clears the list, then adds the seven ids in the order they are handed to the engine.
     */
    private void fillFileIds(List<Integer> fileids) {
        if (fileids == null) {
            fileids = new ArrayList<>();
        }
        fileids.clear();
        fileids.add(100012);
        fileids.add(100013);
        fileids.add(100015);
        fileids.add(100016);
        fileids.add(100014);
        fileids.add(100018);
        fileids.add(100017);
    }
    
    private ConfigRequestEngine engine;
    private ConfigCallback listener3;

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public void onCancel() {
        
    }

    @Override
    public void run2() {
        Logger.i(TAG, "GetConfigFileTask run()");
        // With no network, the callback gets error code 1 and no request is made.
        if (!NetworkUtil.isNetworkAvailable()) {
            Logger.i(TAG, "GetConfigFileTask run() network is not connect");
            if (listener3 != null) {
                listener3.onFailure(1);
            }
            return;
        }
        engine.requestConfigFile2();
    }

}
