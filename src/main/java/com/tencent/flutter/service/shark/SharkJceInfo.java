/*
 * SharkService reads cmd here to choose the request and response structs.
 */
package com.tencent.flutter.service.shark;

public class SharkJceInfo {
    String moduleName;
    int cmd;
    String reqName;
    String respName;
}
