/*
 * Abstract factory that creates a BaseBackServer for registration by server id.
 */
package com.tencent.wscl.wsframework.services.sys.background;

public abstract class ServerFactory {
    public abstract BaseBackServer createServer();
}
