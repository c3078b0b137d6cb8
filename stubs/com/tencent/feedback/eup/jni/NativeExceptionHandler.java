// Stand-in for com.tencent.feedback.eup.jni.NativeExceptionHandler of the crash report SDK (not
// served by any registry): receives native crashes from the SDK's native part.
package com.tencent.feedback.eup.jni;

public interface NativeExceptionHandler {

    void handleNativeException(int pid, int uid, long frameAddress, long signal, String stackInfo,
                               String dumpFilePath, String codeMsg, String errorAddr, String soName);

    void handleNativeException(int pid, int uid, long frameAddress, long signal, String stackInfo,
                               String dumpFilePath, String codeMsg, String errorAddr, String soName,
                               int exceptionType, String threadName, int force, int pidLive, int handleDelay,
                               String ptm, String rqdsigAddr);

    void handleNativeException(int pid, int uid, long frameAddress, long signal, String stackInfo,
                               String dumpFilePath, String codeMsg, String errorAddr, String soName,
                               int exceptionType, String threadName, int force, int pidLive, int handleDelay,
                               String ptm, String rqdsigAddr, String[] anrSumpInfo);
}
