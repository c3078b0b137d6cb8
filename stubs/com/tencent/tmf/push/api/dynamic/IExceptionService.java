// Stand-in for com.tencent.tmf.push.api.dynamic.IExceptionService of the TMF push SDK (not served
// by any registry): the app's handler of exceptions caught in the SDK.
package com.tencent.tmf.push.api.dynamic;

public interface IExceptionService {

    void handleCatchException(Throwable throwable);

    boolean needHandleException();
}
