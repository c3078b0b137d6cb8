/*
 * Turns a shark response into exactly one listener call. A failed flag or a null response gives
 * onSelected(-1), a response flag of -1004 gives onResultMinus1004, and any other flag is passed
 * to onSelected unchanged.
 */
package vip;

import com.qq.taf.jce.PrileLia;

import shark.SharkCallback;
import app.present.SelectionListener;

final class ErrorMappingCallback implements SharkCallback {
    SelectionListener listener;

    @Override
    public void onFinish(int seqNo, int cmd, int flag, int timeout, PrileLia response) {
        if (flag != 0 || response == null) {
            listener.onSelected(-1);
        }
        else {
            switch (((ResultFlag) response).flag) {
                case -1004:
                    listener.onResultMinus1004();
                    break;
                default:
                    listener.onSelected(((ResultFlag) response).flag);
                    break;
            }
        }
    }
}
