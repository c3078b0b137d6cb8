package com.tencent.transfer.apps.serverinteract;

/**
 * Hears how a request to the transfer's server ended.
 */
public interface IServerInteractObsv {

    void handleParamError();

    void handleHttpServiceFail();

    /**
     * The server answered; obj is what the request's interact made of the answer.
     */
    void handleHttpServiceSucc(Object obj);
}
