// Stand-in for the transfer server's channel report (install statistics for the maker's server,
// which cannot be had, and whose request is not in the tree): nothing is sent.
package com.tencent.transfer.apps.serverinteract;

import com.tencent.transfer.tool.ReleaseUtil;
import com.tencent.wscl.common.util.LogUtil;

public class ChannelReportInteract {

    private static final String TAG = "ChannelReportInteract";

    public void sendSoftChannel() {
        LogUtil.i(TAG, "sendSoftChannel() channel " + ReleaseUtil.getChannel() + " not reported");
    }
}
