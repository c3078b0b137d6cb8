package com.tencent.belnonor.file.ui.local;

/**
 * Share result codes numbered 0 to 7, convertible to and from int with toInt and fromInt.
 */
public enum ShareResultCode {
    success(0),
    failed(1),
    cancel(2),
    uninstalled(3),
    undefinedShareType(4),
    paramsError(5),
    resultOtherApp(6),
    loginError(7);

    int type;

    ShareResultCode(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    /**
     * Maps each code back to its constant; any other value, such as -1 or 8, returns success
     * instead of failing.
     */
    public static ShareResultCode fromInt(int type) {
        switch (type) {
            case 0:
                return success;
            case 1:
                return failed;
            case 2:
                return cancel;
            case 3:
                return uninstalled;
            case 4:
                return undefinedShareType;
            case 5:
                return paramsError;
            case 6:
                return resultOtherApp;
            case 7:
                return loginError;
        }
        return success;
    }

}
