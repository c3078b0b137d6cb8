package com.tencent.transfer.services.transfer.sub;

/**
 * 附加参数
 */
public class ProtocolArgs {
    /**
     * Extra sequence numbers carried by a ProtocolCommand. Both stay 0 until set, so 0 cannot be
     * told apart from unset.
     */
    private int reSendSeqNo = 0;
    private int getStuffSeqNo = 0;

    /**
     * @return the reSendSeqNo
     */
    public int getReSendSeqNo() {
        return reSendSeqNo;
    }

    /**
     * @param reSendSeqNo the reSendSeqNo to set
     */
    public void setReSendSeqNo(int reSendSeqNo) {
        this.reSendSeqNo = reSendSeqNo;
    }

    /**
     * @return the getStuffSeqNo
     */
    public int getGetStuffSeqNo() {
        return getStuffSeqNo;
    }

    /**
     * @param getStuffSeqNo the getStuffSeqNo to set
     */
    public void setGetStuffSeqNo(int getStuffSeqNo) {
        this.getStuffSeqNo = getStuffSeqNo;
    }

}
