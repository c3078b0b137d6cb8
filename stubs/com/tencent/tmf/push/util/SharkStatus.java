// Stand-in for com.tencent.tmf.push.util.SharkStatus of the TMF push SDK (not served by any
// registry): whether the SDK's shark (network) channel is up. The stand-in never brings it up.
package com.tencent.tmf.push.util;

public class SharkStatus {

    public static boolean isReady() {
        return false;
    }
}
