/*
 * Callbacks through which RubbishCleaner reports scan results, suggested size and the outcome of a
 * clean to registered callers.
 */
package clean;

import tmsdkforclean.fg.module.cleanV2.RubbishEntity;
import tmsdkforclean.fg.module.cleanV2.RubbishHolder;

public interface CleanListener {
    void onScanReset();

    void onRubbishFound(RubbishEntity rubbishEntity);

    void onSizeUpdated(long cacheSize);

    void onScanFinished(RubbishHolder holder);

    void onCleanFinished();

    void onCleanCanceled();
}
