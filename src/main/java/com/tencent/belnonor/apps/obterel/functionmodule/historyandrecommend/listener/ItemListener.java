/*
 * A callback telling an observer that the SoftItem at the given index has been updated.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.listener;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

public interface ItemListener {

    void onItemUpdated(SoftItem softItem, int index);

}
