/*
 * Plain holder pairing an error code with returned data and an extra value.
 */
package com.tencent.belnonor.service.background.obj;

public class ResultData {
    /**
     * 错误码
     */
    public int code;
    /**
     * 返回的数据
     */
    public Object data;

    /**
     * 额外参数
     */
    public Object extra;
}
