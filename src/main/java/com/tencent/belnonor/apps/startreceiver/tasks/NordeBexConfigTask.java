/*
 * Fetches UI and view id configuration and registers each non-null key and id pair in IdRegistry's
 * UI and view registries. run first refuses to fetch during three short windows around midnight
 * and noon. The callback then walks each UiIdConfig, registering it before its nested ViewIdConfig
 * entries. A null or empty response registers nothing.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import app.elmezo.IdConfigCallback;
import app.elmezo.IdConfigFetcher;
import app.elmezo.IdRegistry;
import app.jce.model.IdConfigResponse;
import model.UiIdConfig;
import model.ViewIdConfig;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Calendar;

public class NordeBexConfigTask extends BgTaskBase {

    private static final String TAG = "NordeBexConfigTask";

    public NordeBexConfigTask(int batchId, Object param) {
        super(batchId, param);
    }

    @Override
    public void run() {
        // Inside a blocked window the task only logs and returns, and nothing here retries the
        // fetch.
        if (!handle00Clock()) {
            FileLog.logError(TAG, "habbyge NordeBexConfigTask item: clock/time ilegal");
            return;
        }
        IdConfigFetcher.fetch(new IdConfigCallback() {
            @Override
            public void onConfigReceived(IdConfigResponse resp) {
                // A null response, a null list or an empty list all stop here, so the registries
                // keep their current contents.
                if (null == resp || null == resp.uiConfigs || resp.uiConfigs.size() <= 0) {
                    FileLog.logInfo(TAG, "need use local default no buried config");
                    return;
                }

                FileLog.logInfo(TAG, "onCallback success");
                for (UiIdConfig uiData : resp.uiConfigs) {
                    // Null entries are skipped, and the rest of the list is still processed.
                    if (null == uiData) {
                        continue;
                    }
                    FileLog.logInfo(TAG, "uidata = " + uiData.desc + ":" + uiData.key + ":" + uiData.id);

                    // The UI entry is registered even when it has no views.
                    IdRegistry.UiIdRegistry.register(uiData.key, uiData.id);

                    if (null == uiData.views || uiData.views.size() <= 0) {
                        continue;
                    }

                    for (ViewIdConfig viewData : uiData.views) {
                        if (null == viewData) {
                            continue;
                        }
                        FileLog
                                .logInfo(
                                        TAG,
                                        "habbyge NordeBexConfigTask item: "
                                                + viewData.desc
                                                + ":"
                                                + viewData.key
                                                + ":"
                                                + viewData.id);
                        IdRegistry.ViewIdRegistry.register(viewData.key, viewData.id);
                    }
                }
            }
        });
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        // !!! 如果任务耗时比较长，或无法接受可丢弃性，请返回false
        return false;
    }

    /**
     * Returns false during 23:56–23:59, 00:00–00:04 and 12:00–12:04 in local time. For example,
     * 23:55 passes because 55 is not above 55, and 00:05 and 12:05 pass because 5 is not below 5.
     */
    private boolean handle00Clock() {
        boolean pass = true;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Every hour except 23, 0 and 12 passes without checking minutes, so there is no blocked
        // window just before noon.
        switch (hour) {
            case 23:
                if (minute > 55) {
                    pass = false;
                }
                break;
            case 0:
                if (minute < 5) {
                    pass = false;
                }
                break;
            case 12:
                if (minute < 5) {
                    pass = false;
                }
                break;
            default:
                ;
        }
        return pass;
    }

}
