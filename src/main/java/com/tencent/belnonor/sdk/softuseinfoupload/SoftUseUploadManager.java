/*
 * Static entry point that gates and triggers uploads through one registered UploadDelegate.
 * uploadIfAllowed requires an available network, the default option enabled, and a time outside
 * FlowControl's night window. Only then does it run UsageReportRunner and flush. triggerUpload and
 * uploadImmediately skip those checks. With no delegate set, flushes do nothing and checkFeature
 * returns 2.
 */
package com.tencent.belnonor.sdk.softuseinfoupload;

import network.NetworkChecker;

import app.AppContext;
import app.device.ConfigFacade;
import app.usage.UsageReportRunner;

import com.tencent.belnonor.sdk.softuseinfoupload.flowcontrol.FlowControl;
import com.tencent.wscl.wslib.platform.FileLog;

public class SoftUseUploadManager {
    private static UploadDelegate delegate;

    public static void setDelegate(UploadDelegate delegate) {
        SoftUseUploadManager.delegate = delegate;
    }

    public static void uploadIfAllowed() {
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            return;
        }
        if(!ConfigFacade.isDefaultOptionEnabled()){
            return;
        }

        if (FlowControl.isInNightWindow()) {
            return;
        }
        UsageReportRunner.runAll();
        triggerUpload();
    }


    public static void triggerUpload() {
        if(delegate!=null){
            delegate.flush();
        }
    }

    public static int checkFeature(String tag, String key) {
        if(delegate!=null) {
            return delegate.evaluate(tag, key);
        }
        return 2;
    }

    public static void uploadImmediately() {
        FileLog.logInfo("SoftUseUpload", "uploadImmediately()");

        triggerUpload();
    }

}
