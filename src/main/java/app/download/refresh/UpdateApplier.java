package app.download.refresh;

import app.update.data.AppUpdateEntry;

import java.util.List;

/**
 * Applies update results
 *
 */
public interface UpdateApplier {

    /**
     * Applies the given list of update entries.
     */
    public void applyUpdates(List<AppUpdateEntry> entryList);
}
