/*
 * Callback for the new-phone host configuration. Callers pass null when no configuration was
 * obtained.
 */
package com.tencent.transfer.ui.bussiness;

import com.tencent.transfer.apps.serverinteract.ImageAdInteract;

public interface INewPhoneConfigObsv {
    void onResult(ImageAdInteract.NewPhoneConfigHostParams param);
}
