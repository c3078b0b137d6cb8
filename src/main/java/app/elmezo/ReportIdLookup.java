/*
 * Maps activity, fragment and view names to report IDs through IdRegistry, returning -1 for names
 * that are not registered.
 */
package app.elmezo;

import androidx.annotation.NonNull;

import app.nordebex.ReflectUtils;

final class ReportIdLookup {

    /**
     * Activity and fragment names share the UiIdRegistry table after reduction with
     * ReflectUtils.getSimpleName.
     */
    static int getActivityId(@NonNull String activityName) {
        return IdRegistry.UiIdRegistry.getId(ReflectUtils.getSimpleName(activityName));
    }

    static int getFragmentId(@NonNull String fragmentName) {
        return IdRegistry.UiIdRegistry.getId(ReflectUtils.getSimpleName(fragmentName));
    }

    static int getViewId(@NonNull String simpleViewName) {
        return IdRegistry.ViewIdRegistry.getId(simpleViewName);
    }
}
