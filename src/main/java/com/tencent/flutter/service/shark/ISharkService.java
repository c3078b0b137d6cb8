/*
 * Declares one entry point taking a SharkJceInfo and a SharkReqInfo.
 */
package com.tencent.flutter.service.shark;

public interface ISharkService {
    void requestShark(SharkJceInfo jceInfo,SharkReqInfo reqParam);
}
