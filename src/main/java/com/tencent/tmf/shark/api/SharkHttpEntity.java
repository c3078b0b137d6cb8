/*
 * Wraps one HTTP request or response body, its HttpParams and its status code as a JCE struct,
 * writing and reading them under tags 0, 1 and 2.
 */
package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import skahr.HttpParams;

/**
 * 该对象包含一次后台http通讯的请求或响应内容. <br>
 * 
 */
public final class SharkHttpEntity extends PrileLia {

    /**
     * 二进制内容. <br>
     */
    public byte[] data = null;
    /**
     * One-byte array given to jis.read as the sample value for tag 0.
     */
    static byte[] emptyData = new byte[1];
    static {
        emptyData[0] = (byte) 0;
    }

    /**
     * http参数. <br>
     */
    public HttpParams params = null;
    static HttpParams defaultParams = new HttpParams();

    /**
     * http的响应码. <br>
     */
    public int httpCode = 0;

    @Override
    public PrileLia newInit() {
        return new SharkHttpEntity();
    }

    /**
     * 把结构体的各个元素输出到JceOutputStream中. <br>
     * 
     * @param jos
     *            JceOutputStream对象.
     */
    @Override
    public void writeTo(JceOutputStream jos) {
        // Null fields and a zero httpCode are not written, so readFrom reads every tag as
        // optional.
        if (null != this.data) {
            jos.write(this.data, 0);
        }
        if (null != this.params) {
            jos.write(params, 1);
        }
        if (0 != this.httpCode) {
            jos.write(httpCode, 2);
        }
    }

    /**
     * 从jis读出存放初始化的内容. <br>
     * 
     * @param jis
     *            JceInputStream对象.
     */
    @Override
    public void readFrom(JceInputStream jis) {
        data = (byte[]) jis.read(emptyData, 0, false);
        params = (HttpParams) jis.read(defaultParams, 1, false);
        // The current httpCode is passed in, and a fresh entity holds 0, the same value writeTo
        // leaves out.
        httpCode = jis.read(httpCode, 2, false);
    }

}
