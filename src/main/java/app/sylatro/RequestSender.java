package app.sylatro;

import android.content.Context;

import adb.BaseOutlet;

/**
 * Chooses HTTP or TCP for each request. tcpManager exists only when the config has a TCP channel,
 * so it stays null otherwise.
 */
public class RequestSender implements BackgroundServer.TcpListener {
    private SharkNetwork network;
    private AuthRequest rpcSender;
    private BackgroundServer tcpManager;
    private IpAddressResolver channelPool;
    private RequestSender.SendListener listener;
    private BaseOutlet reporter;

    public RequestSender(Context context, BaseOutlet rep, int mode, RequestSender.SendListener listener, SharkNetwork sharkNetwork) {
        this.listener = listener;
        this.reporter = rep;
        this.network = sharkNetwork;
        this.channelPool = new IpAddressResolver(context, mode, rep, sharkNetwork);
        this.rpcSender = new AuthRequest(context, rep, this.channelPool, sharkNetwork);
        if (sharkNetwork.config.hasTcpChannel()) {
            this.tcpManager = new BackgroundServer(rep, this.channelPool, listener, this, sharkNetwork);
        }
    }

    /**
     * Callers must check hasTcpChannel first, or this throws.
     */
    public BackgroundServer getTcpManager() {
        if (!this.network.config.hasTcpChannel()) {
            throw new RuntimeException("getTcpNetworkManager(), without TcpChannel!");
        } else {
            return this.tcpManager;
        }
    }

    public synchronized void sendRequest(final SharkNetwork.PendingRequest request) {
        if (request == null) {
            return;
        }

        boolean useHttp = true;
        // HTTP disallowed, a finished request or type 1024 forces TCP. When TCP cannot be used,
        // the request fails with -30001400.
        if (!this.network.config.isHttpAllowed() || request.isFinished() || request.type == 1024) {
            if (!this.network.config.isTcpAllowed() || !this.network.config.hasTcpChannel()) {
                this.listener.onFailed(true, -30001400, request);
                return;
            }

            useHttp = false;
        } else {
            boolean tcpNotReady = false;
            if (this.tcpManager != null) {
                tcpNotReady = !this.tcpManager.isConnected();
            }

            // Otherwise HTTP is used unless TCP is allowed, present and connected, and the request
            // is neither types 2560/2048/512 nor marked needsRetry.
            useHttp = !this.network.config.isTcpAllowed()
                    || !this.network.config.hasTcpChannel()
                    || request.type == 2560
                    || request.type == 2048
                    || request.type == 512
                    || request.needsRetry
                    || tcpNotReady;
        }

        if (useHttp) {
            request.useTcp = false;
            //将sharkPacket转成byte[]
            byte[] packetData = this.network.buildPacket(request, false, this.network.getRequestKey(), this.reporter);
            if (packetData == null) {
                this.listener.onFailed(false, -30000021, request);
                return;
            }

            // Events 50 (with the packet length) and 52 (with the result code) bracket the HTTP
            // exchange.
            this.network.logEvent(request, 50, 0, packetData.length);
            this.rpcSender.send(request, packetData, new HttpChannel.SendCallback() {
                public void onResult(int errorCode, byte[] packetData) {
                    // Only a successful HTTP result is passed on to tcpManager, and only when it
                    // exists.
                    if (errorCode == 0 && RequestSender.this.tcpManager != null) {
                        RequestSender.this.tcpManager.onHttpSuccess();
                    }

                    RequestSender.this.network.logEvent(request, 52, errorCode, 0);
                    RequestSender.this.listener.onResponse(false, errorCode, packetData, request);
                }
            });
        } else {
            request.useTcp = true;
            // One-way and secure requests go out at once instead of through the TCP send path.
            if (request.isOneWay) {
                this.tcpManager.sendImmediately(request);
            } else if (request.isSecureRequest()) {
                this.tcpManager.sendImmediately(request);
            } else {
                this.tcpManager.send(request);
            }
        }
    }

    @Override
    public void retryRequest(final SharkNetwork.PendingRequest request, int errorCode) {
        if (request == null) {
            return;
        }

        if (!this.network.config.isHttpAllowed()) {
            this.listener.onFailed(true, errorCode, request);
        } else {
            if (request.type == 1024) {
                this.listener.onFailed(true, errorCode, request);
                return;
            }

            if (request.isFinished()) {
                this.listener.onFailed(true, errorCode, request);
                return;
            }

            request.useTcp = false;
            byte[] packetData = this.network.buildPacket(request, false, this.network.getRequestKey(), this.reporter);
            if (packetData == null) {
                // Build failure here uses -42000021, so it can be told apart from the first-send
                // failure.
                this.listener.onFailed(false, -42000021, request);
                return;
            }

            this.network.logEvent(request, 50, 0, packetData.length);
            this.rpcSender.send(request, packetData, new HttpChannel.SendCallback() {
                public void onResult(int errorCode, byte[] responseData) {
                    RequestSender.this.network.logEvent(request, 52, errorCode, 0);
                    RequestSender.this.listener.onResponse(false, errorCode, responseData, request);
                }
            });
        }

    }

    public static interface SendListener {
        void onFailed(boolean flag, int errorCode, SharkNetwork.PendingRequest request);

        void onResponse(boolean flag, int errorCode, byte[] responseData, SharkNetwork.PendingRequest request);
    }
}
