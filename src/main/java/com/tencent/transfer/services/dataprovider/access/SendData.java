package com.tencent.transfer.services.dataprovider.access;

/**
 * What a data provider hands to the transfer engine on a read: the data of one batch (as the
 * ProviderData that the protocol service packs) and the status of the read.
 */
public class SendData extends ProviderData {

    private ResultStatus resultStatus;

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }
}
