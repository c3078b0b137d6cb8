/*
 * Standalone request handler. A GET returns a fixed APK file from external storage as a chunked
 * attachment. A POST returns a short XML document echoing the request URI. Any other method raises
 * MethodNotSupportedException.
 */
package com.tencent.transfer.services.httpserver;

import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

class HttpServiceHandler implements IHttpServiceHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws MethodNotSupportedException, UnsupportedEncodingException {

        String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
        String url = request.getRequestLine().getUri();

        if (method.equals("GET")) { // GET请求处理
            // 如果输入URL为"http://192.168.3.88:8888",则这里取到的url是"/"
            response.setStatusCode(HttpStatus.SC_OK);
            String path = Environment.getExternalStorageDirectory().getPath();

            File file = new File(path + "/software/WeChat.apk");
            
            // The 200 set above is replaced by 404, with no body, when the file is absent.
            if (file.exists()) {
                System.out.println("File exist");
            } else {
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                return;
            }

            FileEntity body = new FileEntity(file, "application/vnd.android.package-archive");
            // Chunked encoding means no Content-Length is sent ahead of the file.
            body.setChunked(true);

            response.addHeader("Content-Disposition", "attachment; filename=WeChat.apk");
            response.setEntity(body);
        } else if (method.equals("POST")) { // POST请求处理
            response.setStatusCode(HttpStatus.SC_OK);
            // Example: a POST to "/x" yields "<xml><method>post</method><url>/x</url></xml>".
            StringEntity entity = new StringEntity("<xml><method>post</method><url>" + url + "</url></xml>");
            response.setEntity(entity);
        } else {
            throw new MethodNotSupportedException(method + " method not supported");
        }

    }

}
