package com.tencent.transfer.services.transfer.sub;

import com.tencent.transfer.services.transfer.command.ITCommandDef.ETCommand;
import com.tencent.transfer.services.transfer.sub.ISubModelProtocol.PROTOCOL_STATUS_CODE;

/**
 * 协议命令包类
 */
public class ProtocolCommand {
    /**
     * Command, status code and args start as null, and their getters return null until set.
     * mLastError starts at -1 and syncType at 0.
     */
    private ETCommand mCommand;// 命令
    private PROTOCOL_STATUS_CODE mStatusCode;// 状态码
    private int mLastError = -1;// 错误码
    private int syncType = 0;// 同步类型
    /**
     * Null unless setArgs was called, so check getArgs before reading sequence numbers from it.
     */
    private ProtocolArgs args;// 附加参数

    public ProtocolCommand() {
    }

    /**
     * @return the mCommand
     */
    public ETCommand getmCommand() {
        return mCommand;
    }

    /**
     * @param mCommand the mCommand to set
     */
    public void setmCommand(ETCommand mCommand) {
        this.mCommand = mCommand;
    }

    /**
     * @return the mStatusCode
     */
    public PROTOCOL_STATUS_CODE getmStatusCode() {
        return mStatusCode;
    }

    /**
     * @param mStatusCode the mStatusCode to set
     */
    public void setmStatusCode(PROTOCOL_STATUS_CODE mStatusCode) {
        this.mStatusCode = mStatusCode;
    }

    /**
     * @return the mLastError
     */
    public int getLastError() {
        return mLastError;
    }

    /**
     * @param mLastError the mLastError to set
     */
    public void setLastError(int mLastError) {
        this.mLastError = mLastError;
    }

    /**
     * @return the syncType
     */
    public int getSyncType() {
        return syncType;
    }

    /**
     * @param syncType the syncType to set
     */
    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    /**
     * @return the args
     */
    public ProtocolArgs getArgs() {
        return args;
    }

    /**
     * @param args the args to set
     */
    public void setArgs(ProtocolArgs args) {
        this.args = args;
    }

}
