/*
 * Implements the Worker contract over bind information. start launches a BindInfoRequester that
 * reports through the given Handler, and stop cancels it. isRunning ignores the requester and only
 * checks whether the shared BindInfo holds a non-empty bind key, so it can be true before start or
 * after stop.
 */
package com.tencent.qqpim.account;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpim.sdk.apps.security.BindInfo;
import com.tencent.qqpim.sdk.apps.security.BindInfoRequester;
import com.tencent.belnonor.sdk.contract.Worker;

public class LocalDataModel implements Worker {
    private Context context = null;

    private BindInfoRequester helper;

    public LocalDataModel(Context context) {
        this.context = context;
    }

    @Override
    public boolean isRunning() {
        BindInfo instance = BindInfo.getInstance();
        if (instance.getBindKey() != null && !instance.getBindKey().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void start(Handler handler) {
        helper = new BindInfoRequester();
        helper.requestBindInfoAsync(handler);
    }

    @Override
    public void stop() {
        // If stop is called before start, there is no requester and nothing happens.
        if (helper != null) {
            helper.cancel();
        }
    }
}
