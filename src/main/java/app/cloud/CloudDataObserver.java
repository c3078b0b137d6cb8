/*
 * Receives the Message CloudDataLogic builds when a cloud-data check finishes.
 */
package app.cloud;

import android.os.Message;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

public interface CloudDataObserver {
    void getCloudDataFinish(Message msg);
}
