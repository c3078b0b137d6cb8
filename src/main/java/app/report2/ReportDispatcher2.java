/*
 * Forwards start, stop and failure codes to one static CodeCallback delegate.
 */
package app.report2;

import app.callback4.CodeCallback;

public class ReportDispatcher2 {

    /**
     * Shared by every caller. While it is null, each report method does nothing, so
     * setDelegate(null) turns reporting off.
     */
    private static CodeCallback mCodeCallback = null;

    public static void setDelegate(CodeCallback codeCallback) {
        mCodeCallback = codeCallback;
    }

    public static void reportStart(short code){
        if (mCodeCallback != null){
            mCodeCallback.onStartCode(code);
        }
    }

    public static void reportStop(short code){
        if (mCodeCallback != null){
            mCodeCallback.onStopCode(code);
        }
    }

    public static void reportFail(short code){
        if (mCodeCallback != null){
            mCodeCallback.onFailCode(code);
        }
    }

}
