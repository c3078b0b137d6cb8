/*
 * Holds three flags for socket connection, exit and transfer in progress, all false at creation;
 * setters and getters change them one at a time.
 */
package com.tencent.transfer.sdk.logic;

class BaseStatus
{
    private boolean isSocketConnect = false;

    private boolean isExit = false;

    private boolean isTransfering = false;

    boolean isTranfering()
    {
        return isTransfering;
    }

    void setTransfering(boolean isTransfering)
    {
        this.isTransfering = isTransfering;
    }

    boolean isSocketConnect()
    {
        return isSocketConnect;
    }

    void setSocketConnect(boolean isSocketConnect)
    {
        this.isSocketConnect = isSocketConnect;
    }

    boolean isExit()
    {
        return isExit;
    }

    void setExit(boolean isExit)
    {
        this.isExit = isExit;
    }

    /**
     * Resets all three flags together, returning the object to its initial state.
     */
    public void clear()
    {
        isSocketConnect = false;
        isExit = false;
        isTransfering = false;
    }

}
