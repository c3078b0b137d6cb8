/*
 * Checks whether an IP address answers within one second, either blocking the caller or on a new
 * thread that hands the result to an optional listener. The reconnect classes use only the
 * blocking check and pass no listener.
 */
package com.tencent.transfer.apps.reconnect;

import com.tencent.wscl.common.util.LogUtil;

import java.net.InetAddress;

class IpTestConnect {
    private final static String TAG = "IpTestConnect";

    private final static int TIME_OUT_IN_MS = 1000;

    private IpTestConnectListener listener;

    IpTestConnect(IpTestConnectListener listener) {
        this.listener = listener;
    }

    public void isReachableAsync(final String ip) {
        if (null == ip) {
            // A null address reports false at once, on the caller's thread.
            notifyListener(false);
        } else {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the new thread, so the listener is called off the caller's thread.
                    final boolean result = isReachableSycn(ip);
                    notifyListener(result);
                }
            });
            thread.start();
        }
    }

    boolean isReachableSycn(String ip) {
        boolean reachableResult = false;
        try {
            LogUtil.i(TAG, "ip is " + ip);
            reachableResult = InetAddress.getByName(ip).isReachable(TIME_OUT_IN_MS);
            LogUtil.i(TAG, "isReach is " + reachableResult);
        } catch (final Exception ex) {
            LogUtil.e(TAG, ex.toString());
        }
        return reachableResult;
    }

    final void notifyListener(boolean result) {
        if (null != listener) {
            listener.IpTestConncetResult(result);
        }
    }

    interface IpTestConnectListener {
        void IpTestConncetResult(boolean isConnect);
    }
}
