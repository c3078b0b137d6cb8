/*
 * Contract for the HTTP server. Call init with a port and dispatcher, then start, which reports an
 * HTTP_STATUS_CODE and the port; stop ends listening. toInt maps the codes to 0, 1 and 2.
 */
package com.tencent.transfer.services.httpserver;

public interface IHttpServerProvider {

    public static final String HTTPSERVICE_NAME = "WsHttpService";

    public enum HTTP_STATUS_CODE {
        SUCC(0), SOCKET_USED(1), ERROR(2);

        private int value;

        private HTTP_STATUS_CODE(int initValue) {
            this.value = initValue;
        }

        public int toInt() {
            return this.value;
        }
    }

    /**
     * 初始化，写入待作参数
     * 
     * @param initArgs
     */
    public void init(int port, String initArgs, IHTTPRequestDispatcher dispatcher);

    /**
     * 启动Http服务,first to invoke init before call start!
     */
    public HttpServerStatus start();

    /**
     * 停止服务
     */
    public void stop();

}
