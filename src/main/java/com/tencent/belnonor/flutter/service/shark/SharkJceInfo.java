package com.tencent.belnonor.flutter.service.shark;

/**
 *  记录某个模块下cmd 命令的Req 和Res 类名等信息
 */

public class SharkJceInfo {
    /**
     * SharkService reads only cmd, which selects both the JCE structs and the network command.
     */
    String moduleName;
    int cmd;
    String reqName;//请求类名
    String respName;
}
