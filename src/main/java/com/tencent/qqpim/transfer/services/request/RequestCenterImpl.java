/*
 * Connects the HttpServer instance to one RequestCallback. init sets the port and connection limit
 * and makes this object both the request and state listener, and start, stop and restart then
 * drive the server. Each incoming buffer is read whole and its header decoded by a codec created
 * on first use. If decoding gives a packet, it is passed on with the buffer as a PendingRequest.
 * Start, stop and error events are passed on unchanged. httpServer and listener are used without
 * null checks, so init and registerListener must both run before the other calls.
 */
package com.tencent.qqpim.transfer.services.request;

import com.tencent.belnonor.transfer.services.cache.protocol.ProtocolProcessImpl;
import com.tencent.qqpim.transfer.services.codec.PacketCodec;
import com.tencent.qqpim.transfer.services.net.http.httpserver.HttpServer;
import com.tencent.qqpim.transfer.services.net.http.httpserver.HttpServerController;
import com.tencent.qqpim.transfer.services.net.http.httpserver.RequestListener;
import com.tencent.qqpim.transfer.services.net.http.httpserver.ResponseBuffer;
import com.tencent.qqpim.transfer.services.net.http.httpserver.ServerStateListener;
import com.tencent.qqpim.transfer.services.protocol.RequestPacket;
import com.tencent.wscl.wslib.platform.Logger;

public class RequestCenterImpl implements RequestCenter, RequestListener, ServerStateListener {

    private HttpServerController httpServer;

    private PacketCodec codec;

    private int port = 0;

    private int maxConnections = 0;

    private RequestCallback listener;

    private int state;

    public RequestCenterImpl() {

    }

    public void init(int port, int maxConnections) {
        Logger.i("RequestListenerCenter", "init()");
        this.state = 0;
        this.port = port;
        this.maxConnections = maxConnections;


        // The server comes from getInstance, so calling init again reconfigures that same object
        // and replaces its listeners with this one.
        httpServer = HttpServer.getInstance();
        httpServer.setPort(port, maxConnections);
        httpServer.setRequestListener(this);
        httpServer.setStateListener(this);
    }

    public void registerListener(RequestCallback listener) {
        Logger.i("RequestListenerCenter", "registerListener()");
        this.listener = listener;
    }

    public boolean start() {
        Logger.i("RequestListenerCenter", "start()");
        // Stopping first means start also works on a running server, so start and restart behave
        // the same. Both report true whatever the server does.
        httpServer.stop();
        httpServer.start();
        return true;
    }


    public boolean restart() {
        Logger.i("RequestListenerCenter", "restart()");
        httpServer.stop();
        httpServer.start();
        return true;
    }

    public boolean stop() {
        Logger.i("RequestListenerCenter", "stop()");

        httpServer.stop();
        return true;
    }

    @Override
    public void onRequest(ResponseBuffer httpRequest) {
        if (httpRequest != null) {
            Logger.i("RequestListenerCenter", "receive request");
            RequestPacket request = null;
            // The codec is created on the first request and reused after that.
            if (codec == null) {
                codec = new ProtocolProcessImpl();
            }

            byte[] data = httpRequest.read();
            Logger.i("RequestListenerCenter", "receive data lenth = " + ((data == null)? "null" : data.length));
            request = codec.decodeHeader(data);

            // A header that fails to decode gives null. That request is dropped without anything
            // being written to its buffer.
            if (request != null) {
                PendingRequest mgr = new PendingRequest();
                mgr.request = request;
                mgr.httpRequest = httpRequest;

                listener.onRequest(mgr);
            }
        }
    }

    @Override
    public void onStarted(int port) {
        Logger.i("RequestListenerCenter", "httpServer start sucess");
        listener.onStarted(port);
    }

    @Override
    public void onStopped() {
        Logger.i("RequestListenerCenter", "httpServer stop sucess");
        listener.onStopped();
    }

    @Override
    public void onError(Exception e) {
        Logger.e("RequestListenerCenter", "httpServer exception " + e);
        String value = e.toString();
        if (value != null) {
            if (value.contains("org.apache.http.nio.reactor.IOReactorException: Failure binding socket to address /0.0.0.0")) {
            }

        }
        // Every error is passed on to the listener, whatever its message.
        listener.onError(e);
    }
}
