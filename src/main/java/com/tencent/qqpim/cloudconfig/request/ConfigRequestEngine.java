/*
 * Bridges a ConfigCallback to a ConfigFileEngine. registerConfigFile2 must be called before
 * requestConfigFile2, which builds a new engine from the stored ids on every call and starts it.
 * Results return here, and a success first runs the strategy that ConfigFactory creates for that
 * file id.
 */
package com.tencent.qqpim.cloudconfig.request;

import com.tencent.qqpim.cloudconfig.ConfigCallback;
import com.tencent.qqpim.cloudconfig.protocol.ConfigFileEngine;
import com.tencent.qqpim.config.registry.ConfigFactory;
import com.tencent.qqpim.config.registry.ConfigStrategy;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class ConfigRequestEngine implements ConfigRequestListener {
    
    private static String TAG = ConfigRequestEngine.class.getSimpleName();
    
    public ConfigRequestEngine(ConfigCallback listener2) {
        this.listener2 = listener2;
    }

    private ConfigCallback listener2;
    
    public void registerConfigFile2(List<Integer> datas) {
        Logger.d(TAG, "registerConfigFile()");
        // A null or empty list is ignored, and any earlier ids are kept.
        if (datas != null && datas.size() > 0) {
            fileIds = datas;
        }
    }
    
    private List<Integer> fileIds = null;
    
    private ConfigFileEngine engine;
    
    public void requestConfigFile2() {
        Logger.d(TAG, "requestConfigFile()");
        engine = new ConfigFileEngine(fileIds, ConfigRequestEngine.this);
        engine.fetchConfig();
    }

    @Override
    public void onSuccess(int fileId) {
        Logger.d(TAG, "fileId = " + fileId);
        // If there is no strategy for the id, nothing runs, but the callback is still told of the
        // success.
        ConfigStrategy newOperator = ConfigFactory.create(fileId);
        if (newOperator != null) {
            newOperator.execute();
        }
        
        if (listener2 != null) {
            listener2.onSuccess(fileId);
        }
    }

    @Override
    public void onError(int fileId, int errorCode) {
        Logger.d(TAG, "errorCode = " + errorCode);
        if (listener2 != null) {
            // Only the error code is passed on; the file id, which is -1 for request-level errors,
            // is dropped.
            listener2.onFailure(errorCode);
        }
    }

}
