/*
 * Wraps one asynchronous HTTP exchange from Apache HttpCore NIO behind ResponseBuffer, so a
 * handler can read the request body as bytes, set a byte body on the response and then submit it.
 * The public fields are filled in from outside before use: read needs httpRequest, write needs
 * httpResponse, and close needs asyncExchange and httpResponse. flush puts a one-byte body on the
 * response and submits it at once.
 */
package com.tencent.qqpim.transfer.services.net.http.httpserver.process;

import com.tencent.wscl.wslib.platform.Logger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.nio.protocol.BasicAsyncResponseProducer;
import org.apache.http.nio.protocol.HttpAsyncExchange;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.tencent.qqpim.transfer.services.net.http.httpserver.ResponseBuffer;

/**
 * 接口请求的封装
 * 支持从请求里面读取byte内容，支持将byte内容写入应答中，支持将应答立即发送回去
 *
 */
public class HttpRequestComponent implements ResponseBuffer {

    public HttpRequest httpRequest;
    public HttpResponse httpResponse;
    public HttpContext httpContext;
    public HttpAsyncExchange asyncExchange;

    @Override
    public byte[] read() {
        // Returns null when there is no request, when the request type carries no body (such as
        // GET), or when reading the body fails.
        if (httpRequest != null) {
            if ( httpRequest instanceof HttpEntityEnclosingRequest) {
                HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) httpRequest;
                HttpEntity httpEntity = enclosingRequest.getEntity();
                try {
                    return EntityUtils.toByteArray(httpEntity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void write(final byte[] b) {
        if (httpResponse != null) {
            // Each call replaces the response entity, so only the bytes from the last write before
            // close are sent.
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(b);
            httpResponse.setEntity(byteArrayEntity);
        }
    }

    @Override
    public void close() {
        Logger.d("HttpRequestCompoment", "sendBack()");
        try {
            // Submitting twice on the same exchange raises IllegalStateException, which is logged
            // here rather than passed to the caller.
            asyncExchange.submitResponse(new BasicAsyncResponseProducer(httpResponse));
        } catch (IllegalStateException e) {
            Logger.i("HttpRequestCompoment", "sendBack():" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The single zero byte replaces any body set earlier by write.
     */
    @Override
    public void flush() {
        // write dummy bytes
        write(new byte[1]);

        // send back
        close();
    }

}
