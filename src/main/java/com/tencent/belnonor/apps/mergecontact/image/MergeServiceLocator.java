/*
 * Hands callers the shared ContactMergeServiceImpl singleton as their MergeController.
 */
package com.tencent.belnonor.apps.mergecontact.image;

import com.tencent.belnonor.apps.mergecontact.model.MergeController;

public class MergeServiceLocator {

    public static MergeController getService() {
        return ContactMergeServiceImpl.getInstance();
    }
}
