package clean;

import tmsdkforclean.fg.module.cleanV2.RubbishEntity;
import tmsdkforclean.fg.module.cleanV2.RubbishHolder;

/**
 * Listeners are one-shot per phase and are called under the cleaner's locks.
 */
public interface CleanListener {
    void onScanStopped();

    void onRubbishFound(RubbishEntity rubbishEntity);

    void onSuggestedSize(long cacheSize);

    void onScanFinished(RubbishHolder holder);

    void onCleanFinished();

    void onCleanFailed();
}
