/*
 * Declares one request entry point that takes JCE command info and a request.
 */
package com.tencent.flutter_core.service.shark;

public interface ISharkService {
   void requestShark(SharkJceInfo jceInfo, SharkReqInfo reqInfo) ;
}
