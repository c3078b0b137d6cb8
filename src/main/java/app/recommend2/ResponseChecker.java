/*
 * Maps a request's error code, server return code and response object to a small result code. A
 * response is accepted only when its class matches the template given at construction.
 */
package app.recommend2;

import com.qq.taf.jce.PrileLia;

public class ResponseChecker {
    private int code = -1;
    private PrileLia template;

    public ResponseChecker(int type, PrileLia struct) {
        code = type;
        template = struct;
    }

    public int checkResult(int requestId, int errCode, int retCode, PrileLia rsp) {
        // A result of 0 needs errCode and retCode both 0 and a non-null response of exactly the
        // template's class.
        if (errCode != 0 || retCode != 0 || rsp == null || !rsp.getClass().equals(template.getClass())) {
            boolean requestFailed = errCode != 0;
            if (requestFailed) {
                // The last two digits of the error code select the result
                int remain = errCode % 100;
                // Java keeps the sign of %: errCode -1004 gives -4 and so -4, -506 gives -6 and so
                // -1, -203 gives -1, and 502 gives 2 and so -2.
                if (remain != -2 && remain != -3) {
                    switch (remain) {
                        case -6:
                            return -1;
                        case -4:
                            return -4;
                        default:
                            return -2;
                    }
                }
                return -1;
            }
            // errCode 0 with a nonzero retCode, a null response or the wrong class gives -3.
            return -3;
        }
        return 0;
    }
}
