/*
 * Receives item-level changes: a status code, an action on one SoftItem, and an int size after
 * removal or finishing.
 */
package app.obterel.callback3;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

public interface SoftItemStateListener {

    void onSoftStateChanged(int status);

    void onSoftAction(SoftItem item,int taskStatus);

    void onSoftRemoved(int size);

    void onSoftFinished(int size);
}
