package com.tencent.transfer.services.transfer.command;

/**
 * Outcome of a command. CommandRet.init() starts from RET_SUCCESS.
 */
public enum ICommandConsumer$CmdRetState {
    RET_SUCCESS,
    RET_FAILED,
    RET_DATA_ERROR,
    RET_SOCKET_CLOSE,
    RET_SOCKET_UNREACHABLE,
    RET_NET_ERROR,
    RET_RECONNECT,
    RET_SEND_RECONNECT,
    RET_UNPACK_ERROR,
    RET_CLENT_DATAEND,
    RET_RECEIVE_SYNCINIT,
    RET_RECEIVE_ERROR_CMD,
    RET_RECEIVE_DATAEND,
    RET_RECEIVE_GETSTUFF,
    RET_RECEIVE_CANCEL,
    RET_RECEIVE_RECONNECT,
    RET_RECEIVE_SCGETSTUFF,
    RET_RECEIVE_SYNCEND,
    RET_WAIT_SCCANCEL_NET_CLOSE;

    private ICommandConsumer$CmdRetState() {
    }

}
