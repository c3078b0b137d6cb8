/*
 * Runs a small HTTP server on a chosen port and forwards each request to an
 * IHTTPRequestDispatcher. The provider is a single process-wide instance. init stops any running
 * listener and records the port and dispatcher. start opens the ServerSocket and launches
 * RequestListenerThread. stop closes that socket, so the listener's accept call fails and its loop
 * ends. Each accepted socket gets its own HttpService and a daemon WorkerThread that serves
 * requests on it until it closes or times out. The shared handler reads the dispatcher at request
 * time, so init must run before start.
 */
package com.tencent.transfer.services.httpserver;

import com.tencent.wscl.common.util.LogUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.util.EntityUtils;

class HttpServiceProvider implements IHttpServerProvider {
    /**
     * Port used by the next start; only init sets it.
     */
    private int port;
    /**
     * Checked twice, the second time under the class lock, so concurrent first calls to
     * getInstance create a single instance.
     */
    private static volatile HttpServiceProvider serviceProvider = null;
    /**
     * Listener from the latest start. stop acts on it but leaves the reference in place.
     */
    private RequestListenerThread thread;
    /**
     * Package-visible so the handler inside RequestListenerThread can reach it through provider.
     * Null until init.
     */
    IHTTPRequestDispatcher dispatcher;

    protected final static String TAG = "HttpServiceProvider";

    public static HttpServiceProvider getInstance() {
        if (serviceProvider == null) {
            synchronized (HttpServiceProvider.class) {
                if (serviceProvider == null) {
                    serviceProvider = new HttpServiceProvider();
                }
            }
        }
        return serviceProvider;
    }

    private HttpServiceProvider() {
    }

    @Override
    public void init(int port, String initArgs, IHTTPRequestDispatcher dispatcher) {
        // Stopping first releases a port still held by a listener from an earlier start.
        stop();

        LogUtil.v("HttpServiceProvider", "init() port = " + port);
        this.port = port;
        this.dispatcher = dispatcher;
    }

    @Override
    public HttpServerStatus start() {
        HttpServerStatus status = new HttpServerStatus();
        status.port = port;
        try {
            // The ServerSocket is bound in the constructor. A port already in use therefore
            // surfaces here as BindException and becomes SOCKET_USED, and no thread is started.
            // Any other failure becomes ERROR.
            thread = new RequestListenerThread(this, port);
            // Non-daemon, so the listener keeps the process alive until stop closes its socket.
            thread.setDaemon(false);
            thread.start();
            status.status = IHttpServerProvider.HTTP_STATUS_CODE.SUCC;
        } catch (BindException e) {
            status.status = IHttpServerProvider.HTTP_STATUS_CODE.SOCKET_USED;
        } catch (Exception e) {
            status.status = IHttpServerProvider.HTTP_STATUS_CODE.ERROR;
        }

        LogUtil.v("HttpServiceProvider", "start() result = " + status.status + " port = " + status.port);
        return status;

    }

    @Override
    public void stop() {
        LogUtil.v("HttpServiceProvider", "stop() ");
        if (thread != null) {
            thread.stopConnection();
            // The port is free again once the listening thread has left accept.
            try {
                // Waits at most one second; if the listener has not exited by then, stop returns
                // anyway. An interrupt is re-set on the current thread rather than dropped.
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 启动ServerSocket,接受连接并创建新线程为每次连接Accept一个Worker进行服务
     */
    class RequestListenerThread extends Thread {

        /**
         * Bound once in the constructor. Closing it from stopConnection is what ends the run loop.
         */
        private ServerSocket serversocket;

        // 本类的一个实例必须使用端口号作为参数才可以建立服务器并监听socket.
        RequestListenerThread(HttpServiceProvider hp, int port) throws IOException {
            // Binds immediately. With port 0 the system picks a free port, yet status.port still
            // reports 0.
            serversocket = new ServerSocket(port);
            provider = hp;
        }

        /**
         * 为每个SOCKET生成新的线程来服务.<br>
         * 单个socket的超时时间是5秒钟。
         */
        @Override
        public void run() {
            if (serversocket != null) {
                LogUtil.i(TAG, "Listening on port " + serversocket.getLocalPort());
                // Thread.interrupted is checked only between accepts. A thread blocked in accept
                // does not return on interrupt; closing the socket is what ends it.
                while (!Thread.interrupted()) {
                    try {

                        // 建立连接
                        Socket socket = serversocket.accept();

                        // Worker Thread的连接参数必须被亲自设置
                        HttpParams params = new BasicHttpParams();
                        // Each connection gets a 5000 ms read timeout. A client idle longer than
                        // that makes handleRequest throw, and the worker shuts the connection.
                        // Stale checking is off and TCP_NODELAY is on.
                        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
                                .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                                .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                                .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                                .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");

                        // HTTP服务设置，re-new一个服务
                        ImmutableHttpProcessor httpproc = new ImmutableHttpProcessor(new HttpResponseInterceptor[] {
                                // Required protocol interceptors
                                new ResponseDate(), new ResponseServer(), new ResponseContent(),
                                new ResponseConnControl() });
                        // A new processor, service and registry are built for every connection, so
                        // worker threads share no HttpService state. The interceptors add the
                        // Date, Server, Content-Length or Transfer-Encoding, and Connection
                        // headers.
                        HttpService httpservice = new HttpService(httpproc,
                                new DefaultConnectionReuseStrategy(),
                                new DefaultHttpResponseFactory());

                        // 为服务器设置参数
                        httpservice.setParams(params);

                        // 设置request处理器
                        HttpRequestHandlerRegistry handlerRegistry = new HttpRequestHandlerRegistry();
                        // "*" matches every request URI, so all paths reach one handler and the
                        // dispatcher decides by URL.
                        handlerRegistry.register("*", handler);
                        httpservice.setHandlerResolver(handlerRegistry);

                        // 为新的连接建立一个服务线程
                        DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
                        LogUtil.i(TAG, "Incoming connection from " + socket.getInetAddress());
                        serverConnection.bind(socket, params);
                        Thread t = new WorkerThread(provider, httpservice, serverConnection);
                        // Workers are daemons and stop does not end them. An open connection is
                        // served until it closes or reaches the 5-second timeout.
                        t.setDaemon(true);
                        t.start();
                    } catch (InterruptedIOException ex) {

                        // 其他线程scoket被关闭了，serverSocket.accept()抛异常
                        LogUtil.e(TAG, "InterruptedIOException" + ex.getMessage());
                        // Any failure in accept or in connection setup closes the server socket
                        // and leaves the loop. No further connections are accepted until a new
                        // start.
                        try {
                            if (serversocket != null)
                                serversocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } // 关闭服务器
                        break;
                    } catch (IOException e) {

                        // 服务器终止时抛
                        LogUtil.e(TAG, "IOException" + e.getMessage());
                        // After stopConnection closes the socket, accept throws SocketException,
                        // an IOException, so a normal stop ends here.
                        try {
                            if (serversocket != null)
                                serversocket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } // 关闭服务器
                        break;
                    } catch (Exception ex) {

                        // other 终止服务器
                        LogUtil.e(TAG, "Exception" + ex.getMessage());
                        try {
                            if (serversocket != null)
                                serversocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } // 关闭服务器
                        break;
                    }
                }
            } else {
                LogUtil.e(TAG, "RequestListenerThread serversocket == null");
            }
        }

        /**
         * Created along with the thread, but it reads provider only while handling a request, so
         * the order of the field initialisers does not matter.
         */
        private final HttpRequestHandler handler = new HttpRequestHandler() {
            @Override
            public void handle(HttpRequest request,
                               HttpResponse response,
                               HttpContext context) throws IOException {
                LogUtil.i(TAG, "handle()  receive request");
                String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
                String url = request.getRequestLine().getUri();

                ResponsePackage res = null;
                if (method.equals("GET")) { // GET请求处理
                    // The raw request URI, path and query as sent, is passed to the dispatcher.
                    res = provider.dispatcher.dispatchGetRequest(url);
                } else if (method.equals("POST")) { // POST请求处理
                    // A POST without an enclosing entity leaves res null. EntityUtils.toByteArray
                    // reads the whole body into memory before dispatch.
                    if (request instanceof HttpEntityEnclosingRequest) {
                        HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
                        byte[] buff = EntityUtils.toByteArray(entity);
                        res = provider.dispatcher.dispatchPostRequest(buff);
                    }
                } else {
                    // Other methods are only logged, not thrown, so the client still gets a
                    // response, with no status or body set here.
                    LogUtil.e(TAG, "HttpRequestHandler() MethodNotSupportedException: " + method + " method not supported");
                }

                // A null result sets neither status nor entity here. For DATA, data must be a
                // byte[] or the cast throws ClassCastException. FILE and XML results get status
                // 200 and no body.
                if (res != null) {
                    response.setStatusCode(HttpStatus.SC_OK);
                    switch (res.dataType) {
                    case DATA:
                        byte[] data = (byte[])res.data;
                        ByteArrayEntity body = new ByteArrayEntity(data);
                        response.setEntity(body);
                        break;
                    default:
                        break;
                    }
                }
            }
        };

        /**
         * Closing the socket is what unblocks accept in run. Calling this again on a closed socket
         * has no effect.
         */
        void stopConnection() {
            LogUtil.v("HttpServiceProvider", "stop() ");
            if (serversocket != null)
                try {
                    serversocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        /**
         * Provider whose dispatcher the handler calls.
         */
        final HttpServiceProvider provider;
    }

    /**
     * 当一个新的连接建立时，ServerSocket通过新建一个Worker Thread 来接受这个连接.
     */
    final class WorkerThread extends Thread {
        WorkerThread(HttpServiceProvider hp, HttpService httpservice, HttpServerConnection conn) {
            this.httpservice = httpservice;
            this.conn = conn;
            provider = hp;
        }

        @Override
        public void run() {
            LogUtil.i(TAG, "WorkerThread New connection thread");
            // One context per connection, reused for every request on it.
            HttpContext context = new BasicHttpContext(null);
            try {
                // Serves keep-alive requests one after another until the connection closes or the
                // thread is interrupted. A read timeout arrives as an IOException and ends the
                // loop.
                while (!Thread.interrupted() && this.conn.isOpen()) {
                    this.httpservice.handleRequest(this.conn, context);
                }
            } catch (ConnectionClosedException ex) {
                // Client close the connection
                LogUtil.e(TAG, "Client closed connection");
            } catch (IOException ex) {
                LogUtil.e(TAG, "I/O transfer_error: " + ex.getMessage());
            } catch (HttpException ex) {
                LogUtil.e(TAG, "Unrecoverable HTTP protocol violation: " + ex.getMessage());
            } finally {
                try {
                    // Force-closes the connection. Its IOException is ignored because the
                    // connection is being discarded anyway.
                    this.conn.shutdown();
                } catch (IOException ignore) {
                }
            }
        }

        private final HttpService httpservice;
        private final HttpServerConnection conn;
        final HttpServiceProvider provider;

    }

}
