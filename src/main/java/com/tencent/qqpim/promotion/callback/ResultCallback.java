/*
 * Callback reporting whether an operation succeeded; the two-argument form also passes a disable
 * flag.
 */
package com.tencent.qqpim.promotion.callback;

/*
 * 结果回调
 */
public interface ResultCallback {

    void onResult(boolean isSuccess);
        
    void onResult(boolean isSuccess, boolean disable);

}
