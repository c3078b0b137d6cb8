/*
 * Callback contract for pushing state into a receiver: start, pause, resume, stop and cancel
 * notifications, numeric, short and flag setters, and single sync results through onItem.
 */
package com.tencent.qqpim.sdk.h.callback;

import com.tencent.belnonor.sdk.defines.DataSyncResult;

public interface SettingsCallback {
    void setCount(int count);

    void onCancel();

    void onResume();

    void onStop();

    void onPause();

    void setShortB(short shortB);


    void setShort(short shortA);

    void setShortC(short shortC);

    void setLevel(int level);

    void setIndex(int index);

    void setResult(int result);

    void onStart();

    void setEnabled(boolean enabled);


    void onItem(DataSyncResult result);

    void setMode(int mode);

    void setFlagB(boolean flagB);

    void setTotal(int total);
}
