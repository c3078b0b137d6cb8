/*
 * Runs a lazily created singleton non-blocking HTTP server on Apache HttpCore NIO. start queues
 * startTask on the thread pool. startTask builds the response interceptors, maps every URI to
 * RequestHandler and then blocks in reactor.execute until stop shuts the reactor down. Each fully
 * read request is wrapped in an HttpRequestComponent and handed to the RequestListener, which gets
 * the exchange to answer it. Call setPort and set the listeners before start, because
 * startHttpServer reads them later on the pool thread. stop clears the singleton, so the next
 * getInstance builds a new server with no listeners set.
 */
package com.tencent.qqpim.transfer.services.net.http.httpserver;

import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.transfer.services.net.http.httpserver.process.HttpRequestComponent;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.impl.nio.DefaultHttpServerIODispatch;
import org.apache.http.impl.nio.DefaultNHttpServerConnectionFactory;
import org.apache.http.impl.nio.reactor.DefaultListeningIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.nio.NHttpServerConnection;
import org.apache.http.nio.protocol.BasicAsyncRequestConsumer;
import org.apache.http.nio.protocol.HttpAsyncExchange;
import org.apache.http.nio.protocol.HttpAsyncRequestConsumer;
import org.apache.http.nio.protocol.HttpAsyncRequestHandler;
import org.apache.http.nio.protocol.HttpAsyncService;
import org.apache.http.nio.protocol.UriHttpAsyncRequestHandlerMapper;
import org.apache.http.nio.reactor.ListenerEndpoint;
import org.apache.http.nio.reactor.ListeningIOReactor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class HttpServer implements HttpServerController {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static HttpServer instance;
    private ListeningIOReactor reactor = null;
    private int port;
    private HttpAsyncService asyncService = null;
    private RequestListener requestListener;
    private ServerStateListener stateListener;

    public static HttpServer getInstance() {
        if (instance == null) {
            synchronized (HttpServer.class) {
                if (instance == null) {
                    instance = new HttpServer();
                }
            }
        }
        return instance;
    }

    @Override
    public void setPort(int port, int fileNum) {
        this.port = port;
    }

    @Override
    public void setRequestListener(RequestListener l) {
        this.requestListener = l;
    }

    @Override
    public void setStateListener(ServerStateListener l) {
        this.stateListener = l;
    }

    @Override
    public boolean start() {
        Logger.i("HttpServernew", "start()");
        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().setHighPriority(false);
        ThreadPoolManager.getInstance().execute(startTask);
        return true;
    }

    Runnable startTask = new Runnable() {
        @Override
        public void run() {
            try {
                startHttpServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void startHttpServer() {
        try {
            Logger.i("HttpServernew", "startHttpServer() port=" + this.port);
            // These interceptors add the Date, Server, Content-Length or Transfer-Encoding, and
            // Connection headers to each outgoing response.
            HttpProcessor httpproc = HttpProcessorBuilder.create()
                    .add(new ResponseDate())
                    .add(new ResponseServer())
                    .add(new ResponseContent())
                    .add(new ResponseConnControl())
                    .build();
            UriHttpAsyncRequestHandlerMapper requestsMapper = new UriHttpAsyncRequestHandlerMapper();
            // The "*" pattern matches every request URI, so this one handler receives all paths.
            requestsMapper.register("*", new RequestHandler());
            // The subclass only logs when a connection opens or closes and then delegates to the
            // base behaviour.
            asyncService = new HttpAsyncService(httpproc, requestsMapper) {
                @Override
                public void connected(NHttpServerConnection conn) {
                    Logger.i("HttpServernew", ": connection open");
                    super.connected(conn);
                }

                @Override
                public void closed(NHttpServerConnection conn) {
                    Logger.i("HttpServernew", ": connection closed");
                    super.closed(conn);
                }
            };
            DefaultNHttpServerConnectionFactory connectionFactory = new DefaultNHttpServerConnectionFactory(
                    ConnectionConfig.DEFAULT);
            DefaultHttpServerIODispatch dispatcher = new DefaultHttpServerIODispatch(asyncService, connectionFactory);
            // Sets a 10 s socket read timeout, a 5 s connect timeout and a 64 KiB send buffer;
            // SO_REUSEADDR lets a restart bind a port still held in TIME_WAIT.
            IOReactorConfig config = IOReactorConfig.custom().setSoTimeout(10000).setSoReuseAddress(true).setConnectTimeout(5000).setSndBufSize(65536).build();
            reactor = new DefaultListeningIOReactor(config);
            final ListenerEndpoint endpoint = reactor.listen(new InetSocketAddress(port));
            // The reactor binds the port once it runs, so the result is awaited on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocks until the reactor has either bound the address or failed to bind
                        // it.
                        endpoint.waitFor();
                    } catch (InterruptedException e) {
                        return;
                    }
                    // A failed bind ends reactor.execute with an IOReactorException, reported below.
                    if (endpoint.getException() == null && stateListener != null) {
                        // onStarted runs on this watcher thread, not on the reactor or pool
                        // thread.
                        stateListener.onStarted(port);
                    }
                }
            }).start();
            // 阻塞直到 reactor 关闭
            reactor.execute(dispatcher);
        } catch (InterruptedIOException e) {
            // This branch comes before IOException because InterruptedIOException is a subclass of
            // it; all three branches log the error and pass it to onError.
            Logger.e("HttpServernew", "startHttpServer() InterruptedIOException" + e.toString());
            if (stateListener != null) {
                stateListener.onError(e);
            }
        } catch (IOException e) {
            Logger.e("HttpServernew", "startHttpServer() I/O error:" + e.toString());
            if (stateListener != null) {
                stateListener.onError(e);
            }
        } catch (Exception e) {
            Logger.e("HttpServernew", "error:" + e.toString());
            if (stateListener != null) {
                stateListener.onError(e);
            }
        } finally {
            Logger.i("HttpServernew", "startHttpServer() finally");
        }
    }

    /**
     * 停止server
     */
    @Override
    public void stop() {
        Logger.e("HttpServernew", "stop()");
        // reactor is null if startHttpServer has not yet built it or if stop already ran, and in
        // those cases stop does nothing.
        if (reactor != null) {
            try {
                // Shutting down makes reactor.execute return, which ends startTask on the pool
                // thread.
                reactor.shutdown();
                asyncService = null;
                reactor = null;
                instance = null;
                try {
                    // onStopped is reported after a fixed 200 ms pause, not after execute has
                    // actually returned.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (stateListener != null) {
                    stateListener.onStopped();
                }
                Logger.e("HttpServernew", "stop() succ");
            } catch (IOException e) {
                Logger.e("HttpServernew", "stop error" + e.getMessage());
                if (stateListener != null) {
                    stateListener.onError(e);
                }
            }
        }
    }


    private class RequestHandler implements HttpAsyncRequestHandler {
        @Override
        public void handle(Object data, HttpAsyncExchange httpExchange, HttpContext context) throws HttpException, IOException {
            dispatchRequest((HttpRequest) data, httpExchange, context);
        }

        @Override
        public HttpAsyncRequestConsumer<HttpRequest> processRequest(HttpRequest request, HttpContext context) {
            Logger.i("HttpServernew", "processRequest()");
            // BasicAsyncRequestConsumer buffers the whole request, including any entity, in memory
            // before handle is called.
            return new BasicAsyncRequestConsumer();
        }

        /**
         *
         * @param request 请求包内容
         * @param exchange 用于请求的交换,用于给request添加响应内容
         * @param httpContext http请求上下文
         */
        public void dispatchRequest(HttpRequest request, HttpAsyncExchange exchange, HttpContext httpContext) throws HttpException, IOException {
            // No response is submitted here; the listener receives the exchange inside the
            // component and must complete it.
            HttpResponse response = exchange.getResponse();
            HttpRequestComponent component = new HttpRequestComponent();
            component.httpRequest = request;
            component.httpResponse = response;
            component.httpContext = httpContext;
            component.asyncExchange = exchange;
            // With no listener set, the request is logged nowhere and no response is submitted for
            // the exchange.
            if (requestListener != null) {
                Logger.i("HttpServernew", "receive request");
                requestListener.onRequest(component);
            }
        }
    }

}
