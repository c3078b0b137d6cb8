/*
 * Holds one SoftDelOperator per wrapper and forwards deletion requests to it unchanged, returning
 * its code: the server's retCode, or -1 on failure.
 */
package com.tencent.belnonor.sdk.apps.backup2;

import java.util.ArrayList;

import app.jce.RecoverAppEntry;

public class SoftDelOperatorWrapper {
    private SoftDelOperator operator = null;

    public SoftDelOperatorWrapper() {
        operator = new SoftDelOperator();
    }

    /**
     * 请求手机端软件删除
     * 
     * @param guid
     * @param reqList
     * @param token
     * @param channel
     * @return
     */
    public int requestSoftDel(String guid, ArrayList<RecoverAppEntry> reqList, String token,
            String channel) {
        return operator.requestSoftDel(guid, reqList, token, channel);
    }
}
