package com.tencent.transfer.services.httpserver;

public interface IHTTPRequestDispatcher {

    /**
     * 分发处理http get请求
     * 
     * @param request get请求
     * @return 处理结果
     */
    public ResponsePackage dispatchGetRequest(String request);

    /**
     * 分发http post请求
     * 
     * @param request post请求
     * @return 处理结果
     */
    public ResponsePackage dispatchPostRequest(byte[] request);
}
