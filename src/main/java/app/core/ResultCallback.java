/*
 * Callback receiving a status code and coin info for a finished request.
 */
package app.core;

import com.tencent.qqpimsecure.goldcore.sdk.common.data.GoldInfo;

public interface ResultCallback {
    void onResult(int status, GoldInfo coinsInfo);
}
