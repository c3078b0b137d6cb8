/*
 * Declares requestShark, taking a command's struct names and a Flutter request.
 */
package com.tencent.belnonor.flutter.service.shark;

public interface ISharkService {
    void requestShark(SharkJceInfo sharkJceInfo, SharkReqInfo sharkReqInfo);
}
