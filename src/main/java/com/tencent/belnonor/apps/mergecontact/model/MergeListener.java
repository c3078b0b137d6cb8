/*
 * Callback for selection changes, reporting whether all items are selected, and for completion.
 */
package com.tencent.belnonor.apps.mergecontact.model;

public interface MergeListener {
    void onSelectionChanged(boolean allSelected);

    void onDone();
}
