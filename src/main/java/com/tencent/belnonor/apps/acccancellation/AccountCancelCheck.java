/*
 * Sends a cancellation check for one account as request 7202 and, when the reply arrives, reports
 * a single integer result code to a CancelCheckCallback, with a list of tips for some codes. A
 * transport error, a null reply, ret 1 or any ret not listed gives 1, and ret 8 gives 2. For ret 0
 * and 2 the code depends on three things: whether any tips came back, whether any tip has type 2,
 * and the checkFor flag. convertItems copies the reply's tip records into the CancelItem type that
 * callers receive.
 */
package com.tencent.belnonor.apps.acccancellation;

import BELNONOR.AccountCancelCheckReq;
import BELNONOR.AccountCancelCheckResp;
import BELNONOR.AccountCancelTip;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 账号注销检查类
 */

public class AccountCancelCheck {

    /**
     * Returns at once; the result comes later in onFinish. Every path there calls
     * callback.onResult exactly once, and callback is used with no null check, so it must not be
     * null.
     */
    public static void checkCancelStatus(boolean checkFor, String qq,
                                         CancelCheckCallback callback) {
        AccountCancelCheckReq checkReq = new AccountCancelCheckReq();
        checkReq.checkFor = checkFor;
        checkReq.account = qq;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7202, checkReq, new AccountCancelCheckResp(), new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia prileLia) {
                // Transport failure or a missing body is reported as 1 before the reply is cast,
                // so the cast below never sees null.
                if (retCode != 0 || prileLia == null) {
                    callback.onResult(1, null);
                    return;
                }
                AccountCancelCheckResp checkResp = (AccountCancelCheckResp) prileLia;

                FileLog.logInfo(AccountCancelCheck.class.getSimpleName(), "retCode=" + retCode);

                // ret 0 and 2 share one branch, ret 1 and unlisted values both give 1, and ret 8
                // alone gives 2.
                switch (checkResp.ret) {
                    case 0:
                    case 2: {
                        // Example: ret 0 with a null or empty tips list gives 6 when checkFor is
                        // true and 0 when it is false; no list is passed.
                        if (checkResp.tips == null || checkResp.tips.isEmpty()) {
                            if (checkFor) {
                                callback.onResult(6, null);
                                break;
                            } else {
                                callback.onResult(0, null);
                                break;
                            }
                        }
                        List<CancelItem> cancelItems = convertItems(checkResp.tips);
                        // convertItems returns null only for null or empty input, which the check
                        // above has already handled, so this path is a fallback that reports 1.
                        if (cancelItems == null || cancelItems.isEmpty()) {
                            callback.onResult(1, null);
                            break;
                        }
                        // A tip of type 2 overrides checkFor. Tips of types [1, 2] give 4 whatever
                        // checkFor is; tips of types [1, 3] give 5 when checkFor is true and 3
                        // otherwise.
                        boolean guildFound = false;
                        for (CancelItem item : cancelItems) {
                            if (item.type == 2) {
                                guildFound = true;
                                break;
                            }
                        }
                        if (guildFound) {
                            callback.onResult(4, cancelItems);
                        } else {
                            if(checkFor) {
                                callback.onResult(5, cancelItems);
                            } else {
                                callback.onResult(3, cancelItems);
                            }
                        }
                        break;
                    }
                    case 1: {
                        callback.onResult(1, null);
                        break;
                    }
                    case 8: {
                        callback.onResult(2, null);
                        break;
                    }
                    default: {
                        callback.onResult(1, null);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Copies each tip field by field, keeping the input order, into a new list. Returns null, not
     * an empty list, for null or empty input.
     */
    private static List<CancelItem> convertItems(List<AccountCancelTip> items) {
        if(items == null || items.isEmpty()) {
            return null;
        }
        List<CancelItem> retList = new ArrayList<>();
        for(AccountCancelTip tip : items) {
            CancelItem newItem = new CancelItem();
            newItem.type = tip.type;
            newItem.title = tip.title;
            newItem.detail = tip.detail;
            newItem.content = tip.content;
            newItem.extra = tip.extra;
            retList.add(newItem);
        }
        return retList;
    }

    /**
     * result is one of 0 to 6 as set by checkCancelStatus; tipsList is non-null only for 3, 4 and
     * 5, and is never empty then.
     */
    public interface CancelCheckCallback {
        void onResult(int result, List<CancelItem> tipsList);
    }

    public static class CancelItem {
        public int type;
        public String title;
        public String content;
        public String detail;
        public String extra;

        @Override
        public String toString() {
            // type is left out, and any null field prints as "null".
            return title + " " + content + " " + detail + " " + extra;
        }
    }
}
