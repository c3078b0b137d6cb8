/*
 * JSON-mapped JCE call description: command number plus module, request and response names.
 */
package com.tencent.flutter_core.service.shark;

public class SharkJceInfo {
    int cmd;
    String moduleName;
    String reqName;
    String respName;
}
